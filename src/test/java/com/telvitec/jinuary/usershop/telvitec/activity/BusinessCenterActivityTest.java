/*
 * Checks which entries the business-centre screen shows for a brand shop (level 1) and for a
 * personal shop (level 0), and which screen each visible entry starts. Each test logs in a fresh
 * merchant copy through CardSellFixture, builds the activity, asserts the hidden entries and then
 * clicks the visible ones in turn through opens.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessCenterActivityTest {

    /**
     * The entry must be visible before it is clicked. The started intent is taken off the shadow's
     * queue, so consecutive calls each check their own click rather than an earlier one.
     */
    private static void opens(BusinessCenterActivity a, int entry, Class<?> screen) {
        assertEquals(View.VISIBLE, a.findViewById(entry).getVisibility());
        a.findViewById(entry).performClick();
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brandShopOpensEachOfItsEntries() {
        CardSellFixture.merchant("cs_center", 1);
        BusinessCenterActivity a = Robolectric.buildActivity(BusinessCenterActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.tv_business_auth).getVisibility());
        opens(a, R.id.tv_business_info, BusinessInfoActivity.class);
        opens(a, R.id.tv_sale_goods, OrderSaleActivity.class);
        opens(a, R.id.tv_transform, TransCenterActivity.class);
        opens(a, R.id.tv_goods_manager, BusinessManagerActivity.class);
    }

    @Test
    public void personalShopIsOfferedCertificationInsteadOfShopInfo() {
        CardSellFixture.merchant("cs_center0", 0);
        // CardSellFixture.merchant sets confirm_brand_id to 1. This case overrides it to 0 before
        // the activity is built, so the screen reads the cleared value when it lays out.
        AppConstants.userInfo.confirm_brand_id = 0;
        BusinessCenterActivity a = Robolectric.buildActivity(BusinessCenterActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.tv_business_info).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_transform).getVisibility());
        opens(a, R.id.tv_business_auth, BusinessEditActivity.class);
    }
}
