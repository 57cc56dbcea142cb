/*
 * Checks the order screen reached from goods detail 202 with two cards. The first test covers the
 * best coupon plus balance covering the whole amount. The second covers an unpaid amount sent to
 * WeChat, whose callback opens the pay-status screen. The third covers a user without a bound
 * phone, who is sent to BindPhoneActivity. CardBuyFixture.start logs out before each test, and
 * each test logs in its own copy of a seed user.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.activity.BindPhoneActivity;
import com.telvitec.jinuary.usershop.v1.activity.PayStatueActivity;
import com.telvitec.jinuary.usershop.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyOrderActivityTest {

    @Before
    public void start() {
        CardBuyFixture.start();
    }

    /** Goods detail -> buy dialog (two of the 80-yuan card) -> the order screen with its coupon loaded. */
    private static BuyOrderActivity openOrder() {
        // One press on + raises the quantity from 1 to 2, the two cards the totals below assume.
        GoodsInfoActivity info = GoodsInfoActivityTest.open("202");
        GoodsInfoActivityTest.buy(info, 1);
        Intent intent = shadowOf(info).getNextStartedActivity();
        BuyOrderActivity a = Robolectric.buildActivity(BuyOrderActivity.class, intent).setup().get();
        // A non-empty coupon name is used as the sign that the coupon request has answered and the
        // totals are final.
        Backend.waitFor(() -> text(a, R.id.tv_coupon_name).length() > 0);
        return a;
    }

    /**
     * Starting the next screen follows a network reply, so the helper waits until an intent is
     * queued and only then takes it off the queue.
     */
    private static Intent waitForStart(BuyOrderActivity a) {
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bestCouponAndBalanceSettleTheOrder() {
        JsonObject user = CardBuyFixture.login("1", "cardbuy_order", "13800000001", 200);
        BuyOrderActivity a = openOrder();
        assertEquals("满100减20", text(a, R.id.tv_coupon_name));
        assertEquals("￥20.0", text(a, R.id.tv_coupon_price));
        assertEquals("¥160.0", text(a, R.id.tv_goods_price));
        // Two cards at 80 make 160, and the 满100减20 coupon takes off 20, leaving 140 to pay.
        assertEquals("需支付￥140.00", text(a, R.id.tv_money));

        a.findViewById(R.id.btn_buy).performClick();
        Intent next = waitForStart(a);
        assertEquals(PayStatueActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        synchronized (Backend.server()) {
            // The balance drops from 200 to 60 (200 − 140). It is read under the server lock
            // because the backend writes the user row.
            assertEquals(60.0, user.get("balance").getAsDouble(), 0.001);
        }
    }

    @Test
    public void unpaidAmountGoesToWeChatAndItsAnswerOpensPayStatus() {
        // A zero balance means the whole 140 has to go through WeChat.
        CardBuyFixture.login("1", "cardbuy_wxpay", "13800000001", 0);
        BuyOrderActivity a = openOrder();
        // The toast record is reset so the wait below cannot match a toast left over from opening
        // the screen.
        ShadowToast.reset();
        a.findViewById(R.id.btn_buy).performClick();
        Backend.waitFor(() -> "正在调起微信，请稍候...".equals(ShadowToast.getTextOfLatestToast()));

        // The test builds the WeChat result screen itself and hands it a response with errCode 0,
        // the success code, playing the part of the WeChat app.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        wx.onResp(paid);
        Intent next = waitForStart(a);
        assertEquals(PayStatueActivity.class.getName(), next.getComponent().getClassName());
        // Status 1 and a non-empty order id are passed on to the pay-status screen.
        assertEquals(1, next.getIntExtra("PayStatueActivity_statue", 0));
        assertTrue(next.getStringExtra("PayStatueActivity_id").length() > 0);
    }

    @Test
    public void withoutBoundPhoneOrderingOpensBindPhone() {
        // Seed user 3 with mobile "" has no bound phone, and its copied coupons offer none usable
        // for this order.
        CardBuyFixture.login("3", "cardbuy_nophone", "", 0);
        BuyOrderActivity a = openOrder();
        assertEquals("暂无可用的优惠券", text(a, R.id.tv_coupon_name));
        a.findViewById(R.id.btn_buy).performClick();
        assertEquals(BindPhoneActivity.class.getName(), waitForStart(a).getComponent().getClassName());
    }
}
