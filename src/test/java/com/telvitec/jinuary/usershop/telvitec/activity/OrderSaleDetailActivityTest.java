/*
 * Drives a merchant's paid card order from its sale-detail screen through shipping, then reads the
 * stored order back from the backend. CardSellFixture.merchant sets up the merchant and returns
 * order ids by key, and the order under "1005" is used. The detail screen gets that id in the
 * XDOrderEditActivity_info extra. Its send button starts SendOrderActivity for a result, and the
 * recorded intent is built into a real SendOrderActivity by hand. After submitting, the order row
 * must carry the new type and the typed card number and password.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderSaleDetailActivityTest {

    @Test
    public void detailOfAPaidOrderSendsItsCards() {
        String order = CardSellFixture.merchant("cs_send", 1).get("1005");
        OrderSaleDetailActivity a = Robolectric.buildActivity(OrderSaleDetailActivity.class,
                new Intent().putExtra("XDOrderEditActivity_info", order)).setup().get();
        // The detail loads asynchronously, and tv_no filling in marks the load as done. Assertions
        // made before this would only see empty views.
        waitFor(() -> !text(a, R.id.tv_no).isEmpty());
        assertEquals("待发货", text(a, R.id.tv_statue));
        LinearLayout cards = a.findViewById(R.id.ll_goods);
        assertEquals(1, cards.getChildCount());
        // The order has exactly one card row, and its number field shows 暂无 until the merchant
        // enters a number.
        assertEquals("暂无", ((EditText) cards.getChildAt(0).findViewById(R.id.et_number)).getText().toString());
        assertEquals("申请中", text(a, R.id.tv_ticket_statue));
        assertEquals("公司", text(a, R.id.tv_ticket_class));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_ticket).getVisibility());

        a.findViewById(R.id.tv_send).performClick();
        // Robolectric only records the started intent, so the send screen has to be built from it
        // explicitly.
        Intent send = shadowOf(a).getNextStartedActivityForResult().intent;
        SendOrderActivity s = Robolectric.buildActivity(SendOrderActivity.class, send).setup().get();
        ListView list = s.findViewById(R.id.listView);
        // The first card's row view is built straight from the adapter, and its number and
        // password fields are filled in on that view.
        View card = list.getAdapter().getView(0, null, list);
        ((EditText) card.findViewById(R.id.et_number)).setText("PH-7788");
        ((EditText) card.findViewById(R.id.et_password)).setText("4321");
        Backend.proxy("http", false); // the card's number and password go over TLS only
        try {
            s.findViewById(R.id.tv_ok).performClick();
            waitFor(s::isFinishing);
        } finally {
            // Restored in finally, so a failing click or a timed-out wait does not leave the http
            // setting off for the tests that follow.
            Backend.proxy("http", true);
        }
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        JsonObject o = Backend.row("orders", "id", order);
        // After shipping, ding_dan_type becomes "3", which matches the 待发货 status the detail
        // screen showed before.
        assertEquals("3", o.get("ding_dan_type").getAsString());
        JsonObject sent = o.getAsJsonArray("cards").get(0).getAsJsonObject();
        assertEquals("PH-7788", sent.get("card_number").getAsString());
        assertEquals("4321", sent.get("card_password").getAsString());
    }
}
