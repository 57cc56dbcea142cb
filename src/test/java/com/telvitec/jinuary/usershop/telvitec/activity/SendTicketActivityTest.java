/*
 * Covers a merchant issuing the invoice a buyer requested on a card order. SendTicketActivity
 * receives the order id in the "id" extra, loads the request and shows its type, tax number and
 * company name. A paper invoice needs an express number and company before the backend order row
 * records it as issued. For an electronic invoice, a missing login is handled before any request
 * is sent. After the nickname is restored, the sale-detail screen shows the invoice as sent and
 * electronic.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTicketActivityTest {

    @Test
    public void paperInvoiceNeedsExpressNumberAndCompany() {
        String order = CardSellFixture.merchant("cs_ticket", 1).get("1005");
        SendTicketActivity a = Robolectric.buildActivity(SendTicketActivity.class,
                new Intent().putExtra("id", order)).setup().get();
        // fl_loading turning GONE marks the invoice request as loaded into the fields.
        waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals("公司", text(a, R.id.et_ticket_type));
        assertEquals("91110101MA01234567", text(a, R.id.et_ticket_no));
        assertEquals("示例科技有限公司", text(a, R.id.et_ticket_name));

        ((RadioGroup) a.findViewById(R.id.rg_ticket_type)).check(R.id.rb_paper);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_express).getVisibility());
        a.findViewById(R.id.tv_ok).performClick();
        EditText express = a.findViewById(R.id.et_express);
        // The paper invoice is refused while et_express is empty.
        assertEquals("不能为空", express.getError());
        express.setText("SF556677");
        ((EditText) a.findViewById(R.id.et_express_name)).setText("顺丰速运");
        a.findViewById(R.id.tv_ok).performClick();
        waitFor(a::isFinishing);
        assertEquals("发票已开具", ShadowToast.getTextOfLatestToast());
        JsonObject o = Backend.row("orders", "id", order);
        // Once issued, the order row stores ticket_statue 2 along with both express fields.
        assertEquals(2, o.get("ticket_statue").getAsInt());
        assertEquals("SF556677", o.get("express").getAsString());
        assertEquals("顺丰速运", o.get("express_name").getAsString());
    }

    @Test
    public void aSentElectronicInvoiceShowsAsElectronic() {
        String order = CardSellFixture.merchant("cs_eticket", 1).get("1005");
        SendTicketActivity a = Robolectric.buildActivity(SendTicketActivity.class,
                new Intent().putExtra("id", order)).setup().get();
        waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        ((RadioGroup) a.findViewById(R.id.rg_ticket_type)).check(R.id.rb_elec);
        String nick = AppConstants.nickname;
        AppConstants.nickname = ""; // logged out meanwhile: login opens, and no dialog waits on nothing
        a.findViewById(R.id.tv_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // No dialog was shown at all, so nothing is left open waiting on a request that was never
        // sent.
        assertNull(ShadowDialog.getLatestDialog());
        // With the nickname back, the same click goes through to the server.
        AppConstants.nickname = nick;
        a.findViewById(R.id.tv_ok).performClick();
        waitFor(a::isFinishing);
        OrderSaleDetailActivity d = Robolectric.buildActivity(OrderSaleDetailActivity.class,
                new Intent().putExtra("XDOrderEditActivity_info", order)).setup().get();
        waitFor(() -> !text(d, R.id.tv_no).isEmpty());
        assertEquals("已发送", text(d, R.id.tv_ticket_statue));
        // The sale-detail screen reflects the issued invoice as 已发送, with type 电子.
        assertEquals("电子", text(d, R.id.tv_ticket_type));
    }
}
