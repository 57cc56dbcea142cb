/*
 * ShareGoodsActivity loads the brands and shows the first one, 星巴克. Its brand row opens a wheel
 * dialog, and setting the wheel to index 2 and confirming selects 万达影城. The confirm button then
 * starts PublishGoodsActivity with that brand's id "3" and type 2.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareGoodsActivityTest {

    @Test
    public void brandPickedOnTheWheelGoesOnToSharing() {
        CardBuyFixture.start();
        ShareGoodsActivity a = Robolectric.buildActivity(ShareGoodsActivity.class).setup().get();
        TextView brand = a.findViewById(R.id.tv_brand);
        // The brand text changing to 星巴克 marks the brand list as loaded. Opening the wheel before
        // then would leave it empty.
        Backend.waitFor(() -> "星巴克".contentEquals(brand.getText()));

        a.findViewById(R.id.ll_brand).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_province)).setCurrentItem(2);
        wheel.findViewById(R.id.tv_ok).performClick();
        assertEquals("万达影城", brand.getText().toString());

        a.findViewById(R.id.tv_ok).performClick();
        Intent publish = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishGoodsActivity.class.getName(), publish.getComponent().getClassName());
        // The brand picked at wheel index 2 is passed on as id "3".
        assertEquals("3", publish.getStringExtra("id"));
        assertEquals(2, publish.getIntExtra("type", 0));
    }
}
