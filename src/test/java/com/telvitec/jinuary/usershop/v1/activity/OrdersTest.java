/*
 * Drives the my-orders tabs and the order detail screen against the test server, each test with
 * its own copy of seed buyer 1 from OrderFlows.buyer. The helpers work as a chain: tab clicks a
 * tab and finds its fragment, list reaches the fragment's adapter, ids keeps only the order rows,
 * and row draws one order's row by its id. Loading is asynchronous, so each step waits on a
 * visible result before it asserts. The tests follow an unpaid order through pay and cancel, and a
 * sent order through delay and confirm, checking which actions each status shows.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.buyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.fragment.OrderFragment;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: my orders by tab with the row actions, and the order detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** Every request here carries the password, so each must go over TLS. */
    @Before
    public void cutPlainHttp() {
        // The false here is undone by restorePlainHttp after every test, whether the test passes
        // or fails.
        Backend.proxy("http", false);
    }

    @After
    public void restorePlainHttp() {
        // Passes true for the same scheme so the switch made before the test does not carry into
        // later test classes.
        Backend.proxy("http", true);
    }

    /**
     * Finds the page by the fragment argument "OrderFragment_type", compared as a string: index 3
     * matches "3". The tab's position alone is not relied on, since every page stays in the
     * fragment manager.
     */
    static OrderFragment tab(OrderActivity a, int index) {
        ((ViewGroup) a.findViewById(R.id.ll_tab)).getChildAt(index).performClick();
        // The click only schedules the fragment change, so the main looper must run before the
        // fragment list holds the new page.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (String.valueOf(index).equals(f.getArguments().getString("OrderFragment_type"))) return (OrderFragment) f;
        throw new AssertionError("no page " + index);
    }

    static ListAdapter list(OrderFragment f) {
        return ((YPullToRefreshListView) f.getView().findViewById(R.id.ptr_lv)).getRefreshableView().getAdapter();
    }

    /**
     * Only OrderMsgInfo items are collected, so header, footer and any other rows never appear.
     * The ids become strings so they compare directly with the values of the buyer map.
     */
    static List<String> ids(OrderFragment f) {
        List<String> ids = new ArrayList<>();
        ListAdapter l = list(f);
        for (int i = 0; i < l.getCount(); i++)
            if (l.getItem(i) instanceof OrderMsgInfo) ids.add("" + ((OrderMsgInfo) l.getItem(i)).id);
        return ids;
    }

    static View row(OrderFragment f, String id) {
        // Uses the id's place among the order rows as the adapter position and draws a fresh view
        // for it.
        return list(f).getView(ids(f).indexOf(id), null, null);
    }

    @Test
    public void myOrdersByTabWithPayCancelAndConfirmOnTheRows() {
        Map<String, String> ids = buyer("ord_list", "13800000001", 0);
        String unpaid = ids.get("1001"), sent = ids.get("1003");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        OrderFragment all = tab(a, 0);
        // Waits until the all-orders tab lists five orders.
        waitFor(() -> ids(all).size() == 5);
        OrderFragment toPay = tab(a, 1);
        // The to-pay tab holds only the unpaid order 1001.
        waitFor(() -> ids(toPay).size() == 1);
        View r = row(toPay, unpaid);
        assertEquals("待付款", text(r, R.id.tv_statue));
        r.findViewById(R.id.tv_pay).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getSerializableExtra("PayActivity_id"));
        // The same drawn row is reused after the pay click; cancelling removes the order from the
        // to-pay tab once the server answers.
        r.findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> ids(toPay).isEmpty());

        // Tab 3 lists sent orders waiting for receipt, where the pay button is hidden.
        OrderFragment toReceive = tab(a, 3);
        waitFor(() -> ids(toReceive).contains(sent));
        View s = row(toReceive, sent);
        assertEquals(View.GONE, s.findViewById(R.id.tv_pay).getVisibility());
        s.findViewById(R.id.tv_confirm).performClick();
        // Tab 4 is opened before waiting, so both the tab-3 and tab-4 fragments can be polled
        // until the confirmed order has moved.
        OrderFragment done = tab(a, 4);
        waitFor(() -> ids(toReceive).isEmpty() && ids(done).contains(sent));
        // Group 1 offers a coupon share on receipt, one coupon per piece.
        assertEquals("恭喜您获得3个红包", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_num));
    }

    /**
     * The order id goes in under the extra "XDOrderEditActivity_info"; a non-empty order number
     * means the detail has loaded.
     */
    static OrderDetailActivity detail(String id) {
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("XDOrderEditActivity_info", id)).setup().get();
        waitFor(() -> !text(d, R.id.tv_no).isEmpty());
        return d;
    }

    /**
     * Returns the view's visibility constant, such as View.GONE.
     */
    static int shown(OrderDetailActivity d, int id) {
        return d.findViewById(id).getVisibility();
    }

    @Test
    public void detailOffersTheActionsItsStateAllows() {
        Map<String, String> ids = buyer("ord_detail", "13800000001", 0);
        OrderDetailActivity d = detail(ids.get("1001"));
        assertEquals(View.VISIBLE, shown(d, R.id.tv_pay));
        assertEquals(View.GONE, shown(d, R.id.tv_confirm));
        d.findViewById(R.id.tv_pay).performClick();
        assertEquals(ids.get("1001"), shadowOf(d).getNextStartedActivity().getSerializableExtra("PayActivity_id"));
        d.findViewById(R.id.tv_cancel).performClick();
        // Cancelling closes the detail screen, and a fresh detail is then opened to read the
        // status back from the server.
        waitFor(d::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        OrderDetailActivity cancelled = detail(ids.get("1001"));
        assertEquals("已取消", text(cancelled, R.id.tv_statue));
        // A cancelled order hides the whole action bar.
        assertEquals(View.GONE, shown(cancelled, R.id.ll_action));

        OrderDetailActivity s = detail(ids.get("1003"));
        assertEquals(View.GONE, shown(s, R.id.tv_cancel));
        s.findViewById(R.id.tv_delay).performClick();
        // Asking for a later receipt hides its own button once the server agrees.
        waitFor(() -> shown(s, R.id.tv_delay) == View.GONE);
        assertEquals("已延长收货时间", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.tv_confirm).performClick();
        // The discount button turning visible marks that the confirm has finished.
        waitFor(() -> shown(s, R.id.tv_discount) == View.VISIBLE);
        assertEquals("恭喜您获得3个红包", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_num));
        assertEquals(View.GONE, shown(s, R.id.tv_confirm));
        ShadowDialog.getLatestDialog().dismiss();
        s.findViewById(R.id.tv_discount).performClick();
        // The earlier dialog was dismissed first, so a showing latest dialog proves that the
        // discount button opened it again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A new detail screen shows the confirmed order as completed.
        assertEquals("已完成", text(detail(ids.get("1003")), R.id.tv_statue));
    }
}
