/*
 * Shows a pull-to-refresh expandable list of group-buy entries under a header that holds an
 * auto-scrolling article ticker and a looping banner pager. onViewCreated builds the views and
 * then starts two independent requests: loadData fetches the grouped list and reloadHeadInfo
 * fetches the header content. Each one cancels its previous request handle before queuing a new
 * one. Two inner callbacks receive the results: one refills the shared groups collection, which
 * the adapter holds by the same reference, and the other rebuilds the banner pages. onCreate must
 * run first, because it creates the collections, callbacks and request manager that initViews and
 * loadData use.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.activity.ArticleActivity;
import com.telvitec.jinuary.usershop.v1.activity.ShopGroupActivity;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;
import com.telvitec.jinuary.usershop.v1.adapter.CircleViewPagerAdapter;
import com.telvitec.jinuary.usershop.v1.network.CountdownHelper;
import com.telvitec.jinuary.usershop.v1.parser.GroupListParser;
import com.telvitec.jinuary.usershop.v1.parser.HotGroupHeadParser;
import com.telvitec.jinuary.usershop.v1.type.BannerInfo;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupListInfo;
import com.telvitec.jinuary.usershop.v1.type.HotGroupHeadInfo;
import com.telvitec.jinuary.usershop.v1.view.AutoHeightViewPager;
import com.telvitec.jinuary.usershop.v1.view.AutoVerticalTextLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is registered as the pull-to-refresh listener and the child-click listener; its
 * onClick handles no view ids.
 */
