/*
 * Robolectric tests of the shop and store lists: each hosts a list fragment or activity, waits on
 * Backend.idleUntil until the pull-to-refresh list's adapter has rows, then checks those rows and
 * what a tap on one starts. The store-list answer and a location system property are switched on
 * per test and switched off again in reset after every test, so the tests can run in any order.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.activity.GroupFlows;
import com.telvitec.jinuary.usershop.v1.activity.MainTabActivity;
import com.telvitec.jinuary.usershop.v1.activity.ShopDetailActivity;
import com.telvitec.jinuary.usershop.v1.activity.ShopListActivity;
import com.telvitec.jinuary.usershop.v1.activity.ShopListResultActivity;
import com.telvitec.jinuary.usershop.v1.type.ShopListInfo;
import com.telvitec.jinuary.usershop.v1.type.ReserveDQInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shops with their distance from the location fix. */
@RunWith(RobolectricTestRunner.class)
public class ShopListsTest {

    @After
    public void reset() {
        // Runs after every test, including one that failed partway, so a store-list answer or
        // location turned on by one test is never seen by the next.
        Backend.server().shopListAsStores(false);
        System.clearProperty("baidu.location");
    }

    @Test
    public void nearbyStoresAreSortedByDistanceFromTheFix() throws Exception {
        Backend.server().shopListAsStores(true);
        System.setProperty("baidu.location", "39.913,116.374");
        ShopListLocationFragment f = GroupFlows.host(new ShopListLocationFragment());
        PullToRefreshListView pull = f.getView().findViewById(R.id.ptr_lv);
        ListView list = pull.getRefreshableView();
        // Only after rows have loaded is the list dragged, and it must not be left refreshing, so
        // the three rows checked next are all that the list holds.
        Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
        Backend.drag(pull, 300, 20);
        assertFalse(pull.isRefreshing());

        assertEquals(3, list.getAdapter().getCount());
        String[] order = new String[3];
        // Starting below any distance lets the first store pass. Each later store must be no
        // nearer than the one before, so equal distances also pass, for example 0.02, 0.02, 0.05.
        double last = -1;
        for (int i = 0; i < 3; i++) {
            ReserveDQInfo store = (ReserveDQInfo) list.getAdapter().getItem(i);
            order[i] = store.pc_name;
            assertTrue(store.dis >= last);
            last = store.dis;
        }
        // Sorting by distance puts this store first, while the activities in
        // choosingAStoreGoesHome show a different store first.
        assertEquals("农家土特产", order[0]);
        assertEquals("江南水产", order[2]);
        // The first row's second text must show a distance from 0.00 to 0.09 km with two decimals:
        // "[距离：0.05公里]" matches, "[距离：0.12公里]" does not.
        assertTrue(GroupFlows.texts(list.getAdapter().getView(0, null, list)).get(1).matches("\\[距离：0\\.0\\d公里]"));
    }

    @Test
    public void shopsPageWithTheirDistanceAndOpenTheirDetail() throws Exception {
        Backend.server();
        // Both fragments are checked against the same three shops. Backend.server() above is
        // called only for its side effect, as its result is unused.
        for (Fragment f : new Fragment[]{new ShopListTestFragment(), new ShopListFragment()}) {
            GroupFlows.host(f);
            ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.ptr_lv)).getRefreshableView();
            // A ListView with footers wraps its adapter so that the count includes the footer
            // views; subtracting them means three is three shops.
            Backend.idleUntil(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
            assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
            assertTrue(GroupFlows.texts(list.getAdapter().getView(0, null, list)).contains("1.64KM"));

            ShopListInfo shop = (ShopListInfo) list.getAdapter().getItem(1);
            // Position 1 is the same index that getItem(1) read just above, so the started intent
            // must carry that shop's shop_id.
            list.performItemClick(list, 1, 1);
            Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
            assertEquals(ShopDetailActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(shop.shop_id, open.getStringExtra("ShopDetailActivity_id"));
        }
    }

    @Test
    public void choosingAStoreGoesHome() throws Exception {
        Backend.server().shopListAsStores(true);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ShopListActivity.class, ShopListResultActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            PullToRefreshListView pull = a.findViewById(R.id.ptr_lv);
            ListView list = pull.getRefreshableView();
            Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
            // These screens are checked only for which store comes first by name, with no check of
            // distance order.
            assertEquals("鲜果蔬菜店", ((ReserveDQInfo) list.getAdapter().getItem(0)).pc_name);
            Backend.drag(pull, 300, 20); // pulled up at the end: there is no next page
            assertFalse(pull.isRefreshing());
            // A single tap must both start the main tab screen and finish this activity.
            list.performItemClick(list, 2, 2);
            assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }
}
