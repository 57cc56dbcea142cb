/*
 * Shows the discovery section as a native, paged article list fetched from the shop API, with
 * pull-to-refresh and automatic load-more. onCreate gets the API object and builds the response
 * callback. onViewCreated creates an empty list, wires the views and asks for the first page.
 * loadData sends one request for the current page number, and ArticleResponseCallback merges the
 * result into articles, moves page forward and handles the end of the data and failures. Tapping
 * an article opens either a native article screen or a web page, and each activity started here
 * slides in with the same animation.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.activity.ArticleActivity;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;
import com.telvitec.jinuary.usershop.v1.parser.RequestManager;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindNativeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ShopApi appConfig;
    private YPullToRefreshListView refreshListView;
    private List<FindArticleInfo> articles;
    private ListView listView;
    /**
     * The request in flight, kept so that the next loadData can cancel it before sending a new
     * one.
     */
    private RequestHandle<?> request;
    private View loadingView3;
    private View failNetView4;
    private FindArticleAdapter adapter;
    /**
     * Next page to request, starting at 1. It advances only when a page comes back non-empty, and
     * pull-to-refresh and view creation reset it to 1.
     */
    private int page = 1;
    /**
     * One callback instance serves every request, so it reads page and articles when each response
     * arrives.
     */
    private ArticleResponseCallback responseCallback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_native, container, false);
    }

    private void initViews(View view) {
        //头部
        view.findViewById(R.id.ib_back).setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText("发现");

        //listview
        refreshListView = (YPullToRefreshListView) view.findViewById(R.id.ptr_lv);
        refreshListView.setAutoLoadmore(true);
        refreshListView.setListener(new YPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the callback clear the old list when the first page
                // returns.
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps page as it is, because the callback already moved it past the
                // last non-empty page.
                loadData();
            }
        });

        loadingView3 = view.findViewById(R.id.fl_loading);
        // Stays visible until the first response of any kind, which hides it in the callback.
        loadingView3.setVisibility(View.VISIBLE);
        failNetView4 = view.findViewById(R.id.fl_failNet);

        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        // The list pulls only from the top. Loading more at the bottom comes from setAutoLoadmore.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // articles must already exist here. onViewCreated creates it before calling initViews.
        adapter = new FindArticleAdapter(articles, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.line_ec)));//分割线颜色
        listView.setDividerHeight(1);//分割线高度
    }

    @Override
    protected void loadData() {
        // For example, pulling to refresh while a load-more is pending replaces the load-more with
        // the refresh request.
        if (request != null) {
            //保证只有一个活动的Request
            request.cancel();
        }
        // page is read at call time, so the request is for whatever page the last response left.
        request = appConfig.getFindArticleList(responseCallback, page);
        appConfig.addToQueue(request);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Exit animation 0 means the screen being left gets no animation.
        getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the Application being a BaseApplication. The activity is attached by
        // onCreate, so getActivity is available here.
        appConfig = ((BaseApplication) getActivity().getApplication()).appState;
        responseCallback = new ArticleResponseCallback(new RequestManager(), getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new list each time the view is created, so a recreated view starts empty at page 1.
        articles = new ArrayList<>();
        page = 1;
        initViews(view);
        adjustTitleHeight(view.findViewById(R.id.ll_title));
        loadData();
    }

    @Override
    protected void adjustTitleHeight(View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            int titleHeight = (int) (BaseApplication.statusBarHeight + getResources().getDimension(R.dimen.title_height));
            view.getLayoutParams().height = titleHeight;
            view.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FindArticleInfo info = (FindArticleInfo) parent.getItemAtPosition(position);
        if (info != null) {
            Intent intent;
            // An article without a url opens natively by its id. Any article with a url opens as a
            // web page.
            if (TextUtils.isEmpty(info.url)) {
                intent = new Intent(getActivity(), ArticleActivity.class);
                intent.putExtra("article_id", info.id);
            } else {
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("WebActivity_url", info.url);
            }
            startActivity(intent);
        }
    }

    private class FindArticleAdapter extends BaseListAdapter<FindArticleInfo> {

        private SimpleDateFormat dateFormat;
        private SimpleDateFormat shortDateFormat;

        @SuppressLint("SimpleDateFormat")
        public FindArticleAdapter(List<FindArticleInfo> items, Context context) {
            super(items, context);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            shortDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder holder;
            // Builds a view holder only for a new row. Recycled rows reuse the holder stored in
            // their tag, which saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_find_list, parent, false);
                holder = new ArticleViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
                holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(holder);
            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }
            FindArticleInfo article = list.get(position);
            try {
                // A full "yyyy-MM-dd HH:mm:ss" timestamp is shortened to month, day, hour and
                // minute. Text that does not parse is shown as it came.
                Date date = dateFormat.parse(article.add_time);
                holder.timeText.setText(shortDateFormat.format(date));
            } catch (ParseException e) {
                holder.timeText.setText(article.add_time);
            }
            holder.tagText.setText(article.tag);
            holder.titleText.setText(article.title);
            holder.infoText.setText(article.content);
            ImageLoaderUtil.loadImage(null, article.img, holder.photoView);
            return convertView;
        }

        private class ArticleViewHolder {
            public TextView titleText;
            public TextView infoText;
            public TextView timeText;
            public TextView tagText;
            private ImageView photoView;
        }
    }

    private class ArticleResponseCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public ArticleResponseCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject data, ErrorInfo error) {
            super.onResult(data, error);
            loadingView3.setVisibility(View.GONE);
            // Loading and refresh indicators end on every response, whether it succeeded or
            // failed.
            refreshListView.onRefreshComplete();
            // Only a Group response changes the list. Any other result leaves the list as it is.
            if (data != null && data instanceof Group<?>) {
                Group<FindArticleInfo> result = (Group<FindArticleInfo>) data;
                // Trace: page 1 returns 10 items, so the list is cleared and filled and page
                // becomes 2. Load-more then asks for page 2. If that comes back empty,
                // no-more-data is set and page stays at 2.
                if (page == 1) {
                    articles.clear();
                }
                if (!result.isEmpty()) {
                    page++;
                } else {
                    refreshListView.setNoMoreData(true);
                }
                articles.addAll(result);
                adapter.notifyDataSetChanged();
            }
            // When items are already listed, an error leaves them in place and shows no failure
            // view.
            if (error != null && articles.isEmpty()) {
                /**
                 * 网络请求异常，如果原来是一张干净的列表，则显示无网络视图。
                 */
                failNetView4.setVisibility(View.VISIBLE);
                failNetView4.findViewById(R.id.btn_failNet).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failNetView4.setVisibility(View.GONE);
                        // Retry shows the loading view again and asks for the same page number.
                        loadingView3.setVisibility(View.VISIBLE);
                        loadData();
                    }
                });
            }
        }
    }
}
