package com.telvitec.jinuary.usershop.v1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.activity.GroupFlows;
import com.telvitec.jinuary.usershop.v1.type.ReserveDQInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: shops with their distance from the location fix. */
@RunWith(RobolectricTestRunner.class)
public class ShopListsTest {

    @After
    public void reset() {
        GroupFlows.server().shopListAsStores(false);
        System.clearProperty("baidu.location");
    }

    @Test
    public void nearbyStoresAreSortedByDistanceFromTheFix() throws Exception {
        GroupFlows.server().shopListAsStores(true);
        System.setProperty("baidu.location", "39.913,116.374");
        ShopListLocationFragment f = GroupFlows.host(new ShopListLocationFragment());
        ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.ptr_lv)).getRefreshableView();
        GroupFlows.await(() -> list.getAdapter().getCount() > 0);

        assertEquals(3, list.getAdapter().getCount());
        String[] order = new String[3];
        double last = -1;
        for (int i = 0; i < 3; i++) {
            ReserveDQInfo store = (ReserveDQInfo) list.getAdapter().getItem(i);
            order[i] = store.pc_name;
            assertTrue(store.dis >= last);
            last = store.dis;
        }
        assertEquals("农家土特产", order[0]);
        assertEquals("江南水产", order[2]);
        assertTrue(GroupFlows.texts(list.getAdapter().getView(0, null, list)).get(1).matches("\\[距离：\\.0\\d公里]"));
    }
}
