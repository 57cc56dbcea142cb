/*
 * Tests the brand list used for sharing. Typing in the title field filters the list without any
 * button, and tapping a row opens BrandDetailActivity, whose attribute rows are read with
 * CardBuyFixture.valueOf. The row's share button starts PublishGoodsActivity with the brand id and
 * type 2. rows counts data rows so the waits do not depend on footers.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.telvitec.type.BrandInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareBrandActivityTest {

    /**
     * Counts data rows by removing footer views from the adapter's count. No header is subtracted,
     * because position 0 holds a brand.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void searchAsYouTypeThenDetailAndShare() {
        CardBuyFixture.start();
        ShareBrandActivity a = Robolectric.buildActivity(ShareBrandActivity.class).setup().get();
        ListView list = ((YPullToRefreshListView) a.findViewById(R.id.ptr_lv)).getRefreshableView();
        // The fixture has four brands, and typing "星" narrows the list to the single brand 星巴克.
        Backend.waitFor(() -> rows(list) == 4);
        ((EditText) a.findViewById(R.id.tv_title)).setText("星");
        Backend.waitFor(() -> rows(list) == 1);
        assertEquals("星巴克", ((BrandInfo) list.getItemAtPosition(0)).brand_name);

        // The same row view is used for the item click and, further down, for its share button.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), detail.getComponent().getClassName());
        BrandDetailActivity d = Robolectric.buildActivity(BrandDetailActivity.class, detail).setup().get();
        ViewGroup attrs = d.findViewById(R.id.ll_goods);
        // valueOf returns null until the detail's attribute rows have loaded, so this wait covers
        // the asynchronous load.
        Backend.waitFor(() -> CardBuyFixture.valueOf(attrs, "品牌名称") != null);
        assertEquals("星巴克", CardBuyFixture.valueOf(attrs, "品牌名称"));
        assertEquals("咖啡连锁", CardBuyFixture.valueOf(attrs, "品牌描述"));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_brand_detail)).getChildCount());

        TextView share = row.findViewById(R.id.tv_share);
        share.performClick();
        Intent publish = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishGoodsActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("1", publish.getStringExtra("id"));
        // The share button passes type 2 along with the brand id "1" of the tapped row.
        assertEquals(2, publish.getIntExtra("type", 0));
    }
}
