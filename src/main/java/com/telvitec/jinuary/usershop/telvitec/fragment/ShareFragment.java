/*
 * Builds the shared-goods home screen and fills it from one home-page request. When the view is
 * created, the fragment wires the title bar, pull-to-refresh, the banner pager and the click
 * targets, then starts the request. HomePageCallback stores the response in homePage and rebuilds
 * the share-card notice, a row of brand cells and a two-column goods grid. A brand choice is kept
 * only as the visibility of each cell's check indicator in brandViews, whose indexes match
 * homePage.brand. The share button reads that choice, and both the first load and pull-down go
 * through loadHomePage.
 */
package com.telvitec.jinuary.usershop.telvitec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.activity.GoodsInfoActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.PublishGoodsActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.ShareBrandActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.ShareReciveActivity;
import com.telvitec.jinuary.usershop.telvitec.type.BrandInfo;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;
import com.telvitec.jinuary.usershop.telvitec.type.HomePage;
import com.telvitec.jinuary.usershop.v1.activity.ArticleActivity;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;
import com.telvitec.jinuary.usershop.v1.adapter.CircleViewPagerAdapter;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.type.BannerInfo;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;
import com.telvitec.jinuary.usershop.v1.view.AutoHeightViewPager;
import com.telvitec.jinuary.usershop.v1.view.AutoVerticalTextLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 共享首页
 */
