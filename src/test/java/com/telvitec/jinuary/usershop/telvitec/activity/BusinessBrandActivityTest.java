/*
 * Sets up a merchant through CardSellFixture and opens the brand list with the HTTP route cut,
 * waiting for the first brand. It picks the second brand on the wheel and confirms, which must
 * start PublishGoodsActivity with id "2" and type 3. That screen is filled in with a stock of 0,
 * and confirming must be refused with a toast while the screen stays open.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static com.telvitec.jinuary.usershop.telvitec.activity.CardSellFixture.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessBrandActivityTest {

    @Test
    public void brandPickedOnTheWheelOpensStockEntryThatRefusesZeroStock() {
        CardSellFixture.merchant("cs_brand", 1);
        Backend.proxy("http", false); // the brand list asks with the password, over TLS only
        BusinessBrandActivity a;
        try {
            a = Robolectric.buildActivity(BusinessBrandActivity.class).setup().get();
            // Pumps the main looper until the brand list has arrived and its first brand is shown.
            waitFor(() -> text(a, R.id.tv_brand).equals("星巴克"));
        } finally {
            Backend.proxy("http", true);
        }
        a.findViewById(R.id.ll_brand).performClick();
        // Index 1 picks the second wheel item, which becomes the shown brand.
        pick(1);
        assertEquals("必胜客", text(a, R.id.tv_brand));
        a.findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishGoodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));
        assertEquals(3, next.getIntExtra("type", 0));

        PublishGoodsActivity p = Robolectric.buildActivity(PublishGoodsActivity.class, next).setup().get();
        // Waits for the loading overlay to hide, so the form it covers has its rows built before
        // being filled.
        waitFor(() -> p.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, p.findViewById(R.id.ll_number).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.ll_password).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_total).getVisibility());
        // Each extra row's input is found by its "value" tag, and the first two get a number and a
        // date.
        LinearLayout extra = p.findViewById(R.id.ll_goods_type_extra);
        ((TextView) extra.getChildAt(0).findViewWithTag("value")).setText("10");
        ((TextView) extra.getChildAt(1).findViewWithTag("value")).setText("2030-1-1");
        ((EditText) p.findViewById(R.id.et_yuanjia)).setText("100");
        ((EditText) p.findViewById(R.id.et_price)).setText("90");
        ((EditText) p.findViewById(R.id.et_total)).setText("0");
        p.findViewById(R.id.tv_ok).performClick();
        // Stock 0 must be refused before anything is sent, and the screen stays open.
        assertEquals("库存必须大于0", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
    }
}
