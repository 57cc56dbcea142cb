/*
 * Checks the goods-management list of a brand merchant across two pages. It takes the first item
 * off sale by its row button and confirms the change in the backend and in the redrawn row, and
 * that the more link opens BusinessBrandActivity. The extra goods are cloned from the merchant's
 * copy of seed goods 202 under the server lock before the screen opens.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.type.BusinessGoodsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessManagerActivityTest {

    @Test
    public void pagesThroughTheShopsGoodsAndTakesOneOffSale() {
        // merchant returns a map from seed ids to the ids of this merchant's copies. Looking up
        // "202" gives the copied goods used as the template below.
        String kept = CardSellFixture.merchant("cs_mgr", 1).get("202");
        synchronized (Backend.server()) {  // 4 goods of its own and 8 more: two pages
            JsonObject db = Backend.server().store();
            for (int i = 0; i < 8; i++) {
                // Each clone is a deep copy with a fresh id from seq, so the added rows share no
                // JSON objects with the template or with each other.
                JsonObject copy = Backend.row("cardGoods", "ydsp_id", kept).deepCopy();
                copy.addProperty("ydsp_id", "" + Backend.seq(db));
                db.getAsJsonArray("cardGoods").add(copy);
            }
        }
        BusinessManagerActivity a = Robolectric.buildActivity(BusinessManagerActivity.class).setup().get();
        ListView list = ((YPullToRefreshListView) a.findViewById(R.id.ptr_lv)).getRefreshableView();
        // Header views come before the data rows in a ListView, so the first goods item sits at
        // index at, not at 0.
        int at = list.getHeaderViewsCount();
        TransFixture.pageTo(list, 12);

        BusinessGoodsInfo first = (BusinessGoodsInfo) list.getItemAtPosition(at);
        // The first item starts with statue 1, and its button is unselected, which is the state
        // the click is expected to flip.
        assertEquals(1, first.statue);
        View cell = list.getAdapter().getView(at, null, list);
        assertFalse(cell.findViewById(R.id.ib_statue).isSelected());
        cell.findViewById(R.id.ib_statue).performClick();
        JsonObject g = Backend.row("cardGoods", "ydsp_id", "" + first.ydsp_id);
        // The test waits on the item object held by the adapter, since it changes only after the
        // server has answered.
        waitFor(() -> first.statue == 0);
        assertEquals("0", g.get("statue").getAsString());
        // The adapter is asked for a new view so the selected state comes from the updated item,
        // not from the view that was clicked.
        assertTrue(list.getAdapter().getView(at, null, list).findViewById(R.id.ib_statue).isSelected());

        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_more).getVisibility());
        a.findViewById(R.id.tv_more).performClick();
        assertEquals(BusinessBrandActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
