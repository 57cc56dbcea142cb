/*
 * Logs in as a fixture user and opens the list of cards shared with them. The test waits for goods
 * to load, finds goods 205 in it and taps that row, which must start the goods screen with id
 * "205". That screen is built through GoodsInfoActivityTest.open, and its attribute rows must name
 * the sharer's phone.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareReciveActivityTest {

    @Test
    public void listsTheCardSharedWithMeAndOpensIt() {
        CardBuyFixture.start();
        CardBuyFixture.login("1", "cardbuy_recive", "13800000001", 0);
        ShareReciveActivity a = Robolectric.buildActivity(ShareReciveActivity.class).setup().get();
        ListView list = ((YPullToRefreshListView) a.findViewById(R.id.ptr_lv)).getRefreshableView();
        // The first item turning into a GoodsInfo marks the list as loaded.
        Backend.waitFor(() -> list.getItemAtPosition(0) instanceof GoodsInfo);
        // Row 205 is searched for instead of assumed at a fixed position.
        int row = 0;
        while (((GoodsInfo) list.getItemAtPosition(row)).ydsp_id != 205) row++;

        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("205", next.getStringExtra("id"));
        GoodsInfoActivity info = GoodsInfoActivityTest.open(next.getStringExtra("id"));
        // a shared card names who shared it
        assertEquals("13800000002", CardBuyFixture.valueOf((ViewGroup) info.findViewById(R.id.ll_goods), "共享人电话"));
    }
}
