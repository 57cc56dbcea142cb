/*
 * Tests the transfer-confirmation screens against the backend store, where orders() seeds a
 * logged-in confirmer with a brand of its own and eleven copied transfer orders. The first test
 * opens the list from the transfer center, pages it to all eleven orders, opens one order and
 * fills card number and password per card. It then checks the order's stored type and cards. The
 * second test opens one order's detail directly and cancels it. Edits to the shared store are made
 * under the server's lock, the same lock TransFixture takes.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransOrderListActivityTest {

    /** Eleven paid transfer orders of the confirmer's own brand, each of two password cards. */
    private static String[] orders(String nick) {
        // The new brand becomes the confirm_brand_id of the logged-in copy of user 2, so orders
        // pointing at goods of this brand belong to the brand this user confirms.
        String brand = TransFixture.confirmer(nick);
        // A copy of card goods 202 is moved to the new brand with card_id "1"; each order below is
        // repointed at it.
        String goods = TransFixture.copy("cardGoods", "ydsp_id", "202", "brand_id", brand, "card_id", "1");
        // Eleven orders, one more than the first page of ten that pageTo waits for, so showing all
        // of them needs a drag that loads a second page.
        String[] ids = new String[11];
        for (int i = 0; i < ids.length; i++) {
            // Each order copies order 1004 under a fresh id, owned by nick, with ding_dan_type
            // "1"; the tests later expect "3" after a transfer and "6" after a cancellation.
            ids[i] = TransFixture.copy("orders", "id", "1004", "user_id", nick, "ding_dan_type", "1");
            // row returns the stored object itself, so the edits below change the order in the
            // store; the lock keeps them from interleaving with other store access.
            synchronized (Backend.server()) {
                JsonObject o = Backend.row("orders", "id", ids[i]);
                o.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("ydsp_id", goods);
                // The two card ids are the order id with the digit 1 or 2 appended, e.g. order 57
                // gets cards 571 and 572; the final cards assertion builds the same ids.
                o.add("cards", JsonParser.parseString("[{ddsp_id:" + ids[i] + "1},{ddsp_id:" + ids[i] + "2}]"));
            }
        }
        return ids;
    }

    @Test
    public void pagesThroughTransfersAndTransfersOneCardByCard() {
        // The fourth order is used, so the test cannot pass just by clicking the first row.
        String id = orders("tr_to")[3];
        TransCenterActivity center = Robolectric.buildActivity(TransCenterActivity.class).setup().get();
        // The list is reached through the center's confirm entry, so the intent the center builds
        // is the one tested.
        center.findViewById(R.id.tv_trans_confirm).performClick();
        TransOrderListActivity a = Robolectric.buildActivity(TransOrderListActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = ((YPullToRefreshListView) a.findViewById(R.id.ptr_lv)).getRefreshableView();
        // Fails unless a drag loads exactly one more row after the first ten.
        TransFixture.pageTo(list, 11);

        // The scan starts after the header views, since list positions count them, and does not
        // assume any row order.
        int at = list.getHeaderViewsCount();
        while (!id.equals("" + ((OrderMsgInfo) list.getItemAtPosition(at)).id)) at++;
        list.performItemClick(null, at, 0);
        TransOrderInfoActivity info = Robolectric.buildActivity(TransOrderInfoActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // Details show up only once the order's data has loaded, so the status and seller checks
        // wait for them.
        waitFor(() -> !TransFixture.details(info).isEmpty());
        assertEquals("等待验卡", text(info, R.id.tv_statue));
        assertEquals("李四", text(info, R.id.tv_sale_name));

        // The confirm button opens the transfer screen for a result; asked is kept so that result
        // can be handed back at the end.
        info.findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        TransOrderActivity trans = Robolectric.buildActivity(TransOrderActivity.class, asked.intent).setup().get();
        // With the card fields still blank, OK must be refused with a toast and the screen must
        // stay open.
        trans.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "请填写卡号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(trans.isFinishing());

        ListView cards = trans.findViewById(R.id.listView);
        // One row for each of the two cards seeded in orders().
        assertEquals(2, cards.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = cards.getAdapter().getView(i, null, cards);
            // Each row must show its password field before the number and password are typed into
            // it.
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_password).getVisibility());
            ((EditText) row.findViewById(R.id.et_number)).setText("NO" + i);
            ((EditText) row.findViewById(R.id.et_password)).setText("PW" + i);
        }
        // The second OK submits the typed numbers and passwords and closes the screen with
        // RESULT_OK.
        trans.findViewById(R.id.tv_ok).performClick();
        waitFor(trans::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());
        assertEquals("3", TransFixture.at("orders", "id", id, "ding_dan_type").getAsString());
        // Cards keep their seeded order; each gains the number and password typed in its row and a
        // statue of 1, so NO0 and PW0 go to the card ending in 1.
        assertEquals("[{\"ddsp_id\":" + id + "1,\"card_number\":\"NO0\",\"card_password\":\"PW0\",\"statue\":1},{\"ddsp_id\":" + id
                + "2,\"card_number\":\"NO1\",\"card_password\":\"PW1\",\"statue\":1}]", TransFixture.at("orders", "id", id, "cards").toString());

        // Robolectric does not route the child's result back by itself, so it is delivered by
        // hand; the detail screen then finishes.
        shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        assertEquals(true, info.isFinishing());
    }

    @Test
    public void cancellingATransferPostsTheCancellation() {
        String id = orders("tr_tc")[0];
        // Opens the detail with the order id under the extra the screen reads, skipping the list.
        TransOrderInfoActivity info = Robolectric.buildActivity(TransOrderInfoActivity.class,
                new Intent().putExtra("XDOrderEditActivity_info", id)).setup().get();
        waitFor(() -> !TransFixture.details(info).isEmpty());
        info.findViewById(R.id.tv_cancel).performClick();
        waitFor(info::isFinishing);
        // The cancellation sets type 6 and stores its reason on the order.
        assertEquals("6", TransFixture.at("orders", "id", id, "ding_dan_type").getAsString());
        assertEquals("权益取消", TransFixture.at("orders", "id", id, "cancel_reason").getAsString());
    }
}
