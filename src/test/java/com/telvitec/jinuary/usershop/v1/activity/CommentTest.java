/*
 * Tests the comment list of a group buy. Comments of group 1 are loaded until the list's footer
 * says there is nothing more, and the newest comment comes first. Opening the screen without a
 * group id finishes it at once.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A group buy's comments page through. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    public void commentsPageThroughNewestFirst() throws Exception {
        Backend.server();
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("comment_id", "1")).setup().get();
        YPullToRefreshListView ptr = a.findViewById(R.id.ptr_lv);
        ListView list = ptr.getRefreshableView();
        // The footer text shows once the last page has arrived, so the count below is taken only
        // after all pages loaded.
        Backend.idleUntil(() -> GroupFlows.texts(ptr).contains("没有更多了"));
        // Group 1 has two comments; the footer view is not counted.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Position 0 holds the newest comment, because the list is ordered newest first.
        assertTrue(GroupFlows.texts(list.getAdapter().getView(0, null, list)).contains("番茄味道好"));
    }

    @Test
    public void noGroupIdClosesTheScreen() {
        // Without a comment_id extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(CommentActivity.class, new Intent()).setup().get().isFinishing());
    }
}