public class HotGroupFragment2 extends BaseFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

    private View failView;
    private View loadingView5;
    private PullToRefreshExpandableListView refreshView;
    private ExpandableListView listView;
    private ShopApi requestManager;
    private RequestHandle<?> groupRequest;
    private GroupListCallback groupListCallback;
    /**
     * The outer Group holds one entry per section and each inner Group holds that section's child
     * rows. It is cleared and refilled in place, never replaced, so the adapter that took this
     * reference in initViews keeps seeing current data.
     */
    private Group<Group<GroupListInfo>> groups;
    private HotGroupHeadCallback headCallback;
    private RequestHandle<?> headRequest;
    private HotGroupAdapter adapter;
    /**
     * These are the pager pages for the current banner set, and the same list object is reused
     * across loads. It starts empty for the adapter made in initViews and is cleared and refilled
     * by showHeadInfo.
     */
    private List<View> bannerViews;
    private ViewPager bannerPager;
    private AutoVerticalTextLayout verticalTextLayout;
    private LinearLayout pointContainer;
    /**
     * Replaced by a new instance every time banners arrive; reloadHeadInfo stops the current
     * instance's auto-scroll before a new header request.
     */
    private CircleViewPagerAdapter bannerAdapter;
    private View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_group2, container, false);
    }

    @Override
    protected void loadData() {
        // Cancel any outstanding list request before issuing a new one, so a retry or a repeated
        // pull does not queue a second request from this fragment.
        if (null != groupRequest) {
            groupRequest.cancel();
        }
        groupRequest = requestManager.getGroupList(groupListCallback, "1");
        requestManager.addToQueue(groupRequest);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * Every launch from this fragment passes through here, including banner, ticker, child,
     * goods-tile and "more" clicks, so each one gets the same enter animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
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
        // These are created before the view exists, because initViews hands groups and bannerViews
        // to adapters and loadData needs requestManager and groupListCallback.
        groups = new Group<Group<GroupListInfo>>();
        bannerViews = new ArrayList<>();
        // The application's appState serves as the ShopApi that builds the requests and queues
        // them.
        requestManager = ((BaseApplication)getActivity().getApplication()).appState;
        groupListCallback = new GroupListCallback(new GroupListParser(), getActivity());
        headCallback = new HotGroupHeadCallback(new HotGroupHeadParser(), getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before either request, since both callbacks write into views that it
        // looks up.
        initViews(view);
        loadData();
        reloadHeadInfo();
    }

    private void reloadHeadInfo() {
        // Stop the running banner scroll before the pages are replaced, so the old adapter does
        // not keep paging while new data loads.
        if (null != bannerAdapter) {
            bannerAdapter.stopAutoScroll();
        }
        if (null != headRequest) {
            headRequest.cancel();
        }
        headRequest = requestManager.getBanner(headCallback);
        requestManager.addToQueue(headRequest);
    }

    /**
     * Adds one indicator dot of 10 dp square with 5 dp margins on each side, converted to pixels
     * by the density factor. For example, density 3.0 gives a 30 px dot with 15 px margins, so
     * each dot takes 60 px of row width.
     */
    private void addPointDot(LinearLayout pointContainer, float density) {
        ImageView pointView = new ImageView(getActivity());
        pointView.setEnabled(false);
        pointView.setImageResource(R.drawable.imagecircle);
        pointView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (10 * density),
                (int) (10 * density));
        params.leftMargin = (int) (5 * density);
        params.rightMargin = (int) (5 * density);
        pointContainer.addView(pointView, params);
    }

    private void showHeadInfo(HotGroupHeadInfo value) {
        // articles must be non-null here. When it is empty the ticker is left as it was, so
        // articles from an earlier load keep showing.
        if (!value.articles.isEmpty()) {
            verticalTextLayout.setArticles(value.articles);
            verticalTextLayout.startAutoScroll();
        }
        Group<BannerInfo> banners = value.banners;
        if (banners != null && !banners.isEmpty()) {
            // Restore the real height first, because a previous load with no banners may have set
            // it to zero.
            updateBannerHeight(true);
            bannerPager.setVisibility(View.VISIBLE);
            pointContainer.removeAllViews();
            bannerViews.clear();
            // 多张时首尾各多加一页（末张、首张），用于循环滚动
            ImageView iv;
            // One banner gets a single page and no wrap pages. With n > 1 banners there are n + 2
            // pages: for A, B, C the tags are C, A, B, C, A, with three dots.
            if (banners.size() == 1) {
                iv = new ImageView(getActivity());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setTag(banners.get(0));
                bannerViews.add(iv);
                addPointDot(pointContainer, getResources().getDisplayMetrics().density);
            } else {
                iv = new ImageView(getActivity());
                iv.setTag(banners.get(banners.size() - 1));
                bannerViews.add(iv);
                for (BannerInfo banner : banners) {
                    iv = new ImageView(getActivity());
                    iv.setTag(banner);
                    addPointDot(pointContainer, getResources().getDisplayMetrics().density);
                    bannerViews.add(iv);
                }
                iv = new ImageView(getActivity());
                iv.setTag(banners.get(0));
                bannerViews.add(iv);
            }
            // Each page's click reads the BannerInfo from the page's own tag, so one listener body
            // serves every page, including the two wrap copies.
            for (View iv2 : bannerViews) {
                iv = (ImageView) iv2;
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("WebActivity_url", ((BannerInfo)v.getTag()).url);
                        startActivity(intent);
                    }
                });
            }
            bannerAdapter = new CircleViewPagerAdapter(bannerViews, bannerPager, pointContainer,
                    true);
            bannerPager.setAdapter(bannerAdapter);
            // With wrap pages, index 1 is the first real banner, so the pager opens on it rather
            // than on the duplicate of the last banner.
            if (banners.size() == 1) {
                bannerPager.setCurrentItem(0, false);
            } else {
                bannerPager.setCurrentItem(1, false);
            }
        } else {
            // No banners: hide the pager, collapse its height to zero and drop the dots, so the
            // header shows only the ticker area.
            bannerPager.setVisibility(View.GONE);
            updateBannerHeight(false);
            pointContainer.removeAllViews();
        }
    }

    /**
     * Sets the banner height as a fixed fraction of the screen width, or to zero when label is
     * false. For a 1080 px wide screen, 0.4225 × 1080 = 456.3, which truncates to 456 px.
     * requestLayout is needed because changing the params object alone does not re-measure the
     * view.
     */
    private void updateBannerHeight(boolean label) {
        if (label) {
            bannerPager.getLayoutParams().height = (int) (0.42249240121580545 * ScreenUtils.getScreenWidth(getActivity()));
        } else {
            bannerPager.getLayoutParams().height = 0;
        }



        bannerPager.requestLayout();
    }

    private void initViews(View v) {
        refreshView = (PullToRefreshExpandableListView)v.findViewById(R.id.refreshExpandableListView);
        loadingView5 = v.findViewById(R.id.fl_loading);
        // The loading view stays visible until the first list response arrives; GroupListCallback
        // hides it whether the request succeeds or fails.
        loadingView5.setVisibility(View.VISIBLE);
        failView = v.findViewById(R.id.fl_failNet);
        // The header is inflated with no parent because it is attached to the list later, through
        // addHeaderView.
        headerView = View.inflate(getActivity(), R.layout.header_banner, null);
        bannerPager = (AutoHeightViewPager) headerView.findViewById(R.id.vp);
        verticalTextLayout = (AutoVerticalTextLayout) headerView
                .findViewById(R.id.autoVerticalTextLayout);
        verticalTextLayout.setOnItemClick(new AutoVerticalTextLayout.OnItemClickListener() {
            @Override
            public void click(View view, FindArticleInfo articleInfo) {
                if (null != articleInfo) {
                    Intent intent = null;
                    if (TextUtils.isEmpty(articleInfo.url)) {
                        intent = new Intent(getActivity(), ArticleActivity.class);
                        intent.putExtra("article_id", articleInfo.id);
                    } else {
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("WebActivity_url", articleInfo.url);
                    }
                    startActivity(intent);
                }
            }
        });
        pointContainer = (LinearLayout) headerView.findViewById(R.id.ll_point);
        // This first adapter starts with an empty page list. It is the only instance registered as
        // a page-change listener here; the adapters made later in showHeadInfo are only set as the
        // pager adapter.
        bannerAdapter = new CircleViewPagerAdapter(bannerViews, bannerPager, pointContainer, true);
        bannerPager.addOnPageChangeListener(bannerAdapter);
        bannerPager.setAdapter(bannerAdapter);
        listView = refreshView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        refreshView.setOnRefreshListener(this);
        // Only pulling from the top triggers a refresh, which is why onPullUpToRefresh has an
        // empty body.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new HotGroupAdapter(groups, getActivity());
        // The header is added before setAdapter so the list includes it as its first row.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Returning true consumes group clicks, so sections cannot be collapsed. Together
                // with the adapter's notifyDataSetChanged, this keeps every section open.
                return true;
            }
        });
        listView.setOnChildClickListener(this);
        listView.setGroupIndicator(null);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // A pull refreshes both the list and the header. The spinner is finished only by the list
        // callback, so a failed header load does not keep it spinning.
        loadData();
        reloadHeadInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {}

    /**
     * The body is empty and does not call super, so loading depends only on onViewCreated,
     * pull-to-refresh and the retry button.
     */
    @Override
    public void setUserVisibleHint(boolean hidden) {}

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // ExpandableListView reports group and child positions that do not count the header row,
        // so they index groups directly.
        GroupListInfo groupInfo = groups.get(groupPosition).get(childPosition);
        Intent intent = new Intent(getActivity(), ShopGroupActivity.class);
        // Passes the same two extras as ShopGroupClickListener, so tapping a whole row and tapping
        // a goods tile open the same screen for a section entry.
        intent.putExtra(ShopGroupActivity.SHOP_INFO_EXTRA, groupInfo.tg_id);
        intent.putExtra(ShopGroupActivity.SHOP_TITLE_EXTRA, groupInfo.title);
        startActivity(intent);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Unlike the list callback, this one does not call super.onResult and shows nothing on
     * failure, so on error or an unexpected type the header keeps its previous content.
     */
    private class HotGroupHeadCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public HotGroupHeadCallback(ResponseParser<? extends ResponseObject> parser, Context c) {
            super(parser, c);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo error) {
            // The getActivity() check keeps a response that arrives after the fragment is detached
            // from touching views or resources.
            if (null != getActivity() && null != result && result instanceof HotGroupHeadInfo) {
                HotGroupHeadInfo value = (HotGroupHeadInfo) result;
                showHeadInfo(value);
            }
        }
    }

    private class GroupListCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
        public GroupListCallback(ResponseParser<? extends ResponseObject> parser, Context c) {
            super(parser, c);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo error) {
            // The loading view is hidden and the refresh is completed first, on success and on
            // error alike, so the spinner never stays on.
            super.onResult(result, error);
            loadingView5.setVisibility(View.GONE);
            refreshView.onRefreshComplete();
            if (null != result && result instanceof Group) {
                @SuppressWarnings("unchecked")
                Group<Group<GroupListInfo>> value = (Group<Group<GroupListInfo>>) result;
                // Clearing and adding keeps the same groups object that HotGroupAdapter holds. The
                // adapter's overridden notifyDataSetChanged then expands every section again.
                groups.clear();
                groups.addAll(value);
                adapter.notifyDataSetChanged();
            }
            // The failure view appears only when an error came back and there is nothing to show.
            // If an earlier load filled the list, an error leaves the old rows visible.
            if (null != error && groups.isEmpty()) {
                failView.setVisibility(View.VISIBLE);
                // The retry listener is set again on every failure. A retry reloads only the list,
                // not the header.
                failView.findViewById(R.id.btn_failNet).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        failView.setVisibility(View.GONE);
                        loadingView5.setVisibility(View.VISIBLE);
                        loadData();
                    }
                });
            }
        }
    }

    /**
     * The adapter reads the outer fragment's groups through its own reference to the same object.
     * Its child views are built either as a goods strip or as a single entry, depending on whether
     * the entry carries goods.
     */
    private class HotGroupAdapter extends BaseExpandableListAdapter {
        private Group<Group<GroupListInfo>> groups;
        private int smallPadding;
        private int mediumPadding;
        private Context context;
        private int goodsItemWidth;

        public HotGroupAdapter(Group<Group<GroupListInfo>> groups, Context c) {
            this.groups = groups;
            this.context = c;
            smallPadding = c.getResources().getDimensionPixelOffset(R.dimen.pad_10);
            mediumPadding = c.getResources().getDimensionPixelOffset(R.dimen.pad_15);
            // Each goods tile is two fifths of the screen width, with the division done first in
            // integers. For example, 1081 px becomes 1081/5 = 216, then 216 × 2 = 432 px.
            goodsItemWidth = (c.getResources().getDisplayMetrics().widthPixels / 5) * 2;
        }

        /**
         * tmp is 0 to 7, and tmp % 4 picks the background: 0 royal, 1 blue, 2 green, 3 red, each
         * with equal chance. A new value is drawn on every bind, so a tag's colour can change when
         * its row is rebound.
         */
        private int randomTagBackground() {
            int tmp = (int) (Math.random() * 8);
            int resId = R.drawable.hotgroup_tag_bg_royal;
            resId = tmp % 4 == 1 ? R.drawable.hotgroup_tag_bg_blue : resId;
            resId = tmp % 4 == 2 ? R.drawable.hotgroup_tag_bg_green : resId;
            resId = tmp % 4 == 3 ? R.drawable.hotgroup_tag_bg_red : resId;
            return resId;
        }

        /**
         * The caller has already checked that info.goods is non-null and non-empty. The row is
         * rebuilt from scratch each time.
         */
        private void fillGoodsRow(LinearLayout gridContainer, GroupListInfo info) {
            gridContainer.removeAllViews();
            List<GroupGoodsInfo> list = info.goods;
            int goodsNum = info.goodsNum;
            // i is declared outside the loop header, and the loop ends when it reaches the list
            // size.
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                final GroupGoodsInfo goodsInfo = list.get(i);
                View contentView = View.inflate(context, R.layout.hot_group_zzt_goods, null);
                final RoundedImageView picture = (RoundedImageView) contentView.findViewById(R.id.roundImageView);
                ImageOptions.imageLoader.displayImage(
                        goodsInfo.b_pic,
                        picture,
                        ImageOptions.exactOptions,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (null != loadedImage) {
                                    // 只显示图片的右半部分
                                    Bitmap half = Bitmap.createBitmap(loadedImage,
                                            loadedImage.getWidth() / 2, 0,
                                            loadedImage.getWidth() / 2, loadedImage.getHeight());
                                    picture.setImageBitmap(half);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });

                TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
                titleView.setText(goodsInfo.title);
                contentView.setOnClickListener(new ShopGroupClickListener(info.tg_id, info.title));
                // A height of -1 is MATCH_PARENT, so every tile fills the row height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(goodsItemWidth, -1);
                // Only tiles after the first get a left gap. With three goods the margins are 0,
                // s, s, and then s for the "more" tile, making four children in total.
                if (i != 0) {
                    params.leftMargin = smallPadding;
                }
                gridContainer.addView(contentView, params);
            }
            TextView moreTv = new TextView(context);
            moreTv.setBackgroundResource(R.drawable.shape_f6_corner);
            moreTv.setTextColor(context.getResources().getColor(R.color.text_aaaaaa));
            moreTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.textdp_size_large));
            moreTv.setGravity(Gravity.CENTER);
            // The "more" tile shows goodsNum, the count given by the server, not the number of
            // tiles drawn.
            moreTv.setText("查看更多\n" + goodsNum + "个>>");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(goodsItemWidth, -1);
            params.leftMargin = smallPadding;
            moreTv.setOnClickListener(new ShopGroupClickListener(info.tg_id, info.title));
            gridContainer.addView(moreTv, params);
        }

        /**
         * Captures the section's tg_id and title at bind time, so a tile opens the right section
         * even after its row is recycled.
         */
        private class ShopGroupClickListener implements View.OnClickListener {
            String tgId;
            String title;

            public ShopGroupClickListener(String tg_id, String title) {
                tgId = tg_id;
                this.title = title;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopGroupActivity.class);
                intent.putExtra(ShopGroupActivity.SHOP_INFO_EXTRA, tgId);
                intent.putExtra(ShopGroupActivity.SHOP_TITLE_EXTRA, title);
                startActivity(intent);
            }
        }

        private boolean bindGoodsSection(GroupListInfo info, ChildViewHolder holder) {
            boolean label = false;
            // The first three children of the item layout are its fixed content. Anything after
            // index 3 is a goods section added by an earlier bind of this recycled view, so it is
            // removed before binding again.
            if (holder.container.getChildCount() > 3) {
                holder.container.removeViews(3, holder.container.getChildCount() - 3);
            }
            if (null != info.goods && !info.goods.isEmpty()) {
                View goodsSection = View.inflate(context, R.layout.hot_group_zzt, null);
                LinearLayout gridContainer = (LinearLayout) goodsSection
                        .findViewById(R.id.ll_goods);
                fillGoodsRow(gridContainer, info);
                TextView infoTv = (TextView) goodsSection.findViewById(R.id.tv_info);
                infoTv.setText(info.info);
                holder.container
                        .addView(goodsSection, new LinearLayout.LayoutParams(-1, -2));
                // Zero padding lets the goods section span the full row. getChildView sets padding
                // again for entries without goods.
                holder.container.setPadding(0, 0, 0, 0);
                label = true;
            }
            // true means a goods section was added; getChildView then skips binding the countdown,
            // title, address, picture and tailor badge.
            return label;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null and id 0 because child and group data are read from groups directly by
            // position. hasStableIds returning false matches these non-unique ids.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        private class ChildViewHolder {
            RoundedImageView picture;
            TextView titleView;
            TextView addressView;
            TextView timeView;
            TextView tailorView;
            ViewGroup container;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (null == convertView) {
                holder = new ChildViewHolder();
                // The inflated root is also kept as the container, so bindGoodsSection adds and
                // removes views on the row itself.
                View v = LayoutInflater.from(context).inflate(R.layout.item_hot_group, parent,
                        false);
                holder.addressView = (TextView) v.findViewById(R.id.tv_address);
                holder.timeView = (TextView) v.findViewById(R.id.tv_time);
                holder.titleView = (TextView) v.findViewById(R.id.tv_title);
                holder.tailorView = (TextView) v.findViewById(R.id.tv_tailor);
                holder.picture = (RoundedImageView) v.findViewById(R.id.roundImageView);
                holder.container = (ViewGroup) v;
                convertView = v;
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // The cast is redundant, since the inner Group is already typed as GroupListInfo.
            GroupListInfo info = (GroupListInfo) groups.get(groupPosition).get(childPosition);
            boolean goodsSection = bindGoodsSection(info, holder);
            if (!goodsSection) {
                // Removes the Runnable stored as timeView's tag before starting a new countdown,
                // so a recycled view does not keep ticking for the entry it showed before.
                // getHandler is null while the view is detached, so the removal is skipped then.
                if (null != holder.timeView.getHandler()) {
                    holder.timeView.getHandler().removeCallbacks(
                            (Runnable) holder.timeView.getTag());
                }
                CountdownHelper.startCountdown(holder.timeView, info.end_time);
                holder.titleView.setText(info.title);
                holder.addressView.setText(info.origin);
                ImageLoaderUtil.loadImage(null, info.b_pic, holder.picture);
                holder.picture.setEnabled(false);
                // isTailorGroup must be non-null. "0" hides the badge; any other value shows the
                // group-size threshold, for example 5 gives "5人\n成团".
                if (info.isTailorGroup.equals("0")) {
                    holder.tailorView.setVisibility(View.GONE);
                } else {
                    holder.tailorView.setVisibility(View.VISIBLE);
                    holder.tailorView.setText(info.tailorGroupNum + "人\n成团");
                }
                // Only the last row of a section gets bottom padding. In a three-entry section,
                // childPosition 2 gives 2 + 1 == 3, so full padding applies.
                if (childPosition + 1 == groups.get(groupPosition).size()) {
                    holder.container.setPadding(mediumPadding, smallPadding, mediumPadding, smallPadding);
                } else {
                    holder.container.setPadding(mediumPadding, smallPadding, mediumPadding, 0);
                }

            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        private class GroupViewHolder {
            TextView nameView;
            TextView tagView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            GroupViewHolder holder;
            if (null == convertView) {
                holder = new GroupViewHolder();
                View v = LayoutInflater.from(context).inflate(R.layout.grouper_hotgroup, parent,
                        false);
                holder.nameView = (TextView) v.findViewById(R.id.tv_name);
                holder.tagView = (TextView) v.findViewById(R.id.tv_tag);
                convertView = v;
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The section title comes from the inner Group's type, and the tag comes from that
            // section's first entry.
            String name = groups.get(groupPosition).getType();
            holder.nameView.setText(name);
            // For an empty section the tag view's visibility is not touched, so a recycled header
            // keeps whatever state it had before.
            if (!groups.get(groupPosition).isEmpty()) {
                String tag = groups.get(groupPosition).get(0).tag;
                if (!TextUtils.isEmpty(tag)) {
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setText(tag);
                    holder.tagView.setBackgroundResource(randomTagBackground());
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or the list would not deliver onChildClick for rows
            // without goods.
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // 所有分组始终展开
            for (int i = 0, size = getGroupCount(); i < size; i++) {
                listView.expandGroup(i);
            }
        }
    }
}
