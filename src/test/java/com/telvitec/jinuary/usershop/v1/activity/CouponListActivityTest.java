/*
 * Drives the coupon list screen after MoneyFixture.login and checks the texts of its first two
 * rows. It then clicks the footer row and builds the old-coupon screen from the Intent that click
 * started, and checks that screen's two rows. The text helper reads a row from a view freshly made
 * by the adapter, so rows are checked without scrolling.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {

	/**
	 * Asks the adapter for a new view of the row (null convertView) and reads the TextView with
	 * the given id. If the row has no view with that id, getText throws NullPointerException.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsUsableCouponsAndFooterOpensTheOldOnes() {
		MoneyFixture.login("1", "money_coupon");
		CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.ptr_lv)).getRefreshableView();
		// two usable coupons plus the footer
		Backend.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("未使用", text(list, 0, R.id.tv_statue));
		assertEquals("满50元使用", text(list, 1, R.id.tv_manjian));

		// Position 2 is the footer, after the two coupons, and clicking it must start an activity
		// that getNextStartedActivity then reads back.
		View footer = list.getAdapter().getView(2, null, list);
		footer.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CouponOldListActivity.class.getName(), next.getComponent().getClassName());

		// The old-coupon screen is built with the Intent captured from the footer click, so any
		// extras the footer set reach it.
		CouponOldListActivity old = Robolectric.buildActivity(CouponOldListActivity.class, next).setup().get();
		ListView oldList = ((PullToRefreshListView) old.findViewById(R.id.ptr_lv)).getRefreshableView();
		Backend.waitFor(() -> oldList.getAdapter().getCount() == 2);
		assertEquals("已过期", text(oldList, 0, R.id.tv_statue));
		assertEquals("2023-12-31 23:59过期", text(oldList, 0, R.id.tv_date));
		assertEquals("已使用", text(oldList, 1, R.id.tv_statue));
	}
}
