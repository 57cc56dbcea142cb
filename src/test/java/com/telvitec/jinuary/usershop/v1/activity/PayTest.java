/*
 * Tests the pay page and the pay status page for unpaid order 1001 of a fresh buyer copy. The pay
 * helper opens the page with the order id and waits for the totals. The balance case pays straight
 * away. The WeChat case imitates the SDK's answer to reach PayStatueActivity. The status case
 * checks that the status page keeps asking the server until the order shows as paid.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.server;
import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.buyer;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: pay an order, and the pay status. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** The pay page as the order list opens it, once its totals have loaded. */
    static ActivityController<PayActivity> pay(String orderId) {
        // setup() runs the activity through create, start and resume; the controller is returned
        // so each test can destroy the page at its end.
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("PayActivity_id", orderId)).setup();
        // The amount due is blank until the server's totals arrive.
        waitFor(() -> !text(c.get(), R.id.tv_need).isEmpty());
        return c;
    }

    @Test
    public void aBalanceThatCoversTheOrderPaysIt() {
        // A balance of 500 covers the total of 33.00, so nothing is left to pay and the button
        // offers to pay from the balance.
        String id = buyer("ord_paybal", "13800000001", 500).get("1001");
        ActivityController<PayActivity> c = pay(id);
        assertEquals("￥33.00", text(c.get(), R.id.tv_total_price));
        assertEquals("￥0.0", text(c.get(), R.id.tv_need));
        assertEquals("使用余额支付", text(c.get(), R.id.btn_pay));
        c.get().findViewById(R.id.btn_pay).performClick();
        waitFor(c.get()::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        c.destroy();
    }

    @Test
    public void otherwiseWeChatPaysAndItsAnswerOpensThePayStatus() {
        // The balance of 10 is below the 33.0 due. The asserted amount due is still the full
        // total, so the balance is not subtracted, and the pay button goes to WeChat.
        String id = buyer("ord_paywx", "13800000001", 10).get("1001");
        ActivityController<PayActivity> c = pay(id);
        assertEquals("￥33.0", text(c.get(), R.id.tv_need));
        c.get().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "正在调起微信，请稍候...".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat answers the app as its SDK does.
        PayResp resp = new PayResp();
        // An errCode of 0 is the SDK's code for success.
        resp.errCode = 0;
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = b;
        // The SDK sends the answer as a started activity. The application's shadow records the
        // intent, and building WXPayEntryActivity from it delivers the answer, after which that
        // activity finishes.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());

        // On success, the pay page opens the status page with the order id and status 1, then
        // finishes.
        Intent status = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PayStatueActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(id, status.getStringExtra("PayStatueActivity_id"));
        assertEquals(1, status.getIntExtra("PayStatueActivity_statue", -1));
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void payStatusAsksAgainUntilPaidThenShowsGoodsAndShares() {
        String id = buyer("ord_status", "13800000001", 0).get("1001");
        ActivityController<PayActivity> c = pay(id);
        // Calls the confirming step directly instead of going through WeChat, and reuses the
        // intent it starts to build the status page.
        c.get().onPayConfirming();
        Intent opened = shadowOf(c.get()).getNextStartedActivity();
        c.destroy();
        PayStatueActivity a = Robolectric.buildActivity(PayStatueActivity.class, opened).setup().get();
        waitFor(() -> text(a, R.id.tv_statue).equals("正在支付"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_share).getVisibility());

        server().markPaid(id);
        // The status stays 正在支付 even though the server now says paid, because the page only learns
        // of it at its next timed query.
        waitFor(() -> true);
        assertEquals("正在支付", text(a, R.id.tv_statue));
        // Moving the clock on 2 seconds lets that query fall due.
        later(2);
        waitFor(() -> text(a, R.id.tv_statue).equals("购买成功"));
        LinearLayout goods = a.findViewById(R.id.ll_share);
        // Each of the order's three goods gets its own row under ll_share.
        assertEquals(3, goods.getChildCount());
        assertEquals("有机菠菜", text(goods.getChildAt(0), R.id.tv_name));
        assertEquals("查看订单", text(a, R.id.tv_order));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_action).getVisibility());
        // One more second brings up the coupon-share dialog, with 0 coupons for this order.
        later(1);
        assertEquals("恭喜您获得0个红包", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_num));
    }
}