public class ShareFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ViewPager bannerPager;
    private AutoVerticalTextLayout toutiaoLayout;
    private LinearLayout pointLayout;
    /**
     * Page views handed to CircleViewPagerAdapter; showBanners clears and refills this same list
     * before it builds a new adapter.
     */
    private List<View> bannerViews = new ArrayList<>();
    private CircleViewPagerAdapter bannerAdapter;
    private LinearLayout goodsLayout;
    private PullToRefreshScrollView refreshScrollView;
    private LinearLayout brandLayout;
    private TextView receiveShareText;
    /**
     * Holds one check indicator per brand cell, in the same order as homePage.brand, so index i
     * here always refers to brand i of the last response.
     */
    private List<View> brandViews = new ArrayList<>();
    /**
     * Handle of the latest home-page request, kept so that a new load can cancel the one still
     * pending.
     */
    private RequestHandle<?> request;
    /**
     * Last successful response; the share button reads its brand list, so it stays null until the
     * first result arrives.
     */
    private HomePage homePage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_home, container, false);
    }


    @Override
    protected void loadData() {
        // Every load, whether the first one or a pull-down refresh, goes through the same single
        // request.
        loadHomePage();
    }


    /**
     * 加载首页数据
     */
    private void loadHomePage() {
        // Cancelling the earlier request stops two overlapping responses from rebuilding the
        // layouts one after the other when the user pulls to refresh twice quickly.
        if (request != null) {
            request.cancel();
        }
        // The TypeToken passes the runtime type HomePage to the handler, so the parsed response
        // can be the HomePage instance that onResult checks for.
        request = appState.getHomePage(new HomePageCallback(getActivity(), new TypeToken<HomePage>() {}.getType()));
        appState.addToQueue(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before loadData, because the callback uses refreshScrollView,
        // receiveShareText and the brand and goods layouts that it looks up.
        initViews(view);
        adjustTitleHeight(view.findViewById(R.id.ll_title));
        // Shows the loading layer that initViews assigned to contentView;
        // HomePageCallback.onResult hides it again.
        contentView.setVisibility(View.VISIBLE);
        loadData();
    }

    private void initViews(View view) {
        view.findViewById(R.id.ib_back).setVisibility(View.GONE);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText("首页");
        // contentView is the loading overlay here, not the page content, and it is hidden once a
        // result comes back.
        contentView = view.findViewById(R.id.fl_loading);
        contentView.setVisibility(View.VISIBLE);
        failNetView = view.findViewById(R.id.fl_failNet);
        goodsLayout = (LinearLayout) view.findViewById(R.id.ll_goods);
        brandLayout = (LinearLayout) view.findViewById(R.id.ll_brand);
        //分享选中的品牌
        view.findViewById(R.id.ll_share).setOnClickListener(this);
        initBanner(view);
        refreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.ptr_sv);
        // Only pulling down from the top is enabled, so onPullUpToRefresh below is never
        // triggered.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        // A refresh reloads the whole page; onRefreshComplete is called in the
                        // callback, whether the request succeeded or failed.
                        loadData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
        TextView moreText = (TextView) view.findViewById(R.id.tv_more);
        // Turns the title bar's spare text view into a help link, which is handled by this
        // fragment's onClick.
        moreText.setText("帮助");
        moreText.setVisibility(View.VISIBLE);
        moreText.setOnClickListener(this);
    }

    /**
     * 初始化轮播图
     */
    private void initBanner(View view) {
        bannerPager = (AutoHeightViewPager) view.findViewById(R.id.vp);
        toutiaoLayout = (AutoVerticalTextLayout) view.findViewById(R.id.autoVerticalTextLayout);
        toutiaoLayout.setOnItemClick(new AutoVerticalTextLayout.OnItemClickListener() {
            @Override
            public void click(View view, FindArticleInfo info) {
                // An item with no url opens the in-app article screen by its id; an item with a
                // url opens it in the web screen instead.
                if (info != null) {
                    Intent intent = null;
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
        });
        pointLayout = (LinearLayout) view.findViewById(R.id.ll_point);
        // The adapter gets the shared bannerViews list and the dot container, and it is registered
        // both as page listener and as adapter of the pager.
        bannerAdapter = new CircleViewPagerAdapter(bannerViews, bannerPager, pointLayout, true);
        bannerPager.addOnPageChangeListener(bannerAdapter);
        bannerPager.setAdapter(bannerAdapter);

        // Hidden or labeled later by HomePageCallback, depending on share_count.
        receiveShareText = (TextView) view.findViewById(R.id.tv_receive_share);
        receiveShareText.setOnClickListener(this);
    }


    /**
     * 显示广告位轮播图
     *
     * @param list 数据
     */
    private void showBanners(List<BannerInfo> list, List<HomePage.Toutiao> toutiaoList) {
        // 轮播图和头条暂不显示，始终隐藏轮播图
        list = null;
        toutiaoList = null;
        // Headlines are converted into FindArticleInfo items carrying only a title and url, so
        // their click handler opens web links only.
        List<FindArticleInfo> articles = new ArrayList<>();
        if (toutiaoList != null && !toutiaoList.isEmpty()) {
            for (HomePage.Toutiao toutiao : toutiaoList) {
                FindArticleInfo info = new FindArticleInfo();
                info.title = toutiao.content;
                info.url = toutiao.url;
                articles.add(info);
            }

            toutiaoLayout.setArticles(articles);
            toutiaoLayout.startAutoScroll();
            toutiaoLayout.setOnItemClick(new AutoVerticalTextLayout.OnItemClickListener() {
                @Override
                public void click(View view, FindArticleInfo info) {
                    if (!TextUtils.isEmpty(info.url)) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("WebActivity_url", info.url);
                        startActivity(intent);
                    }
                }
            });
        }
        if (list != null && !list.isEmpty()) {
            updateBannerHeight(true);
            bannerPager.setVisibility(View.VISIBLE);

            pointLayout.removeAllViews();
            bannerViews.clear();
            ImageView imageView;
            if (list.size() == 1) {
                imageView = new ImageView(getActivity());
                imageView.setTag(list.get(0));
                bannerViews.add(imageView);

                addIndicatorDot(pointLayout, getResources().getDisplayMetrics().density);
            } else {
                imageView = new ImageView(getActivity());
                imageView.setTag(list.get(list.size() - 1));
                bannerViews.add(imageView);
                for (BannerInfo info : list) {
                    imageView = new ImageView(getActivity());
                    imageView.setTag(info);
                    addIndicatorDot(pointLayout, getResources().getDisplayMetrics().density);
                    bannerViews.add(imageView);
                }

                imageView = new ImageView(getActivity());
                imageView.setTag(list.get(0));
                bannerViews.add(imageView);
            }
            for (View view : bannerViews) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("WebActivity_url", ((BannerInfo)v.getTag()).url);
                        startActivity(intent);
                    }
                });
            }
            bannerAdapter = new CircleViewPagerAdapter(bannerViews, bannerPager, pointLayout, true);
            bannerPager.setAdapter(bannerAdapter);
            if (list.size() == 1) {
                bannerPager.setCurrentItem(0, false);
            } else {
                bannerPager.setCurrentItem(1, false);
            }
        } else {
            // With no banners the pager is hidden, its height is set to zero and the dots are
            // removed, so no blank strip is left above the content.
            bannerPager.setVisibility(View.GONE);
            updateBannerHeight(false);

            pointLayout.removeAllViews();
        }
    }

    /**
     * 设置轮播图高度
     * 有轮播图时按屏幕宽度的比例计算高度，否则高度为0
     */
    private void updateBannerHeight(boolean hasBanner) {
        if (hasBanner) {
            // The height is 0.392 of the screen width; on a 1080 px wide screen that is (int)
            // 423.36 = 423 px.
            bannerPager.getLayoutParams().height =
                    (int)(0.392 * ScreenUtils.getScreenWidth(getActivity()));
        } else {
            bannerPager.getLayoutParams().height = 0;
        }
        // Changing the layout params alone does not resize the view; requestLayout makes the new
        // height take effect.
        bannerPager.requestLayout();
    }

    /**
     * Adds one 10 dp square indicator dot with 5 dp side margins; with density 3.0 that is a 30 px
     * dot and 15 px margins.
     */
    private void addIndicatorDot(LinearLayout pointLayout, float density) {
        ImageView imageView = new ImageView(getActivity());
        // Dots start disabled, so the drawable's disabled state is shown until the adapter marks
        // the current page.
        imageView.setEnabled(false);
        imageView.setImageResource(R.drawable.imagecircle);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(density * 10),
                (int)(density * 10));   //指示点宽高
        params.leftMargin = (int)(density * 5);  //左边距
        params.rightMargin = (int)(density * 5); //右边距
        pointLayout.addView(imageView, params);
    }

    /**
     * 添加热门品牌
     *
     * @param brandlayout        容器
     * @param brandInfos 数据
     */
    private void addBrandViews(final LinearLayout brandlayout, List<BrandInfo> brandInfos) {
        // Each brand cell is about 12/30 of the screen wide, which shows two cells and part of a
        // third, hinting that the row scrolls.
        final int leftMargin = getActivity().getResources().getDimensionPixelOffset(R.dimen.pad_10);
        int scrrenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // The division is done first and is integer, so 1080 px gives 36 * 12 = 432 px, and the
        // height is (432 / 125) * 80 = 276.48, cast to 276 px.
        int bw = (scrrenWidth / 30) * 12;
        int bh = (int) (((double) bw / 125) * 80);// 125x80的图片比例
        // Both the views and the index-aligned indicator list are cleared, so a refresh never
        // leaves stale indexes that the share button could read.
        brandlayout.removeAllViews();
        brandViews.clear();
        // A null brandInfos adds no brand views, only the trailing cell.
        for (int i = 0, size = brandInfos == null ? 0 : brandInfos.size(); i < size; i++) {
            BrandInfo info = brandInfos.get(i);

            View v = View.inflate(getActivity(), R.layout.hot_group_zzt_goods, null);
            // The tag stores the cell's index, which the click handler uses to find the matching
            // indicator in brandViews.
            v.setTag(i);
            RoundedImageView image = (RoundedImageView) v.findViewById(R.id.roundImageView);
            ImageOptions.imageLoader.displayImage(info.b_pic, image, ImageOptions.rgbOptions);
            //选中的View指示
            View selectImageView = v.findViewById(R.id.checkbox);
            brandViews.add(selectImageView);
            TextView nameText = (TextView) v.findViewById(R.id.tv_title);
            nameText.setText(info.brand_name);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the tapped cell's indicator and hides every other one, so at most one
                    // brand counts as chosen after any tap.
                    int tag = (int)v.getTag();
                    for (int i = 0; i < brandViews.size(); i++) {
                        if (i == tag) {
                            brandViews.get(tag).setVisibility(View.VISIBLE);
                        } else {
                            brandViews.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    bw,
                    bh);
            params.leftMargin = leftMargin;
            brandlayout.addView(v, params);
        }

        // A trailing "查看全部>>" cell, as wide as a brand cell and as tall as the row, opens the full
        // brand list.
        TextView tv_more = new TextView(getActivity());
        tv_more.setBackgroundResource(R.drawable.shape_f6_corner);
        tv_more.setTextColor(getActivity().getResources().getColor(R.color.text_aaaaaa));
        tv_more.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.textdp_size_large));
        tv_more.setGravity(Gravity.CENTER);
        tv_more.setText("查看全部>>");
        // This later size call is the one that applies, so the text is shown at the medium
        // dimension.
        tv_more.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.textdp_size_medium));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bw,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = leftMargin;
        params.rightMargin = leftMargin;
        tv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareBrandActivity.class);
                startActivity(intent);
            }
        });
        brandlayout.addView(tv_more, params);
    }

    /**
     * Shared by both halves of every goods row; the GoodsInfo set as the tag decides which item
     * opens, and views with no tag do nothing.
     */
    private View.OnClickListener goodsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GoodsInfo info = (GoodsInfo)v.getTag();
            if (info != null) {
                Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
                // The id is sent as a String by concatenating ydsp_id onto an empty string.
                intent.putExtra("id", "" + info.ydsp_id);
                startActivity(intent);
            }
        }
    };

    /**
     * 添加可共享的商品
     */
    private void addGoodsViews(List<GoodsInfo> goodsInfos) {
        // Rows are always rebuilt from scratch; a null list leaves the grid empty.
        goodsLayout.removeAllViews();
        if (goodsInfos != null) {
            final int leftMargin = getActivity().getResources().getDimensionPixelOffset(R.dimen.pad_10);
            int scrrenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            // Two items per row with three margins across; with a 30 px margin on a 1080 px screen
            // each image is (1080 - 90) / 2 = 495 px wide and (int) 316.8 = 316 px high.
            int bw = (scrrenWidth - leftMargin * 3) / 2;// 每行两个商品
            int bh = (int) (((double) bw / 125) * 80);// 125x80的图片比例
            for (int i = 0, size = goodsInfos.size(); i < size; i++) {
                // Only even indexes start a row; each row holds item i on the left and item i + 1
                // on the right.
                if (i % 2 == 0) {
                    GoodsInfo info = goodsInfos.get(i);
                    View view = View.inflate(getActivity(),R.layout.item_goods_homepage, null);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll);
                    layout.setTag(info);
                    layout.setOnClickListener(goodsClickListener);
                    //设置宽高
                    RoundedImageView imageView = (RoundedImageView) view
                            .findViewById(R.id.roundImageView);
                    imageView.getLayoutParams().width = bw;
                    imageView.getLayoutParams().height = bh;
                    imageView.requestLayout();
                    ImageOptions.imageLoader.displayImage(info.b_pic, imageView,
                            ImageOptions.rgbOptions);
                    TextView nameText = (TextView) view.findViewById(R.id.tv_name);
                    nameText.setText(info.title);
                    TextView priceText = (TextView) view.findViewById(R.id.tv_price);
                    String price = "￥" + info.price;
                    SpannableString msp = new SpannableString(price);
                    // Shrinks just the first character, the currency sign, to 70 percent of the
                    // price text size.
                    msp.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceText.setText(msp);
                    TextView tv_zhekou = (TextView) view.findViewById(R.id.tv_zhekou);
                    /** 算商品折扣 **/
                    double zhekou = 0;
                    try {
                        double price2 = Double.parseDouble(info.price);
                        double tuankoujia = Double.parseDouble(info.yuanjia);
                        if (tuankoujia > 0 && tuankoujia > price2) {
                            // The discount is shown in tenths of the original price; a price of 80
                            // against an original of 100 gives 8.0, shown as "8.0折".
                            zhekou = (price2 / tuankoujia) * 10;
                            // Values that would round to "0.0" are dropped, so an item that is
                            // nearly free shows no discount.
                            if (zhekou < 0.1) {
                                zhekou = 0;
                            }
                        }
                    } catch (Exception e) {
                        zhekou = 0;
                    }
                    if (zhekou > 0) {
                        tv_zhekou.setText(String.format("%.1f", zhekou) + "折");
                    } else {
                        // A single space is used instead of empty text, which keeps the view's
                        // line height so that the cards stay aligned.
                        tv_zhekou.setText(" ");
                    }

                    // With an odd count the last row only fills its left half; the right half
                    // stays as the layout inflated it, with no tag or click listener.
                    if ((i + 1) < size) {
                        GoodsInfo info2 = goodsInfos.get(i + 1);
                        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.ll2);
                        layout2.setTag(info2);
                        layout2.setOnClickListener(goodsClickListener);
                        /**设置宽高**/
                        RoundedImageView imageView2 = (RoundedImageView) view
                                .findViewById(R.id.roundImageView2);
                        imageView2.getLayoutParams().width = bw;
                        imageView2.getLayoutParams().height = bh;
                        imageView2.requestLayout();
                        ImageOptions.imageLoader.displayImage(info2.b_pic, imageView2,
                                ImageOptions.rgbOptions);
                        TextView nameText2 = (TextView) view.findViewById(R.id.tv_name2);
                        nameText2.setText(info2.title);
                        TextView priceText2 = (TextView) view.findViewById(R.id.tv_price2);
                        String price2 = "￥" + info2.price;
                        SpannableString msp2 = new SpannableString(price2);
                        msp2.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        priceText2.setText(msp2);
                        TextView tv_zhekou2 = (TextView) view
                                .findViewById(R.id.tv_zhekou2);
                        /** 算商品折扣 **/
                        double zhekou2 = 0;
                        try {
                            double price3 = Double.parseDouble(info2.price);
                            double tuankoujia2 = Double.parseDouble(info2.yuanjia);
                            if (tuankoujia2 > 0 && tuankoujia2 > price3) {
                                zhekou2 = (price3 / tuankoujia2) * 10;
                                if (zhekou2 < 0.1) {
                                    zhekou2 = 0;
                                }
                            }
                        } catch (Exception e) {
                            zhekou2 = 0;
                        }
                        if (zhekou2 > 0) {
                            tv_zhekou2.setText(String.format("%.1f",
                                    zhekou2) + "折");
                        } else {
                            tv_zhekou2.setText(" ");
                        }
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    goodsLayout.addView(view, params);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.fl_share:
                break;
            case R.id.ll_share:
                if (LoginHelper.isLoggedIn(getActivity())) {
                    // The share button needs a login and a loaded brand list; when the user is not
                    // logged in the case breaks with no intent, so nothing happens.
                    if (brandViews != null && homePage != null && homePage.brand != null) {
                        for (int i = 0; i < brandViews.size(); i++) {
                            // The first brand whose indicator is visible is chosen; because
                            // brandViews and homePage.brand share indexes, i picks the matching
                            // brand id and transinfo.
                            if (brandViews.get(i).getVisibility() == View.VISIBLE) {
                                intent = new Intent(getActivity(), PublishGoodsActivity.class);
                                intent.putExtra("id", homePage.brand.get(i).id);
                                intent.putExtra("transinfo", homePage.brand.get(i).transinfo);
                                intent.putExtra("type", 2);
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                    // Reached when no indicator is visible or no data has loaded yet, which asks
                    // the user to pick a brand first.
                    ToastUtils.showUniqueToast(getActivity(), "请先选择品牌");
                    return;
                }
                break;
            case R.id.tv_receive_share:
                if (LoginHelper.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), ShareReciveActivity.class);
                }
                break;
        }
        // Only the share-card case leaves an intent here; the share case starts its own activity
        // and returns.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        Intent intent = null;
        // Brand items open the publishing screen with type 2, as the share button does, but
        // without transinfo.
        if (object instanceof BrandInfo) {
            BrandInfo info = (BrandInfo) object;
            intent = new Intent(getActivity(), PublishGoodsActivity.class);
            intent.putExtra("id", info.id);
            intent.putExtra("type", 2);
        } else {
            GoodsInfo info = (GoodsInfo) object;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 首页回调
     */
    private class HomePageCallback extends StatusResponseHandler<GoodsInfo> {

        /**
         * The generic parameter and the runtime type differ: the parsed response is expected to be
         * a HomePage, which onResult checks before use.
         */
        public HomePageCallback(Context context, Type type) {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject _rsp, ErrorInfo error) {
            // The loading overlay and the refresh spinner are cleared on every result, success or
            // error, so a failed load never leaves the spinner running.
            contentView.setVisibility(View.GONE);
            refreshScrollView.onRefreshComplete();
            // On an error or a response of another type the previous content stays on screen
            // unchanged.
            if (_rsp != null && _rsp instanceof HomePage) {
                // Stored before the views are rebuilt, so the share button then reads brands from
                // the same response that built brandViews.
                homePage = (HomePage) _rsp;
                showBanners(homePage.banner, homePage.toutiao);
                // An empty count or the string "0" hides the share-card notice; any other value is
                // shown as it came from the server.
                if (TextUtils.isEmpty(homePage.share_count) ||
                        homePage.share_count.equals("0")) {
                    receiveShareText.setVisibility(View.GONE);
                } else {
                    receiveShareText.setText("收到" + homePage.share_count + "张共享卡，立即查看 >");
                    receiveShareText.setVisibility(View.VISIBLE);
                }
                //品牌和商品数据
                addBrandViews(brandLayout, homePage.brand);
                addGoodsViews(homePage.goods);
            }
        }
    }
}
