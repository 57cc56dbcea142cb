/*
 * Runs the common widgets inside a plain Robolectric activity: PullToRefreshListView in its modes,
 * YPullToRefreshListView's automatic load-more, WheelView's change and scroll events, and
 * BaseListAdapter behind a header. Listeners append to the shared calls log, and each test
 * compares that log with the order it expects. Gestures come from Backend.drag, which also
 * advances the main looper by a second. show lays each widget out 800 px tall, with three rows
 * when there is a list.
 */
package com.telvitec.jinuary.common.view;

import static com.telvitec.jinuary.usershop.Backend.drag;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.R;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.view.wheelview.ArrayWheelAdapter;
import com.telvitec.jinuary.common.view.wheelview.OnWheelChangedListener;
import com.telvitec.jinuary.common.view.wheelview.OnWheelScrollListener;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: pulls per mode, auto load-more, the wheel, the list adapter. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Fresh for each test because JUnit builds a new instance per test.
	 */
	private final List<String> calls = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Only lists get the three-row adapter. The fixed 800 px height keeps drags such as 100 to 700
	 * inside the view.
	 */
	private void show(View view, ListView list) {
		if (list != null) {
			list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		}
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
		idle();
	}

	private void idle() {
		// Advancing the clock by a second lets delayed posts and animations finish, not just
		// pending messages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private PullToRefreshListView pullList() {
		PullToRefreshListView ptr = new PullToRefreshListView(activity);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		show(ptr, ptr.getRefreshableView());
		return ptr;
	}

	@Test
	public void bothModePullsEachWayAndRefreshesUntilComplete() {
		PullToRefreshListView ptr = pullList();
		// The idle lets the mode change take effect before the drag.
		ptr.setMode(Mode.BOTH);
		idle();
		drag(ptr, 100, 700);
		assertTrue(ptr.isRefreshing());
		TextView label = (TextView) ptr.findViewById(R.id.pull_to_refresh_text);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());
		// A second pull while refreshing must not fire another "down".
		drag(ptr, 100, 700);
		assertEquals(Arrays.asList("down"), calls);
		ptr.onRefreshComplete();
		assertFalse(ptr.isRefreshing());
		// Once refreshing is complete, an upward drag pulls from the end and fires "up".
		drag(ptr, 700, 100);
		assertEquals(Arrays.asList("down", "up"), calls);
		assertTrue(ptr.isRefreshing());
	}

	@Test
	public void pullFromStartOnlyPullsDownAndDisabledNotAtAll() {
		PullToRefreshListView ptr = pullList();
		// The widget's default mode must ignore an upward drag, as the empty log shows.
		drag(ptr, 700, 100);
		assertTrue(calls.isEmpty());
		drag(ptr, 100, 700);
		ptr.onRefreshComplete();
		// In DISABLED no pull fires, and the view does not enter refreshing.
		ptr.setMode(Mode.DISABLED);
		drag(ptr, 100, 700);
		assertEquals(Arrays.asList("down"), calls);
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void yPullLoadsMoreAtTheEndUntilNoMoreData() {
		YPullToRefreshListView ptr = new YPullToRefreshListView(activity, null);
		ptr.setAutoLoadmore(true);
		ptr.setListener(new YPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		ListView list = ptr.getRefreshableView();
		show(ptr, list);
		// With three rows in 800 px the last row is in view at the first layout, so exactly one
		// load-more fires.
		assertEquals(Arrays.asList("more"), calls); // the last row came into view
		// Later tries come when a scroll of the rows stops with the last row in view.
		drag(list, 130, 10);
		assertEquals(1, calls.size()); // that page is still loading
		ptr.onRefreshComplete();
		drag(list, 130, 10);
		assertEquals(Arrays.asList("more", "more"), calls);
		ptr.onRefreshComplete();
		ptr.setNoMoreData(true);
		drag(list, 130, 10);
		assertEquals(2, calls.size());
		// Drags the wrapper down, which refreshes and clears the no-more state, so the next scroll
		// loads more again.
		drag(ptr, 100, 700); // a pull-down refresh ends no-more
		ptr.onRefreshComplete();
		drag(list, 130, 10);
		assertEquals(Arrays.asList("more", "more", "refresh", "more"), calls);
	}

	@Test
	public void wheelReportsItsItemAfterEachChange() {
		final WheelView wheel = new WheelView(activity, null);
		final List<int[]> changes = new ArrayList<>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(new int[] {oldValue, newValue, w.getCurrentItem()});
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
				calls.add("started");
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				calls.add("finished " + w.getCurrentItem());
			}
		});
		wheel.setHeightDip(40);
		wheel.setCurrentItem(3); // no items yet: ignored
		wheel.setViewAdapter(new ArrayWheelAdapter<>(activity, new String[] {"0", "1", "2", "3", "4", "5", "6"}));
		// Moving from 0 to 2 is the first recorded change. The repeat on the next line records
		// none: the total of 3 is this change plus 2 to 3 and 3 to 4 from the drag.
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(2);
		show(wheel, null);
		drag(wheel, 200, 110); // 90px up: past two 40px rows, then settles
		assertEquals(4, wheel.getCurrentItem());
		// Each entry holds old, new and getCurrentItem() inside the callback. Since the third
		// value equals the new one, the item is already updated when listeners run.
		assertEquals(3, changes.size());
		assertArrayEquals(new int[] {0, 2, 2}, changes.get(0));
		assertArrayEquals(new int[] {3, 4, 4}, changes.get(2));
		// setCurrentItem fired no scroll events, since only the drag's start and finish appear.
		assertEquals(Arrays.asList("started", "finished 4"), calls);
		// A 600 px downward drag goes further than the four rows above item 4, and the wheel stops
		// at item 0.
		drag(wheel, 100, 700); // far past the first item
		assertEquals(0, wheel.getCurrentItem());
	}

	@Test
	public void listAdapterServesTheScreensListBehindHeaders() {
		// A mutable list that the adapter reads directly, so the "z" added after setAdapter shows
		// up once notifyDataSetChanged is called.
		List<String> items = new ArrayList<>(Arrays.asList("x", "y"));
		BaseListAdapter<String> adapter = new BaseListAdapter<String>(items, activity) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(context);
				view.setText(list.get(position));
				return view;
			}
		};
		ListView list = new ListView(activity);
		// The header takes list position 0, so list position 3 is adapter item 2, "z".
		list.addHeaderView(new TextView(activity));
		list.setAdapter(adapter);
		items.add("z");
		adapter.notifyDataSetChanged();
		assertEquals(3, adapter.getCount());
		assertEquals("z", list.getItemAtPosition(3));
	}
}
