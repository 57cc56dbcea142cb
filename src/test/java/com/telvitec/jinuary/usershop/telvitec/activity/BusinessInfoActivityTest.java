/*
 * Checks the shop-information screen for both shop levels. A personal merchant (level 0) sees its
 * certification read-only and an edit button that opens BusinessEditActivity prefilled. A brand
 * merchant (level 1) sees no edit button at all.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessInfoActivityTest {

    /**
     * Logs in a merchant copy at the given level, builds the screen and waits for the loading
     * overlay to hide, so every caller's assertions see loaded data.
     */
    private static BusinessInfoActivity open(String nick, int level) {
        CardSellFixture.merchant(nick, level);
        BusinessInfoActivity a = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void personalShopShowsItsCertificationReadOnlyAndLeadsToEditing() {
        BusinessInfoActivity a = open("cs_info", 0);
        assertEquals("个人商家", text(a, R.id.tv_type));
        assertEquals("李四卡券行", text(a, R.id.et_name));
        assertEquals("北京市 北京市 东城区", text(a, R.id.tv_area));
        // A disabled name field shows the information is display-only on this screen; editing
        // happens on the next one.
        assertFalse(a.findViewById(R.id.et_name).isEnabled());
        assertEquals("修改信息", text(a, R.id.tv_ok));
        a.findViewById(R.id.tv_ok).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BusinessEditActivity.class.getName(), edit.getComponent().getClassName());

        // The edit screen is built from the very intent this screen started, so the prefilled name
        // and community show it loads the current certification rather than starting empty.
        BusinessEditActivity e = Robolectric.buildActivity(BusinessEditActivity.class, edit).setup().get();
        assertEquals("李四卡券行", text(e, R.id.et_name));
        assertEquals("王府井", text(e, R.id.et_shequ));
        // Returning RESULT_OK from the editor makes the info screen finish itself, so the caller
        // is left with fresh data on its next visit.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void brandShopHasNoEditButton() {
        BusinessInfoActivity a = open("cs_info_brand", 1);
        assertEquals("品牌商家", text(a, R.id.tv_type));
        // Brand shops get no edit path here; the button is GONE, not merely disabled.
        assertEquals(View.GONE, a.findViewById(R.id.tv_ok).getVisibility());
    }
}
