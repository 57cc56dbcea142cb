/*
 * Exchanges points for a coupon and follows the result back through the screens. The points page
 * starts the coupon page for a result, and exchanging the first coupon costs 100 of the 500
 * points. Going back returns RESULT_OK, which the points page receives and shows as 400. The
 * coupon list then shows four coupons, with the new one first.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsCouponActivityTest {

	@Test
	public void exchangesPointsForACouponThatShowsInMyCoupons() {
		MoneyFixture.login("1", "money_exchange");
		PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
		TextView pointsIntegral = points.findViewById(R.id.tv_integral);
		Backend.waitFor(() -> pointsIntegral.getText().toString().equals("500"));
		points.findViewById(R.id.tv_exchange).performClick();
		// The coupon page is built from the very intent the points page started for a result, so
		// its result can be handed back.
		ShadowActivity.IntentForResult started = shadowOf(points).getNextStartedActivityForResult();

		PointsCouponActivity a = Robolectric.buildActivity(PointsCouponActivity.class, started.intent).setup().get();
		GridView grid = a.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name);
		assertEquals("5元优惠券", name.getText().toString());
		// A freshly drawn view of the first grid cell is used to click the exchange button.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_exchange).performClick();
		Backend.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// 500 points minus the 100 the 5-yuan coupon costs leaves 400.
		assertEquals("400", ((TextView) a.findViewById(R.id.tv_integral)).getText().toString());

		// The back key is sent to onKeyDown, which sets RESULT_OK on the way out.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Hands the coupon page's result to the points page as the system would.
		shadowOf(points).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("400", pointsIntegral.getText().toString());

		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.ptr_lv)).getRefreshableView();
		// Four coupons are listed: the ones copied with the user and the one just exchanged.
		Backend.waitFor(() -> list.getAdapter().getCount() == 4);
		TextView newest = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_descripion);
		assertEquals("5元优惠券", newest.getText().toString());
		// The new coupon can be used on orders of 30 yuan or more.
		assertEquals("满30元使用", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_manjian)).getText().toString());
	}
}
