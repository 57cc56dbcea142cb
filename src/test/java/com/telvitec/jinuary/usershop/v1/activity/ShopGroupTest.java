/*
 * Exercises the group-buy screens by touch on a screen sized so that every goods row fits. Each
 * test starts the backend, usually saves a login, opens a group and waits for its goods. It then
 * taps "+" buttons through the window and reads the totals, the cart badge and the activity
 * started next. goodsRows renders rows fresh from the adapter only to read them. shownAdd and
 * touch act on the views actually laid out, so a tap counts only if no other view covers its
 * target.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Group-buy detail, the cart total, and ordering the chosen goods, on a phone-sized screen that shows them all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShopGroupTest {

    @After
    public void logout() {
        // Removes the login that the first two tests save, so it does not carry into another test.
        LoginHelper.clearLoginInfo(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the two extras ShopGroupActivity reads: the group id and its title.
     */
    private static Intent group(String id, String title) {
        return new Intent().putExtra(ShopGroupActivity.SHOP_INFO_EXTRA, id).putExtra(ShopGroupActivity.SHOP_TITLE_EXTRA, title);
    }

    /** The rows of the goods shown, each as the adapter draws it. */
    private static List<View> goodsRows(ListView list) throws InterruptedException {
        // Goods appear only after the group's data arrives, so this waits until at least one
        // adapter item is goods; the rows are then rendered again for the caller.
        Backend.idleUntil(() -> rows(list).size() > 0);
        return rows(list);
    }

    private static List<View> rows(ListView list) {
        List<View> out = new ArrayList<>();
        // Only GroupGoodsInfo items count, so other items such as the comments row are skipped.
        // Each view is built anew with no convertView and is not attached to the window, which
        // makes it fit for reading but not for touch.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof GroupGoodsInfo) out.add(list.getAdapter().getView(i, null, list));
        return out;
    }

    /** The "+" of the n-th goods row as the list shows it whole on screen. */
    private static View shownAdd(ListView list, int n) {
        // Runs pending layout and posted work first, so the list's children and their sizes are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            View add = list.getChildAt(i).findViewById(R.id.ib_add);
            // A button counts only if its visible rect is as tall as the button, so it is not cut
            // off by the list edge or a bar. n is decremented only for such buttons, so n = 1
            // picks the second fully shown "+".
            if (add != null && add.getGlobalVisibleRect(shown) && shown.height() == add.getHeight() && n-- == 0) return add;
        }
        throw new AssertionError("goods row not shown");
    }

    /** A finger's tap through the activity's window, at the view's place on screen. */
    private static void touch(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The tap point is the view's centre in window coordinates; for example, a 40x40 view at
        // (20, 300) is tapped at (40, 320).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching through the activity rather than to the view lets whatever view lies on top
        // at that point take the tap, as a real finger would.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click that the up event posts, so the caller's assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenGoodsMakeTheTotalAndGoToOrderConfirmation() throws Exception {
        Backend.server();
        // The login is saved before setup, so the activity has it from the start.
        LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), "WX_13800000001", "123456", "");
        ShopGroupActivity a = Robolectric.buildActivity(ShopGroupActivity.class, group("1", "周周团：有机蔬菜")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
        List<View> rows = goodsRows(list);
        assertEquals(2, rows.size());
        assertEquals(2, ((RadioGroup) a.findViewById(R.id.rg_tag)).getChildCount());
        // The adapter's last item is the comments row; it is rendered here to find a comment's
        // text.
        View comments = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(GroupFlows.texts(comments).contains("番茄味道好"));

        // Two taps on the first goods row and one on the second give the badge count of 3 and a
        // total covering all three.
        touch(a, shownAdd(list, 0));
        touch(a, shownAdd(list, 0));
        touch(a, shownAdd(list, 1));
        assertEquals("合计￥34.90", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("另需运费8.0", ((TextView) a.findViewById(R.id.tv_yunfei)).getText().toString());
        assertEquals("3", ((TextView) a.findViewById(R.id.ic_car).findViewById(R.id.tv_num)).getText().toString());

        // The image of a rendered row is clicked directly, because only its click listener is
        // under test; it opens the detail of goods 101.
        rows.get(0).findViewById(R.id.roundImageView).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("id"));

        a.findViewById(R.id.btn_yuding).performClick();
        // The start of the next activity is not immediate after ordering, so the test waits until
        // one has been recorded before taking it.
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // 42.90 is the shown total 34.90 plus the freight 8.0. The two distinct goods chosen make
        // the two entries in Confirm_info.
        assertEquals("42.90", confirm.getStringExtra("Confirm_money"));
        assertEquals(2, ((List<?>) confirm.getSerializableExtra("Confirm_info")).size());
    }

    @Test
    public void buyingNothingIsRefused() throws Exception {
        Backend.server();
        LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), "WX_13800000001", "123456", "");
        // Group 3 is opened and no "+" is tapped, so the cart is empty when ordering.
        ShopGroupActivity a = Robolectric.buildActivity(ShopGroupActivity.class, group("3", "农家土鸡蛋")).setup().get();
        goodsRows(((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView());
        a.findViewById(R.id.btn_yuding).performClick();
        Backend.idleUntil(() -> "请选择商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void otherFormsOpenTheSameGroup() throws Exception {
        Backend.server();
        // ShopGroupActivity2 takes the same extras as ShopGroupActivity and shows the same two
        // goods for group 1.
        Activity second = Robolectric.buildActivity(ShopGroupActivity2.class, group("1", "周周团：有机蔬菜")).setup().get();
        assertEquals(2, goodsRows(((PullToRefreshListView) second.findViewById(R.id.refreshListView)).getRefreshableView()).size());
        // ShopGroup1Activity takes only the group id, under its own key, and uses a different list
        // id.
        Activity simple = Robolectric.buildActivity(ShopGroup1Activity.class,
                new Intent().putExtra(ShopGroup1Activity.SHOP_GROUP_INFO_KEY, "1")).setup().get();
        ListView list = ((PullToRefreshListView) simple.findViewById(R.id.ptr_lv)).getRefreshableView();
        assertEquals(2, goodsRows(list).size());
        TextView name = (TextView) list.findViewById(R.id.tv_name);
        assertEquals("周周团：有机蔬菜", name.getText().toString());
        boolean[] reached = {false};
        // Records that a touch reached the list, and returns false so the list still handles the
        // touch normally.
        list.setOnTouchListener((v, e) -> {
            reached[0] = true;
            return false;
        });
        // If another view covered the name, that view would take the tap and the flag would stay
        // false.
        touch(simple, name);
        assertTrue("the group's name lies under the 预定/详情 bar", reached[0]);
        touch(simple, shownAdd(list, 0));
        // A single tap on the first goods row gives this total, with the freight shown in front of
        // it.
        assertEquals("(运费：￥8.0)合计 20.50元", ((TextView) simple.findViewById(R.id.tv_money)).getText().toString());
    }
}
