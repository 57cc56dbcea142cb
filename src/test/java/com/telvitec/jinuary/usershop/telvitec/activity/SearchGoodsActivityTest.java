/*
 * Exercises the goods search form against the card-buy fixture's server. Before each test,
 * CardBuyFixture.start prepares the fixture. sell then copies goods "202" under new ids with a
 * matching card, so the store holds known candidates. The filter test sets type chips, name,
 * community, price range and maximum discount, and expects exactly one row. It then drags the list
 * to load a next page, which comes back empty, and opens the row into GoodsInfoActivity. The
 * second test checks what a search with no match shows.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchGoodsActivityTest {

    @Before
    public void start() {
        // JUnit runs this before each test, so both tests start from the fixture's prepared
        // server.
        CardBuyFixture.start();
    }

    /**
     * Looks through each row of the type layout for the chip whose text equals name, and throws an
     * AssertionError naming the chip if none matches. contentEquals compares the TextView's
     * CharSequence without relying on its concrete type.
     */
    private static TextView chip(ViewGroup types, String name) {
        for (int r = 0; r < types.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) types.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
                if (name.contentEquals(((TextView) row.getChildAt(c)).getText())) return (TextView) row.getChildAt(c);
        }
        throw new AssertionError("no chip " + name);
    }

    /** A "cb联名卡" card of `brand` on sale for `price` of 100 yuan in shop `shop`. */
    private static void sell(String id, String brand, String price, String shop) {
        // copyGoods clones goods "202" under the new id. The fields are then changed and the card
        // is added while holding the server lock, because the store is shared with the server.
        JsonObject g = CardBuyFixture.copyGoods("202", id), card = new JsonObject();
        synchronized (Backend.server()) {
            g.addProperty("brand_id", brand);
            g.addProperty("card_id", id);
            g.addProperty("price", price);
            g.addProperty("brand_shop_id", shop);
            card.addProperty("id", id);
            card.addProperty("brand_id", brand);
            card.addProperty("name", "cb联名卡");
            card.addProperty("type", 0);
            Backend.server().store().getAsJsonArray("cards").add(card);
        }
    }

    @Test
    public void filtersByNameCommunityPriceDiscountAndTypeThenOpensTheRow() {
        sell("9301", "1", "80.00", "1");  // Starbucks, Wangfujing: the match
        sell("9302", "1", "95.00", "1");  // 9.5 折
        sell("9303", "1", "80.00", "2");  // another community
        // Shop 9300 is in 王府井, which lets 9304 pass the community filter, so only the type filter
        // can remove it.
        sell("9304", "3", "80.00", "9300");  // a cinema (休闲娱乐) in Wangfujing
        synchronized (Backend.server()) {
            JsonObject shop = new JsonObject();
            shop.addProperty("id", 9300);
            shop.addProperty("brand_id", "3");
            shop.addProperty("shequ", "王府井");
            Backend.server().store().getAsJsonArray("brandShops").add(shop);
        }
        SearchGoodsActivity a = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ViewGroup types = a.findViewById(R.id.ll_type);
        // the leading "全部" type is dropped: three chips in one row
        Backend.waitFor(() -> types.getChildCount() == 1 && ((ViewGroup) types.getChildAt(0)).getChildCount() == 3);
        chip(types, "餐饮美食").performClick();
        chip(types, "休闲娱乐").performClick();
        // A second click on 休闲娱乐 turns it off again. Only 餐饮美食 stays selected, so the cinema card
        // 9304 drops out.
        chip(types, "休闲娱乐").performClick();
        type(a, R.id.et_name, "cb联名卡");
        type(a, R.id.et_shequ, "王府井");
        type(a, R.id.et_min, "50");
        type(a, R.id.et_max, "100");
        // All prices from 80 to 95 fall within 50–100. The discount limit 8.5 drops 9302, which at
        // 95.00 of 100 is 9.5 折, and keeps 9301, which at 80.00 is 8 折.
        type(a, R.id.et_maxzk, "8.5");
        a.findViewById(R.id.tv_ok).performClick();

        YPullToRefreshListView ptr = a.findViewById(R.id.ptr_lv);
        ListView list = ptr.getRefreshableView();
        TextView footer = a.findViewById(R.id.tv_footer);
        Backend.waitFor(() -> list.getCount() == 3);  // one header, one row, one footer
        // a drag up from the row: with the last row in view the list asks for the next page, which comes back empty
        long t = SystemClock.uptimeMillis();
        // The press starts one pixel above the bottom of child 1, the only data row. The 60-pixel
        // move upward makes it a drag while the last row is in view.
        int y = list.getChildAt(1).getBottom() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y - 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y - 60, 0));
        // Running the main looper ahead by one second lets the delayed callbacks from the drag and
        // the page request run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitFor(() -> footer.getVisibility() == View.VISIBLE && "没有更多了".contentEquals(footer.getText()));
        assertEquals(9301, ((GoodsInfo) list.getItemAtPosition(1)).ydsp_id);
        assertEquals(View.GONE, ((ViewGroup) list.getChildAt(0)).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_open).getVisibility());

        // Position 1 is the first data row after the header. Clicking it starts GoodsInfoActivity
        // with that goods id as a string.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9301", next.getStringExtra("id"));
    }

    @Test
    public void noMatchSaysSoAndShowsNoData() {
        SearchGoodsActivity a = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ViewGroup types = a.findViewById(R.id.ll_type);
        Backend.waitFor(() -> types.getChildCount() == 1);
        type(a, R.id.et_name, "不存在的卡");
        // Clearing earlier toasts ensures the wait below can only be satisfied by the toast from
        // this search.
        ShadowToast.reset();
        a.findViewById(R.id.tv_ok).performClick();
        Backend.waitFor(() -> "暂无商品".equals(ShadowToast.getTextOfLatestToast()));
        // With no match, the toast says 暂无商品 and the no_data view is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
    }
}
