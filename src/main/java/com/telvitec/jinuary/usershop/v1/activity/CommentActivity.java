/*
 * Shows the full comment list for one id, with pull-to-refresh and automatic load-more. Both
 * gestures call reload, which fetches the current page, and refresh first resets the page to 1.
 * CommentCallback merges each result into the shared comments list that the adapter displays. Page
 * 1 replaces the list, a non-empty page advances the counter, and an empty page marks the end. If
 * a request fails while the list is empty, a fail view with a retry button is shown.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.view.CircleImageView;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.network.TimeFormatter;
import com.telvitec.jinuary.usershop.v1.parser.CommentParser;
import com.telvitec.jinuary.usershop.v1.type.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部评论
 */
public class CommentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private String commentId = "";
    /**
     * The next page to request, counting from 1. Only the callback advances it, after a non-empty
     * result.
     */
    private int page = 1;
    /**
     * The same list object the adapter reads, so changes appear after notifyDataSetChanged.
     */
    private List<CommentInfo> comments;

    private YPullToRefreshListView refreshListView;
    private ListView listView;
    private CommentAdapter adapter;
    /**
     * Visible from startup until the first result, and again while a retry runs.
     */
    private View loadingView;
    private View failNetView3;

    private RequestHandle<?> request;
    private CommentCallback callback;

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("全部评论");

        refreshListView = (YPullToRefreshListView) findViewById(R.id.ptr_lv);
        refreshListView.setAutoLoadmore(true);
        refreshListView.setListener(new YPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page makes the callback clear the list before it adds the fresh
                // first page.
                page = 1;
                reload();
            }

            @Override
            public void onLoadMore() {
                // Load-more requests the stored page, which already points past the last page
                // loaded.
                reload();
            }
        });
        loadingView = findViewById(R.id.fl_loading);
        loadingView.setVisibility(View.VISIBLE);
        failNetView3 = findViewById(R.id.fl_failNet);

        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        // Pulling is allowed only from the top, so further pages come only through onLoadMore.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // comments must already exist here, which onCreate ensures by creating it before
        // initViews; otherwise the adapter would hold null.
        adapter = new CommentAdapter(comments, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void reload() {
        // Cancels the previous request, so a refresh during a load-more replaces that request.
        if (request != null) {
            request.cancel();
        }
        request = appState.getCommentList(callback, commentId, page);
        appState.addToQueue(request);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            commentId = getIntent().getStringExtra("comment_id");
        } else {
            commentId = savedInstanceState.getString("comment_id");
        }

        // A missing id closes the screen before the layout, callback or list are set up.
        if (TextUtils.isEmpty(commentId)) {
            finish();
            return;
        }

        callback = new CommentCallback(new CommentParser(), this);
        comments = new ArrayList<>();
        page = 1;

        setContentView(R.layout.activity_comment);

        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();

        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("comment_id", commentId);
    }

    private class CommentAdapter extends BaseListAdapter<CommentInfo> {
        public CommentAdapter(List<CommentInfo> items, Context context) {
            super(items, context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled. The holder stored as the view's tag avoids
            // repeating findViewById on each bind.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_comment, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
                viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.avatar = (CircleImageView) view.findViewById(R.id.circleImageView);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            CommentInfo comment = list.get(position);
            viewHolder.nameText.setText(comment.user_name);
            viewHolder.contentText.setText(comment.content);
            viewHolder.timeText.setText(TimeFormatter.formatRelativeTime(comment.add_time));
            ImageLoaderUtil.loadImage(null, comment.img, viewHolder.avatar);
            return view;
        }

        private class ViewHolder {
            public TextView nameText;
            public TextView contentText;
            public TextView timeText;
            private CircleImageView avatar;
        }
    }

    private class CommentCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public CommentCallback(ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            super.onResult(response, error);
            loadingView.setVisibility(View.GONE);
            refreshListView.onRefreshComplete();

            if (response != null && response instanceof Group) {
                // Unchecked cast: the instanceof test covers Group, but the element type is not
                // checked at runtime.
                Group<CommentInfo> list = (Group<CommentInfo>)response;
                // Example: the first load with page 1 clears the list, 10 items arrive, and page
                // becomes 2. The next load-more fetches page 2, and if that reply is empty,
                // setNoMoreData is called and page stays 2.
                if (page == 1) {
                    comments.clear();
                }

                if (!list.isEmpty()) {
                    page += 1;
                } else {
                    refreshListView.setNoMoreData(true);
                }

                comments.addAll(list);
                adapter.notifyDataSetChanged();
            }

            // This check runs after merging, so a failure leaves any comments already on screen as
            // they are. Only an empty list switches to the fail view.
            if (error != null && comments.isEmpty()) {
                failNetView3.setVisibility(View.VISIBLE);
                // The retry listener is set again on each such failure, replacing the previous
                // one. Tapping it hides the fail view, shows the loading view and reloads the
                // current page.
                failNetView3.findViewById(R.id.btn_failNet).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        failNetView3.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        reload();
                    }
                });
            }

        }
    }
}
