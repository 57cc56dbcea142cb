/*
 * Exercises the booking tab's hot group page. The host fragment loads two child pages, and the
 * first asks for a city. Choosing a city saves the area, points the discovery page at it, and
 * loads the area's group sections under a header with banner pages, dots and rolling headlines.
 * Tapping a group starts ShopGroupActivity with its id and title, and a second form of the page
 * loads the same sections with no city picker. The backend serves the banner in its head shape
 * during these tests and is switched back afterwards, so later tests get the array shape.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshGridView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.activity.GroupFlows;
import com.telvitec.jinuary.usershop.v1.activity.ShopGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Hot group buys (page one of the booking tab) by area, with banner, headlines and sections; a group opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class HotGroupTest {

    @Before
    public void headShapedBanner() {
        Backend.server().bannerAsHead(true);
    }

    @After
    public void arrayShapedBanner() {
        Backend.server().bannerAsHead(false);
    }

    @Test
    public void chooseAreaBrowseSectionsAndOpenAGroup() throws Exception {
        Backend.server();
        YummyShopFragment home = GroupFlows.host(new YummyShopFragment());
        assertEquals("预定", ((TextView) home.getView().findViewById(R.id.tv_title)).getText().toString());
        // The two child pages are added after the host loads, so the test waits until both exist;
        // the hot group page is the first.
        Backend.idleUntil(() -> home.getChildFragmentManager().getFragments().size() == 2);
        HotGroupFragment f = (HotGroupFragment) home.getChildFragmentManager().getFragments().get(0);
        View v = f.getView();
        TextView title = v.findViewById(R.id.tv_title);
        assertEquals("选择城市", title.getText().toString());
        GridView areas = ((PullToRefreshGridView) v.findViewById(R.id.refreshGridView)).getRefreshableView();
        // The area grid fills after the areas load. Two are expected, and the first, 北京, is
        // chosen.
        Backend.idleUntil(() -> areas.getAdapter().getCount() == 2);
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);

        assertEquals("北京", ((TextView) v.findViewById(R.id.tv_city)).getText().toString());
        // The chosen area's id is kept in the activity's private preferences.
        assertEquals("1", f.getActivity().getPreferences(Activity.MODE_PRIVATE).getString("areaId", ""));
        // FindFragment.url is a static field that the choice rewrites, so the discovery page opens
        // for area 1.
        assertEquals("http://h5.shop.example/discovery/?area=1", FindFragment.url);
        ExpandableListView list = ((PullToRefreshExpandableListView) v.findViewById(R.id.refreshExpandableListView)).getRefreshableView();
        // The three sections appear once the chosen area's groups load.
        Backend.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertSections(list);

        // Position 0 of the wrapping adapter is the header, which holds the banner pager, the dot
        // row and the headlines.
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        assertEquals(4, ((ViewPager) header.findViewById(R.id.vp)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) header.findViewById(R.id.ll_point)).getChildCount());
        // Advances the main looper's clock by 100 ms so the headline view shows its texts before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        java.util.List<String> headlines = GroupFlows.texts(header.findViewById(R.id.autoVerticalTextLayout));
        // Only the headlines currently shown are read, so the check is that some are shown and
        // each is one of the two known titles.
        assertTrue(!headlines.isEmpty() && java.util.Arrays.asList("如何挑选新鲜蔬菜", "拼货团玩法说明").containsAll(headlines));

        // Child 0 of section 1, the 拼货团 section, is group 2. Its packed position is mapped to a
        // flat one that counts the header and the section rows.
        list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(ShopGroupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra(ShopGroupActivity.SHOP_INFO_EXTRA));
        assertEquals("拼货团：东北大米", open.getStringExtra(ShopGroupActivity.SHOP_TITLE_EXTRA));
    }

    @Test
    public void secondFormShowsTheFirstAreaWithoutPicker() throws Exception {
        Backend.server();
        // HotGroupFragment2 has no area picker and shows the first area's groups directly.
        HotGroupFragment2 f = GroupFlows.host(new HotGroupFragment2());
        ExpandableListView list = ((PullToRefreshExpandableListView) f.getView().findViewById(R.id.refreshExpandableListView)).getRefreshableView();
        Backend.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertSections(list);
    }

    /** Area 1 holds one week, one tailor and one normal group; a group with goods shows them as a strip. */
    private static void assertSections(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Each of the three sections holds exactly one child.
        for (int g = 0; g < 3; g++) assertEquals(1, a.getChildrenCount(g));
        assertEquals("拼货团", GroupFlows.texts(a.getGroupView(1, true, null, list)).get(0));
        java.util.List<String> week = GroupFlows.texts(a.getChildView(0, 0, true, null, list));
        // The week group's row lists its goods by name and shows a more link with the count on a
        // second line.
        assertTrue(week.contains("有机菠菜") && week.contains("查看更多\n2个>>"));
    }
}
