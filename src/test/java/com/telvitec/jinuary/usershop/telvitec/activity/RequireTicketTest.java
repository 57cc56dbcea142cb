/*
 * Requests an invoice for a buyer's card order from the order detail page. detail() opens an order
 * and waits for it to load, and the ticket button starts RequireTicketActivity from the recorded
 * intent. The form is filled with Backend.type. A company invoice is refused without a tax number.
 * Switching to a personal invoice hides that field and lets the request through. Reopening the
 * detail confirms the stored status and type.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.type;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.buyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Request an invoice for a card order from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class RequireTicketTest {

    /**
     * Opens the detail screen for an order id and blocks until tv_no is non-empty, which marks the
     * load as done. It is called again after the request, so the second screen reads the order as
     * now stored.
     */
    static OrderDetailActivity detail(String id) {
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("XDOrderEditActivity_info", id)).setup().get();
        waitFor(() -> !text(d, R.id.tv_no).isEmpty());
        return d;
    }

    @Test
    public void aCompanyNeedsItsTaxNumberAPersonDoesNot() {
        // The buyer fixture returns order ids by key, and "1005" is the card order used here.
        String card = buyer("ord_ticket", "13800000001", 0).get("1005");
        OrderDetailActivity d = detail(card);
        d.findViewById(R.id.tv_ticket).performClick();
        RequireTicketActivity a = Robolectric.buildActivity(RequireTicketActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        type(a, R.id.et_ticket_name, "张三");
        type(a, R.id.et_email, "zs@example.com");
        type(a, R.id.et_name, "张三");
        type(a, R.id.et_mobile, "13800000001");
        type(a, R.id.et_address, "北京市东城区东长安街1号");
        a.findViewById(R.id.tv_ok).performClick();
        // The company type is selected at first, so an empty tax number blocks the submit with
        // this error and the activity stays open.
        assertEquals("不能为空", ((EditText) a.findViewById(R.id.et_ticket_no)).getError().toString());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.rb_person).performClick();
        // Choosing a personal invoice hides the tax-number row, and the same submit then succeeds
        // without it.
        assertEquals(View.GONE, a.findViewById(R.id.ll_ticket_no).getVisibility());
        a.findViewById(R.id.tv_ok).performClick();
        waitFor(a::isFinishing);
        assertEquals("发票申请已提交", ShadowToast.getTextOfLatestToast());
        OrderDetailActivity after = detail(card);
        assertEquals("申请中", text(after, R.id.tv_ticket_statue));
        assertEquals("个人", text(after, R.id.tv_ticket_class));
        // Once an invoice has been requested, the detail shows 申请中 and 个人, and the ticket button
        // is hidden.
        assertEquals(View.GONE, after.findViewById(R.id.tv_ticket).getVisibility());
    }
}
