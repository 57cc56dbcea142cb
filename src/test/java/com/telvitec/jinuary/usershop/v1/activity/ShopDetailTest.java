/*
 * Drives the shop screen end to end. It opens shop 1 and waits until the expandable list has
 * groups, then checks the group buys under the first group and the shop name in the list header.
 * Finally it taps a group buy and checks which group screen is started.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop and its group buys; a group buy opens. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

    @Test
    public void shopShowsItsGroupBuysAndOpensOne() throws Exception {
        Backend.server();
        ShopDetailActivity a = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("ShopDetailActivity_id", "1")).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(R.id.ptr_lv)).getRefreshableView();
        // The list fills only after the shop's data arrives, so the adapter is read once it has a
        // group; read earlier, it would show none.
        Backend.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(2, groups.getChildrenCount(0));
        assertTrue(GroupFlows.texts(groups.getChildView(0, 1, true, null, list)).contains("拼货团：东北大米"));
        // Position 0 of the wrapping adapter is the header view that carries the shop name; the
        // expandable adapter itself holds no header.
        TextView name = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).findViewById(R.id.tv_shopname);
        assertEquals("鲜果蔬菜店", name.getText().toString());

        // Child 1 of group 0 is turned into a packed position and then into a flat position, which
        // counts the header and group rows, so the click lands on the 东北大米 row. That row starts
        // group 2.
        list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopGroupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra(ShopGroupActivity.SHOP_INFO_EXTRA));
    }
}
