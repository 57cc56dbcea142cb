/*
 * Pages through the account log. 23 rows are added to the store for the user, and the screen's
 * first load shows 20 of them, newest first. A pull up adds the rest, a further pull up reports no
 * more data, and a pull down reloads just the first page.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XDDealDetailActivityTest {

	@Test
	public void pagesThroughTheAccountLog() {
		MoneyFixture.login("1", "money_deal");
		// The store object is shared with the backend, so rows are added while holding its lock.
		synchronized (Backend.server()) {
			JsonArray logs = Backend.server().store().getAsJsonArray("logs");
			// i runs from 10 to 32, giving 23 rows. Each timestamp grows with i, so M32 is the
			// newest and is listed first.
			for (int i = 10; i < 33; i++) {
				JsonObject row = new JsonObject();
				row.addProperty("user_id", "money_deal");
				row.addProperty("date", "2024-06-" + i / 2 + " 09:00:0" + i % 2);
				row.addProperty("serialNo", "M" + i);
				row.addProperty("type", "消费");
				row.addProperty("money", "-1.00");
				row.addProperty("description", "订单" + i);
				row.addProperty("businessType", "2");
				logs.add(row);
			}
		}
		XDDealDetailActivity a = Robolectric.buildActivity(XDDealDetailActivity.class).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.ptr_lv);
		ListView list = ptr.getRefreshableView();
		Backend.waitFor(() -> list.getAdapter().getCount() == 20);
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title);
		assertEquals("消费M32", first.getText().toString());

		a.onPullUpToRefresh(ptr);
		// 25 after the second page means the user's log holds 25 rows in all, so this page brings
		// 5.
		Backend.waitFor(() -> list.getAdapter().getCount() == 25);
		a.onPullUpToRefresh(ptr);
		Backend.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// The empty page leaves the list at 25 rows.
		assertEquals(25, list.getAdapter().getCount());

		a.onPullDownToRefresh(ptr);
		// Pulling down reloads from the first page and drops the later rows.
		Backend.waitFor(() -> list.getAdapter().getCount() == 20);
	}
}
