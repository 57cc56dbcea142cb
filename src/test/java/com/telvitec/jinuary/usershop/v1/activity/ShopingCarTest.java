/*
 * Checks the reservation cart screen, which receives a list of shops with goods standards and a
 * preformatted total as extras. open builds a one-shop cart and starts the activity. Its list
 * shows the address row at 0, the goods row at 1 and the remark row at 2. The tests read those
 * rows, check the price arithmetic, and press buy to see the order either created, which finishes
 * the activity with RESULT_OK, or refused with a toast.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.buyer;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.type.ReserveGoodsFrom;
import com.telvitec.jinuary.usershop.v1.type.ShopListFrom;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The reservation cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopingCarTest {

    /** The cart with one standard of 有机番茄 at the given price and count. */
    private static ShopingCarActivity open(String price, int count, String money) {
        // One standard of goods 102 in the 1kg size. The price stays a string and the count an
        // int, and the cart multiplies the two.
        ReserveGoodsFrom.ReserveGoodsStd tomato = new ReserveGoodsFrom.ReserveGoodsStd();
        tomato.ydsp_id = "102";
        tomato.guige = "1kg";
        tomato.price = price;
        tomato.count = count;
        ArrayList<ShopListFrom> cart = new ArrayList<>();
        // A single shop holding that one standard, which puts the goods row at list position 1.
        cart.add(new ShopListFrom("1", "有机番茄", "", "1", Collections.singletonList(tomato)));
        return Robolectric.buildActivity(ShopingCarActivity.class, new Intent().putExtra("data", cart)
                .putExtra("money", money)).setup().get();
    }

    @Test
    public void fillsTheLastAddressShowsGoodsAndTotalsAndCreatesTheOrder() {
        buyer("ord_cart", "13800000001", 0);
        // 9.9 x 2 = 19.8, which matches both the total passed in and the goods row's balance.
        ShopingCarActivity a = open("9.9", 2, "合计<font color=\"#fa6543\">19.80</font>元");
        ListAdapter rows = ((ListView) a.findViewById(R.id.lv)).getAdapter();
        View address = row(rows, 0), goods = row(rows, 1);
        // The address row is filled only after the last address loads, so the test waits for a
        // receiver name before reading it.
        waitFor(() -> !text(address, R.id.tv_name).isEmpty());
        assertEquals("张三", text(address, R.id.tv_name));
        assertEquals("13800000001", text(address, R.id.tv_phone));
        assertEquals("北京市北京市东城区东长安街1号", text(address, R.id.tv_address));
        // The tv_money beside the buy button shows the money extra with its HTML font tag rendered
        // away, leaving only the text.
        assertEquals("合计19.80元", text((View) a.findViewById(R.id.btn_buy).getParent(), R.id.tv_money));
        assertEquals("有机番茄", text(goods, R.id.tv_name));
        LinearLayout lines = goods.findViewById(R.id.ll_buygoods);
        // Each standard gets one line in ll_buygoods showing its price and count.
        assertEquals("9.9 元 x2", text(lines.getChildAt(0), R.id.tv_money));
        assertEquals("共 1 件商品，合计 19.8元", text(goods, R.id.tv_balance));

        ((EditText) row(rows, 2).findViewById(R.id.et_remark)).setText("放门口");
        a.findViewById(R.id.btn_buy).performClick();
        // Creating the order is not immediate; the activity finishes once the order succeeds, and
        // only then is the result code read.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDecimalPriceTimesItsCountTotalsExactly() {
        // Plain double arithmetic gives 1.1 * 3 as 3.3000000000000003, so seeing "3.3" shows the
        // total is not shown with that rounding error.
        ShopingCarActivity a = open("1.1", 3, "");
        View goods = row(((ListView) a.findViewById(R.id.lv)).getAdapter(), 1);
        assertEquals("共 1 件商品，合计 3.3元", text(goods, R.id.tv_balance));
    }

    @Test
    public void anEmptyReceiverIsRefused() {
        buyer("ord_cart2", "13800000001", 0);
        // An empty goods list and an empty total; only the address row matters here.
        ShopingCarActivity a = Robolectric.buildActivity(ShopingCarActivity.class, new Intent()
                .putExtra("data", new ArrayList<ShopListFrom>()).putExtra("money", "")).setup().get();
        View address = row(((ListView) a.findViewById(R.id.lv)).getAdapter(), 0);
        waitFor(() -> !text(address, R.id.tv_name).isEmpty());
        ((EditText) address.findViewById(R.id.tv_name)).setText(" ");
        a.findViewById(R.id.btn_buy).performClick();
        // The toast is read right after the click, with no waiting, so the refusal happens
        // synchronously on the click.
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        assertEquals(false, a.isFinishing());
    }
}
