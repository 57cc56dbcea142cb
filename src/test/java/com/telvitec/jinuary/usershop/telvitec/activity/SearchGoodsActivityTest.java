package com.telvitec.jinuary.usershop.telvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;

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
        CardBuyFixture.start();
    }

    private static void type(SearchGoodsActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static TextView chip(ViewGroup types, String name) {
        for (int r = 0; r < types.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) types.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
                if (name.contentEquals(((TextView) row.getChildAt(c)).getText())) return (TextView) row.getChildAt(c);
        }
        throw new AssertionError("no chip " + name);
    }

    @Test
    public void filtersByPriceDiscountAndTypeThenOpensTheRow() {
        SearchGoodsActivity a = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ViewGroup types = a.findViewById(R.id.ll_type);
        // the leading "全部" type is dropped: three chips in one row
        CardBuyFixture.waitFor(() -> types.getChildCount() == 1 && ((ViewGroup) types.getChildAt(0)).getChildCount() == 3);
        TextView food = chip(types, "餐饮美食");
        food.performClick();
        chip(types, "休闲娱乐").performClick();
        chip(types, "休闲娱乐").performClick();
        type(a, R.id.et_name, "咖啡");
        type(a, R.id.et_shequ, "王府井");
        type(a, R.id.et_min, "50");
        type(a, R.id.et_max, "100");
        type(a, R.id.et_maxzk, "8.5");
        a.findViewById(R.id.tv_ok).performClick();

        YPullToRefreshListView ptr = a.findViewById(R.id.ptr_lv);
        ListView list = ptr.getRefreshableView();
        // one header, one footer: the 80-yuan Starbucks coffee card (8 折, Wangfujing shop) is the only match; the next page is empty
        CardBuyFixture.waitFor(() -> list.getAdapter().getCount() == 3
                && ((TextView) a.findViewById(R.id.tv_footer)).getText().toString().equals("没有更多了"));
        GoodsInfo found = (GoodsInfo) list.getItemAtPosition(1);
        assertEquals(202, found.ydsp_id);
        assertEquals(View.GONE, ((ViewGroup) list.getChildAt(0)).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_open).getVisibility());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("id"));
    }

    @Test
    public void noMatchSaysSoAndShowsNoData() {
        SearchGoodsActivity a = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ViewGroup types = a.findViewById(R.id.ll_type);
        CardBuyFixture.waitFor(() -> types.getChildCount() == 1);
        type(a, R.id.et_name, "不存在的卡");
        ShadowToast.reset();
        a.findViewById(R.id.tv_ok).performClick();
        CardBuyFixture.waitFor(() -> "暂无商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
    }
}
