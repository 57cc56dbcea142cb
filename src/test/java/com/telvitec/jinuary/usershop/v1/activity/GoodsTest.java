/*
 * Opens the goods detail and goods product screens with the Intent extras each one reads. The
 * detail test calls Backend.server first, waits for the spec text to fill, and then checks the
 * spec, the info and the texts of the detail blocks through GroupFlows.texts. The product test
 * calls no server and checks the title and the tab switch.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.type.ReserveGoodsFrom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The goods pages. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Test
    public void goodsDetailShowsSpecInfoAndImageBlocks() throws Exception {
        Backend.server();
        GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("id", "101").putExtra("title", "有机菠菜")).setup().get();
        TextView spec = a.findViewById(R.id.tv_guige);
        // The spec field stays empty until the detail has been applied, so a length above zero is
        // the signal to go on and check the texts.
        Backend.idleUntil(() -> spec.length() > 0);
        assertEquals("规格  500g", spec.getText().toString());
        assertEquals("500克/份", ((TextView) a.findViewById(R.id.tv_info)).getText().toString());
        // GroupFlows.texts collects only visible TextViews under ll_detail, so hidden texts in the
        // blocks do not count toward this one-item list.
        assertEquals(java.util.Arrays.asList("叶片鲜嫩"), GroupFlows.texts(a.findViewById(R.id.ll_detail)));
    }

    @Test
    public void productPagesOpenAndFollowTheTabs() {
        ReserveGoodsFrom.ReserveGoodsInfo goods = new ReserveGoodsFrom.ReserveGoodsInfo();
        goods.pl_name = "东北大米";
        // putExtra accepts ReserveGoodsInfo here only because it is Serializable or Parcelable,
        // and the screen reads it back as the info extra.
        GoodsProductActivity a = Robolectric.buildActivity(GoodsProductActivity.class,
                new Intent().putExtra("info", goods)).setup().get();
        assertEquals("东北大米", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = a.findViewById(R.id.vp);
        // Clicking the comment tab must move the pager to page 2 and mark that tab selected.
        a.findViewById(R.id.tv_comment).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.tv_comment).isSelected());
    }
}
