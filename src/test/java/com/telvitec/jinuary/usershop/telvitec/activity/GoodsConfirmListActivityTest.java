/*
 * Checks the goods-confirmation flow for a brand confirmer: twelve unconfirmed copies of goods 204
 * are paged into the list, one is opened and confirmed, and its backend confirm becomes "1". A
 * second test opens an already confirmed copy of goods 201 directly, checks its card-password
 * details and sees the cancel refused, with the screen left open.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.telvitec.type.ConfirmGoodsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsConfirmListActivityTest {

    @Test
    public void pagesThroughConfirmationsAndMarksOneSucceeded() {
        String brand = TransFixture.confirmer("tr_cp");
        String open = "";
        // Each copy of goods 204 is pointed at the confirmer's brand with confirm "0". open keeps
        // the id of the last copy made.
        for (int i = 0; i < 12; i++) open = TransFixture.copy("cardGoods", "ydsp_id", "204", "brand_id", brand, "confirm", "0");
        TransCenterActivity center = Robolectric.buildActivity(TransCenterActivity.class).setup().get();
        center.findViewById(R.id.tv_cp_confirm).performClick();
        GoodsConfirmListActivity a = Robolectric.buildActivity(GoodsConfirmListActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = ((YPullToRefreshListView) a.findViewById(R.id.ptr_lv)).getRefreshableView();
        // Twelve rows are needed, so the list has to load past its first page.
        TransFixture.pageTo(list, 12);

        int at = list.getHeaderViewsCount();
        while (!open.equals("" + ((ConfirmGoodsList) list.getItemAtPosition(at)).ydsp_id)) at++;
        list.performItemClick(null, at, 0);
        Intent shown = shadowOf(a).getNextStartedActivity();
        // The detail screen receives the goods id in the XDOrderEditActivity_info extra.
        assertEquals(open, shown.getStringExtra("XDOrderEditActivity_info"));
        GoodsConfirmInfoActivity info = Robolectric.buildActivity(GoodsConfirmInfoActivity.class, shown).setup().get();
        waitFor(() -> !TransFixture.details(info).isEmpty());
        // details joins each label and value as label=value; the expected string lists every row
        // the 204 copy shows, in screen order.
        assertEquals("卡号=KF0204;消费类型=次卡;转让次数=3;有效期=2099-06-30;原价=90.00元;现价=60.00元;用户描述=咖啡券三次;",
                TransFixture.details(info));
        assertEquals("张三", text(info, R.id.tv_sale_name));
        assertEquals("待确认", text(info, R.id.tv_statue));

        info.findViewById(R.id.tv_confirm).performClick();
        // A finishing screen marks the confirm request as answered, and the backend row must now
        // hold confirm "1".
        waitFor(info::isFinishing);
        assertEquals("1", TransFixture.at("cardGoods", "ydsp_id", open, "confirm").getAsString());
    }

    @Test
    public void showsTheCardPasswordAndKeepsTheScreenWhenTheServerRefuses() {
        String brand = TransFixture.confirmer("tr_cp2");
        // No confirm override is passed here, so the copy keeps goods 201's own value, which the
        // last assertion shows is "1".
        String done = TransFixture.copy("cardGoods", "ydsp_id", "201", "brand_id", brand);
        GoodsConfirmInfoActivity info = Robolectric.buildActivity(GoodsConfirmInfoActivity.class,
                new Intent().putExtra("XDOrderEditActivity_info", done)).setup().get();
        waitFor(() -> !TransFixture.details(info).isEmpty());
        // This card shows its card password and password rows first, which the 204 card did not.
        assertTrue(TransFixture.details(info).startsWith("卡密=SB0001;密码=1111;消费类型=储值卡;"));

        info.findViewById(R.id.tv_cancel).performClick();
        // The server refuses the cancel with the 该卡已确认 toast. The screen stays open, and confirm
        // keeps its value.
        waitFor(() -> "该卡已确认".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertEquals("1", TransFixture.at("cardGoods", "ydsp_id", done, "confirm").getAsString());
    }
}
