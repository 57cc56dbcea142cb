/*
 * Checks the seller's order list on its 待发货 tab for a brand merchant with two copied orders. The
 * one copied from seed 1005 offers send, ticket and cancel, while the one copied from 1004 hides
 * its actions and opens the detail screen. Cancelling 1005 sets the backend order type to 6 and
 * drops it from the list. ids maps seed order ids to the copies, so the checks work whatever order
 * the rows arrive in.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderSaleActivityTest {

    @Test
    public void paidTabListsSoldOrdersWithTheirActionsAndCancelsOne() {
        Map<String, String> ids = CardSellFixture.merchant("cs_sold", 1);
        OrderSaleActivity a = Robolectric.buildActivity(OrderSaleActivity.class).setup().get();
        ((ViewGroup) a.findViewById(R.id.ll_tab)).getChildAt(2).performClick();  // 待发货
        // tab finds the list by the fragment argument "2", not by position among the fragments.
        ListView list = tab(a, "2");
        int head = list.getHeaderViewsCount();
        // Header and footer views are left out of the count, so 2 means exactly the two copied
        // orders are listed.
        waitFor(() -> list.getCount() - list.getFooterViewsCount() - head == 2);

        // sent is whichever row holds the copy of 1005, and moved is the other. For example, with
        // one header, sent = 1 gives moved = 2·1 + 1 − 1 = 2, and sent = 2 gives moved = 1.
        int sent = ("" + ((OrderMsgInfo) list.getItemAtPosition(head)).id).equals(ids.get("1005")) ? head : head + 1;
        int moved = 2 * head + 1 - sent;
        View row = list.getAdapter().getView(sent, null, list);
        assertEquals("待发货", ((TextView) row.findViewById(R.id.tv_statue)).getText().toString());
        assertEquals("待转移", ((TextView) list.getAdapter().getView(moved, null, list).findViewById(R.id.tv_statue)).getText().toString());
        // The 待转移 row hides its action bar, so only the 待发货 row has buttons to click.
        assertEquals(View.GONE, list.getAdapter().getView(moved, null, list).findViewById(R.id.ll_action).getVisibility());

        row.findViewById(R.id.tv_send).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(SendOrderActivity.class.getName(), send.getComponent().getClassName());
        // The send screen gets the whole order object, while the ticket screen below gets only its
        // id as a string.
        assertEquals(ids.get("1005"), "" + ((OrderMsgInfo) send.getSerializableExtra("info")).id);
        row.findViewById(R.id.tv_ticket).performClick();
        Intent ticket = shadowOf(a).getNextStartedActivity();
        assertEquals(SendTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(ids.get("1005"), ticket.getStringExtra("id"));

        // The view, position and id are all passed so the list's item-click listener runs as it
        // would for a real tap.
        list.performItemClick(list.getAdapter().getView(moved, null, list), moved, moved);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderSaleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ids.get("1004"), detail.getStringExtra("XDOrderEditActivity_info"));

        row.findViewById(R.id.tv_cancel).performClick();
        // The test waits for the backend order type to become "6", then for the list to drop to
        // one row, so both the server write and the refresh are checked.
        waitFor(() -> Backend.row("orders", "id", ids.get("1005")).get("ding_dan_type").getAsString().equals("6"));
        waitFor(() -> list.getCount() - list.getFooterViewsCount() - head == 1);
    }

    /**
     * Searches the activity's fragments for the one whose OrderFragment_type argument matches, and
     * fails the test if no tab matches.
     */
    private static ListView tab(OrderSaleActivity a, String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.equals(f.getArguments().getString("OrderFragment_type")))
                return ((YPullToRefreshListView) f.getView().findViewById(R.id.ptr_lv)).getRefreshableView();
        throw new AssertionError("no tab " + type);
    }
}
