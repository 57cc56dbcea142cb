/*
 * Tests the order confirmation screen opened with the extras a group-buy page puts. One test
 * checks the address, goods, best coupon and totals, that a newly picked address replaces the one
 * passed in, and that buying creates the order and opens payment. The others check that a buyer
 * without a bound phone is sent to bind one, and that an address without an area is sent back to
 * the address form first. Each test seeds its own buyer through buyer().
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.buyer;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.type.AddressInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;
import com.telvitec.jinuary.usershop.v1.type.ShopGroupInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Confirm a group-buy order. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

    /** The extras a group-buy page puts: 5 x tomatoes of group 1 with its freight, and the last address. */
    static Intent fromGroupPage(String area) {
        // Five servings of tomatoes at 9.9 make a goods total of 49.50.
        GroupGoodsInfo tomato = new GroupGoodsInfo();
        tomato.ydspId = "102";
        tomato.title = "有机番茄";
        tomato.guige = "1kg";
        tomato.price = 9.9;
        tomato.num = 5;
        ArrayList<GroupGoodsInfo> goods = new ArrayList<>();
        goods.add(tomato);
        ShopGroupInfo group = new ShopGroupInfo();
        group.tg_id = "1";
        group.kuaidi = "1";
        // Freight of 8 on top of the 49.50 goods total gives the 57.50 passed as Confirm_money.
        group.yunfei = 8;
        group.limitMoney = 50;
        AddressInfo address = new AddressInfo();
        address.username = "张三";
        address.mobile = "13800000001";
        address.province = "北京市";
        address.city = "北京市";
        // The area is a parameter so one test can pass an empty one.
        address.area = area;
        address.addr = "东长安街1号";
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("Confirm_money", "57.50")
                .putExtra("Confirm_info", goods).putExtra("Confirm_group", group).putExtra("Confirm_address", address);
    }

    @Test
    public void showsAddressGoodsBestCouponAndTotalsThenCreatesTheOrder() {
        // The buyer gets a bound phone; the coupons checked below are the ones copied for it.
        buyer("ord_confirm", "13800000001", 0);
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, fromGroupPage("东城区")).setup().get();
        ListAdapter rows = ((ListView) a.findViewById(R.id.lv)).getAdapter();
        // row builds the header, goods row and footer from adapter positions 0, 1 and 2.
        View header = row(rows, 0), goods = row(rows, 1), footer = row(rows, 2);
        // The coupon name shows only once the coupon request has been answered, so the totals are
        // read after that.
        waitFor(() -> !text(footer, R.id.tv_coupon_name).isEmpty());
        assertEquals("收货人:张三", text(header, R.id.tv_name));
        assertEquals("收货地址:北京市北京市东城区东长安街1号", text(header, R.id.tv_address));
        assertEquals("有机番茄", text(goods, R.id.tv_title));
        assertEquals("5份", text(goods, R.id.tv_num));
        assertEquals("￥49.50", text(footer, R.id.tv_goods_price));
        assertEquals("￥8.00", text(footer, R.id.tv_yunfei_price));
        // Of the copied coupons (10 off 50, 20 off 100, a used and an expired one) only the first
        // fits 57.50, and only with the freight.
        assertEquals("满50减10", text(footer, R.id.tv_coupon_name));
        // Total = 57.50 with freight − 10 off = 47.50.
        assertEquals("￥47.50", text(footer, R.id.tv_total_price));

        // Another address picked on the address page replaces the one passed in.
        header.findViewById(R.id.rl_address).performClick();
        ShadowActivity shadow = shadowOf(a);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(AddressAddActivity.class.getName(), edit.getComponent().getClassName());
        AddressInfo picked = (AddressInfo) edit.getSerializableExtra("address");
        picked.addr = "王府井大街2号";
        // The picked address comes back as the address form's RESULT_OK result and replaces the
        // header's address.
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("info", picked));
        assertEquals("收货地址:北京市北京市东城区王府井大街2号", text(header, R.id.tv_address));

        a.findViewById(R.id.btn_buy).performClick();
        waitFor(a::isFinishing);
        Intent pay = shadow.getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The order created on buy passes its non-empty id to the payment screen.
        assertFalse(((String) pay.getSerializableExtra("PayActivity_id")).isEmpty());
    }

    @Test
    public void withoutBoundPhoneTheOrderOpensBindPhone() {
        // An empty phone makes this buyer's account one without a bound phone.
        buyer("ord_nophone", "", 0);
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, fromGroupPage("东城区")).setup().get();
        a.findViewById(R.id.btn_buy).performClick();
        // The bind screen starts only after the buyer's data has loaded, so the test waits for a
        // started activity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anAddressWithoutAreaIsCompletedFirst() {
        buyer("ord_noarea", "13800000001", 0);
        // An empty area must send the buyer to complete the address before any order is made.
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, fromGroupPage("")).setup().get();
        a.findViewById(R.id.btn_buy).performClick();
        assertEquals("为更好的配送服务，请补充收货信息", ShadowToast.getTextOfLatestToast());
        assertEquals(AddressAddActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The address form is the only activity started.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
