/*
 * Loads the discovery article list in a hosted FindNativeFragment until its footer says there is
 * no more. It then opens one article that has a web url and one that does not. The first starts
 * WebActivity with the url, and the second starts ArticleActivity with the article id. That
 * activity shows the title and renders the content's HTML rather than showing the tags.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.activity.ArticleActivity;
import com.telvitec.jinuary.usershop.v1.activity.GroupFlows;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Discovery articles page through and open natively or as a web page. */
@RunWith(RobolectricTestRunner.class)
public class FindNativeTest {

    @Test
    public void articlesPageThroughAndOpen() throws Exception {
        Backend.server();
        FindNativeFragment f = GroupFlows.host(new FindNativeFragment());
        YPullToRefreshListView ptr = f.getView().findViewById(R.id.ptr_lv);
        ListView list = ptr.getRefreshableView();
        // The footer reads 没有更多了 once the last page is in, so every article is loaded when the
        // scan below runs.
        Backend.idleUntil(() -> GroupFlows.texts(ptr).contains("没有更多了"));
        // -1 means none was found. After the scan, native_ holds the last position whose article
        // has an empty url, and web the last one whose url is not empty.
        int native_ = -1, web = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof FindArticleInfo) {
                if (((FindArticleInfo) o).url.isEmpty()) native_ = i; else web = i;
            }
        }
        // The adapter counts footer views, so they are subtracted to leave the 4 articles.
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The position and the id passed are both the adapter position, and no view is passed.
        list.performItemClick(null, web, web);
        Intent page = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.shop.example/discovery/crab.html", page.getStringExtra("WebActivity_url"));

        // The item is read before the click so its id and title can be compared with what opens.
        FindArticleInfo item = (FindArticleInfo) list.getAdapter().getItem(native_);
        list.performItemClick(null, native_, native_);
        Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(item.id, open.getStringExtra("article_id"));
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        TextView name = a.findViewById(R.id.tv_name);
        // The article loads after setup, so the test waits until the title has text.
        Backend.idleUntil(() -> name.length() > 0);
        assertEquals(item.title, name.getText().toString());
        List<String> shown = GroupFlows.texts(a.findViewById(R.id.tv_content));
        // The first text shown holds no <p>, so the content's HTML is rendered rather than shown
        // raw.
        assertTrue(!shown.get(0).contains("<p>"));
    }
}
