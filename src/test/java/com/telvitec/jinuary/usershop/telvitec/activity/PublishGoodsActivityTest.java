/*
 * Covers a merchant publishing a card for sale and the checks that guard it. PublishGoodsActivity
 * opens with brand id "1", and each field is chosen on a wheel through CardSellFixture.pick. The
 * submit is first refused while an extra option is unpicked, then accepted. The result is verified
 * in the backend's cardGoods store through goodsOf and in the goods-management list. A second test
 * shows the form's response when the server refuses to load the goods info.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static com.telvitec.jinuary.usershop.telvitec.activity.CardSellFixture.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.type.BusinessGoodsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishGoodsActivityTest {

    @Test
    public void sellsACardPickedOnTheWheelsAndListsItInGoodsManagement() {
        CardSellFixture.merchant("cs_pub", 1);
        // SaleGoodsFragment's tv_ok: brand id only, so type 1 (我要卖卡)
        PublishGoodsActivity a = Robolectric.buildActivity(PublishGoodsActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        // fl_loading turning GONE marks the goods info as loaded, and the wheels have nothing to
        // offer before then.
        waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals("星享卡", text(a, R.id.tv_brand));
        // The first brand shows the password row. Picking wheel index 1 below switches to 咖啡券 and
        // hides that row.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_password).getVisibility());

        a.findViewById(R.id.ll_brand).performClick();
        pick(1);
        assertEquals("咖啡券", text(a, R.id.tv_brand));
        assertEquals(View.GONE, a.findViewById(R.id.ll_password).getVisibility());
        a.findViewById(R.id.ll_goods_type).performClick();
        pick(2);
        assertEquals("会员卡", text(a, R.id.tv_goods_type));
        a.findViewById(R.id.ll_brand_shop).performClick();
        pick(1);
        a.findViewById(R.id.ll_validity).performClick();
        // Wheel indexes are zero-based: index 29 is the 30th entry, shown as 30天 and stored as
        // validity "30".
        pick(29);
        assertEquals("30天", text(a, R.id.tv_validity));
        ((EditText) a.findViewById(R.id.et_number)).setText("NO-8801");
        ((EditText) a.findViewById(R.id.et_yuanjia)).setText("100");
        ((EditText) a.findViewById(R.id.et_price)).setText("85");

        // the member-level option is still unpicked: refused, nothing sent
        LinearLayout extra = a.findViewById(R.id.ll_goods_type_extra);
        // The extra option row keeps its value view under the tag "value", and the validation
        // error is set on that view, not on the row.
        TextView level = extra.getChildAt(0).findViewWithTag("value");
        a.findViewById(R.id.tv_ok).performClick();
        assertEquals("不能为空", level.getError());
        // A null from goodsOf shows the refused submit stored nothing for this merchant and card
        // number.
        assertNull(goodsOf("cs_pub", "NO-8801"));

        extra.getChildAt(0).performClick();
        pick(1);
        assertEquals("银卡", level.getText().toString());
        a.findViewById(R.id.tv_ok).performClick();
        waitFor(a::isFinishing);
        JsonObject g = goodsOf("cs_pub", "NO-8801");
        assertEquals("2", g.get("card_id").getAsString());
        assertEquals("等级:银卡", g.getAsJsonArray("extra").get(0).getAsString());
        assertEquals("1", g.get("brand_shop_id").getAsString());
        assertEquals("30", g.get("validity").getAsString());
        // The typed price "85" is stored with two decimals as "85.00".
        assertEquals("85.00", g.get("price").getAsString());

        BusinessManagerActivity m = Robolectric.buildActivity(BusinessManagerActivity.class).setup().get();
        ListView list = ((YPullToRefreshListView) m.findViewById(R.id.ptr_lv)).getRefreshableView();
        // getCount includes header and footer views, so the wait is for more than just those.
        // Position getHeaderViewsCount() is the first data row, which should be the goods just
        // published.
        waitFor(() -> list.getCount() > 2);
        BusinessGoodsInfo newest = (BusinessGoodsInfo) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(g.get("ydsp_id").getAsString(), "" + newest.ydsp_id);
        assertEquals("星巴克咖啡券", newest.title);
    }

    @Test
    public void submitWithoutGoodsInfoNamesTheMissingCard() {
        CardSellFixture.merchant("cs_pub_none", 1);
        // the server refuses the load: the form shows with nothing to pick
        PublishGoodsActivity a = Robolectric.buildActivity(PublishGoodsActivity.class,
                new Intent().putExtra("id", "99")).setup().get();
        waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        a.findViewById(R.id.tv_ok).performClick();
        // When nothing could be loaded, no card is chosen, and submitting stops at the 请选择卡券 toast
        // instead of sending.
        assertEquals("请选择卡券", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first stored goods record matching both owner and card number, or null if there
     * is none. It scans under the server object's lock, the same lock the other tests take when
     * they change the store, so the array is not read while it is being modified.
     */
    private static JsonObject goodsOf(String user, String number) {
        synchronized (Backend.server()) {
            for (JsonElement e : Backend.server().store().getAsJsonArray("cardGoods")) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("user_id").getAsString().equals(user) && g.get("card_number").getAsString().equals(number)) return g;
            }
        }
        return null;
    }
}
