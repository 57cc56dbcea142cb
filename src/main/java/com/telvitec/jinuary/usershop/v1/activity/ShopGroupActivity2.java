/*
 * Shows one group-buy shop as a single scrolling list and lets the user fill a cart and go on to
 * order confirmation. onCreate reads the shop id and title, builds the list with two header rows
 * (group header and tab/category bar) and queues a detail request through reload.
 * ShopGroupCallback stores the response in groupInfo and allGoods, draws the header, stories and
 * category tags, then switchTab(Tab.yuding) copies allGoods into displayedGoods, the list
 * GoodsAdapter renders. The plus/minus buttons in both adapters change each item's num in place
 * and add or remove it in cartGoods. updateCartTotal then recomputes the footer from cartGoods,
 * reading groupInfo for the free-shipping threshold and fee.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.view.CircleImageView;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.util.ShareGroupHelper;
import com.telvitec.jinuary.usershop.v1.network.CountdownHelper;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.network.TimeFormatter;
import com.telvitec.jinuary.usershop.v1.parser.GroupOrderRequest;
import com.telvitec.jinuary.usershop.v1.parser.ShopGroupParser;
import com.telvitec.jinuary.usershop.v1.type.AddressInfo;
import com.telvitec.jinuary.usershop.v1.type.CommentInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupStoryInfo;
import com.telvitec.jinuary.usershop.v1.type.ShopGroupInfo;
import com.telvitec.jinuary.usershop.v1.view.MyHorizontalScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener2, but every setMode call in this class passes Mode.DISABLED.
 */
public class ShopGroupActivity2 extends BaseActivity implements OnItemClickListener, OnRefreshListener2<ListView> {

    /**
     * Used both as intent extra keys and as the Bundle keys written in onSaveInstanceState, so a
     * recreated activity finds the same values. SHOP_INFO_KEY carries the shop id string.
     */
    public static String SHOP_TITLE_KEY = "Shop_title";
    public static String SHOP_INFO_KEY = "Shop_info";

    /**
     * Both values are required: onCreate finishes the activity when either is empty.
     */
    private String shopTitle;
    private String shopId;
    /** 头部的标题 */
    private TextView titleView;
    private PullToRefreshListView pullToRefreshList;
    /**
     * The inner ListView of pullToRefreshList. headerView and categoryView take positions 0 and 1,
     * which is why setSelection(2) and firstVisibleItem > 1 are used below.
     */
    private ListView listView;
    /**
     * Renders displayedGoods; it holds the same list object, so changes to displayedGoods must be
     * followed by notifyDataSetChanged.
     */
    private GoodsAdapter goodsAdapter;
    /**
     * tailorIndicatorView is inflated only for tailor groups in showGroupInfo and stays null
     * otherwise, which switchTab checks before adding or removing it as a footer.
     */
    private View headerView, tailorIndicatorView;
    /**
     * commentFooter is built once on the first non-empty comment list. storyContainer is a list
     * header only while the story tab is active.
     */
    private LinearLayout commentFooter, storyContainer;
    /** 预订和故事标签 */
    private View yudingTab, storyTab;
    /** 悬浮的预订和故事标签 */
    private View stickyYudingTab, stickyStoryTab;
    /** 分类布局 */
    private View stickyCategory;
    /** 所有分类 */
    private RadioGroup tagGroup, stickyTagGroup;
    /** 所有分类的滑动条 */
    private MyHorizontalScrollView tagScrollView, stickyTagScrollView;
    /** 底部带金额 */
    private TextView totalPriceView;
    /** 合计数量 */
    private TextView totalCountView;
    /** 运费 */
    private TextView shippingFeeView;
    /** 预定 */
    private Button buyButton;
    /** 购物车 */
    private View cartPanel;
    /**
     * Created together with cartPanel on the first toggleCart call; null until then.
     */
    private CartAdapter cartAdapter;

    /** 所有商品 */
    private Group<GroupGoodsInfo> allGoods;
    /** 显示在listView中的商品 */
    private Group<GroupGoodsInfo> displayedGoods;
    /** 购物车中的商品 */
    private Group<GroupGoodsInfo> cartGoods;
    /** 请求句柄 */
    private RequestHandle<?> goodsRequest, submitRequest;
    /**
     * Each callback is created once in onCreate and pairs a parser with this activity.
     */
    private ShopGroupCallback shopGroupCallback;
    private GoodsRefreshCallback goodsRefreshCallback;
    private OrderConfirmCallback orderConfirmCallback;
    /** 显示合计金额 */
    private double totalPrice = 0;
    /** 加载Dialog */
    private Dialog loadingDialog;
    /** 详细的商品信息 */
    private ShopGroupInfo groupInfo;
    /** 选择的地址，不一定有 */
    private AddressInfo selectedAddress;

    /**
     * Shared by tagGroup and stickyTagGroup. It filters allGoods on a background thread, swaps the
     * result into displayedGoods on the UI thread, then checks the same tag in the other group.
     */
    private OnCheckedChangeListener tagCheckListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each radio button's tag is the category string set in showCategoryTags; an empty tag
            // falls through to the show-everything branch below.
            final String searchKey = (String) group.findViewById(checkedId).getTag();
            loadingDialog.show();
            // The worker thread only reads allGoods into a fresh local list; displayedGoods is
            // touched only inside runOnUiThread, so the adapter's list changes on the main thread
            // together with notifyDataSetChanged.
            new Thread(new Runnable() {
                public void run() {
                    final List<GroupGoodsInfo> filtered = new ArrayList<GroupGoodsInfo>();
                    if (TextUtils.isEmpty(searchKey)) {
                        filtered.addAll(allGoods);
                    } else {
                        for (GroupGoodsInfo goods : allGoods) {
                            // Substring match: a tag of "tea" keeps an item whose searchKey is
                            // "green tea,gift".
                            if (goods.searchKey.contains(searchKey)) {
                                filtered.add(goods);
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            displayedGoods.clear();
                            displayedGoods.addAll(filtered);
                            loadingDialog.dismiss();
                            goodsAdapter.notifyDataSetChanged();
                            // Position 2 is the first goods row after the two header views, so the
                            // list jumps to the top of the filtered goods.
                            listView.setSelection(2);
                        }
                    });
                }
            }).start();
            /* 同步选中 */
            int checkCount = group.getChildCount();
            for (int i = 0; i < checkCount; i++) {
                if (group.getChildAt(i).getId() == checkedId) {
                    if (group == tagGroup) {
                        RadioButton target = (RadioButton) stickyTagGroup.getChildAt(i);
                        // The listener is detached while mirroring so setChecked does not re-enter
                        // onCheckedChanged and start a second filter thread; `this` re-attaches
                        // this same listener instance.
                        stickyTagGroup.setOnCheckedChangeListener(null);
                        target.setChecked(true);
                        stickyTagGroup.setOnCheckedChangeListener(this);
                    } else {
                        RadioButton target = (RadioButton) tagGroup.getChildAt(i);
                        tagGroup.setOnCheckedChangeListener(null);
                        target.setChecked(true);
                        tagGroup.setOnCheckedChangeListener(this);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null Bundle means the activity is being recreated, so the values come from
        // onSaveInstanceState instead of the intent.
        if (savedInstanceState == null) {
            shopTitle = getIntent().getStringExtra(SHOP_TITLE_KEY);
            shopId = getIntent().getStringExtra(SHOP_INFO_KEY);
        } else {
            shopTitle = savedInstanceState.getString(SHOP_TITLE_KEY);
            shopId = savedInstanceState.getString(SHOP_INFO_KEY);
        }
        // Returns before setContentView, so no views, dialogs or requests are created for a
        // missing id or title.
        if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(shopTitle)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_shop_group);
        // Created before initViews because GoodsAdapter is built there around displayedGoods.
        allGoods = new Group<GroupGoodsInfo>();
        cartGoods = new Group<GroupGoodsInfo>();
        displayedGoods = new Group<GroupGoodsInfo>();
        shopGroupCallback = new ShopGroupCallback(new ShopGroupParser(), this);
        goodsRefreshCallback = new GoodsRefreshCallback(new ShopGroupParser(), this);
        orderConfirmCallback = new OrderConfirmCallback(new GroupOrderRequest(), this);
        // The loading dialog ignores outside taps. Its back key cancels the pending requests
        // through releaseResources, and onKey returns false so the dialog still handles back
        // itself.
        loadingDialog = new DialogFactory(this).createDiyDialog();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    releaseResources();
                }
                return false;
            }
        });
        // Views must exist before reload, because the detail callback writes into them.
        initViews();
        adjustTitleHeight(findViewById(R.id.ll_title));
        reload();
    }

    /** 初始化视图 */
    private void initViews() {
        // Back and share clicks go to this activity's onClick; ib_more is turned into the share
        // button here.
        findViewById(R.id.ib_back).setOnClickListener(this);
        ImageButton imageButton = (ImageButton) findViewById(R.id.ib_more);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setImageResource(R.drawable.ic_share);
        imageButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(shopTitle);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.refreshListView);
        listView = pullToRefreshList.getRefreshableView();
        listView.setOnItemClickListener(this);
        // Pull-to-refresh is disabled from the start; switchTab sets the same mode again on each
        // tab change.
        pullToRefreshList.setMode(Mode.DISABLED);
        pullToRefreshList.setOnRefreshListener(this);
        goodsAdapter = new GoodsAdapter(displayedGoods, this);
        // Group header info, list position 0, filled by showGroupInfo once data arrives.
        headerView = View.inflate(this, R.layout.header_shop_group, null);
        listView.addHeaderView(headerView);
        /* 分类 */
        View categoryView = View.inflate(this, R.layout.header_groupdetail_category, null);
        storyTab = categoryView.findViewById(R.id.tv_story);
        storyTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(Tab.story);
            }
        });
        yudingTab = categoryView.findViewById(R.id.tv_yuding);
        yudingTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(Tab.yuding);
            }
        });
        tagScrollView = (MyHorizontalScrollView) categoryView.findViewById(R.id.horizontalScrollView);
        tagGroup = (RadioGroup) tagScrollView.findViewById(R.id.rg_tag);
        // Each tag scroller copies the other's scroll offset, so the inline and sticky bars show
        // the same horizontal position when one replaces the other.
        tagScrollView.setScrollListener(new MyHorizontalScrollView.ScrollChangeListener() {
            @Override
            public void onScrolled(MyHorizontalScrollView scrollView, int l, int t, int scrollX, int scrollY) {
                stickyTagScrollView.scrollTo(l, t);
            }
        });
        listView.addHeaderView(categoryView);
        listView.setAdapter(goodsAdapter);
        // contentView is the loading overlay; it stays visible until a detail or refresh callback
        // hides it.
        contentView = findViewById(R.id.fl_loading);
        contentView.setVisibility(View.VISIBLE);
        /* 非滑动视图 */
        stickyCategory = findViewById(R.id.category);
        stickyCategory.setVisibility(View.GONE);
        stickyYudingTab = stickyCategory.findViewById(R.id.tv_yuding);
        // The sticky tabs use the same view ids as the inline ones, so onClick's tv_yuding and
        // tv_story cases route them to switchTab.
        stickyYudingTab.setOnClickListener(this);
        stickyStoryTab = stickyCategory.findViewById(R.id.tv_story);
        stickyStoryTab.setOnClickListener(this);
        // Built here but only attached as a list header while the story tab is active.
        storyContainer = new LinearLayout(this);
        storyContainer.setOrientation(LinearLayout.VERTICAL);
        stickyTagScrollView = (MyHorizontalScrollView) stickyCategory.findViewById(R.id.horizontalScrollView);
        stickyTagGroup = (RadioGroup) stickyTagScrollView.findViewById(R.id.rg_tag);
        stickyTagScrollView.setScrollListener(new MyHorizontalScrollView.ScrollChangeListener() {
            @Override
            public void onScrolled(MyHorizontalScrollView scrollView, int l, int t, int scrollX, int scrollY) {
                tagScrollView.scrollTo(l, t);
            }
        });
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem > 1 means both header rows (0 and 1) are off screen. For
                // example, 2 shows the sticky bar and 1 hides it. The currently visible tag
                // scroller is passed to getSlideLayout().addIgnoredView.
                if (firstVisibleItem > 1) {
                    stickyCategory.setVisibility(View.VISIBLE);
                    getSlideLayout().addIgnoredView(stickyTagScrollView);
                } else {
                    stickyCategory.setVisibility(View.GONE);
                    getSlideLayout().addIgnoredView(tagScrollView);
                }
            }
        });
        /* 尾 */
        buyButton = (Button) findViewById(R.id.btn_yuding);
        buyButton.setOnClickListener(this);
        totalPriceView = (TextView) findViewById(R.id.tv_money);
        totalCountView = (TextView) findViewById(R.id.tv_num);
        // The count badge stays hidden until updateTotal gets a non-zero count.
        totalCountView.setVisibility(View.GONE);
        shippingFeeView = (TextView) findViewById(R.id.tv_yunfei);
        // The cart icon opens or closes the cart panel through onClick and toggleCart.
        findViewById(R.id.ic_car).setOnClickListener(this);
    }

    /** 显示团购的头部信息 */
    private void showGroupInfo(ShopGroupInfo shopGroup) {
        // Fills header row 0 from the detail response, choosing between the tailor-group and
        // normal layouts.
        LinearLayout callPhoneLayout = (LinearLayout) headerView.findViewById(R.id.ll_mobile);
        TextView phoneView = (TextView) headerView.findViewById(R.id.tv_mobile);
        TextView infoView = (TextView) headerView.findViewById(R.id.tv_info);
        TextView titleView = (TextView) headerView.findViewById(R.id.tv_title);
        TextView timeView = (TextView) headerView.findViewById(R.id.tv_time);
        TextView tailorView = (TextView) headerView.findViewById(R.id.tv_tailor);
        TextView explainView = (TextView) headerView.findViewById(R.id.tv_explain);
        TextView addressView = (TextView) headerView.findViewById(R.id.tv_address);
        // isTailorGroup "1" switches the buy button text, shows the member count, inflates the
        // rules footer and hides the phone and delivery rows. Any other value shows the phone, the
        // shipping explanation and the delivery info instead.
        if (shopGroup.isTailorGroup.equals("1")) {
            buyButton.setText("去开团");
            // The member count goes on the first line of the label, e.g. 3 followed by a line
            // break and the rest of the text.
            tailorView.setText(shopGroup.tailorGroupNum + "人\n成团");
            tailorView.setVisibility(View.VISIBLE);
            tailorIndicatorView = View.inflate(this, R.layout.tailor_indicator_progress, null);
            tailorIndicatorView.findViewById(R.id.pinhuo_guize).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopGroupActivity2.this, WebActivity.class);
                    intent.putExtra("WebActivity_title", "拼团规则");
                    // The rules page URL is the static PinHuoShareActivity.shareUrl.
                    intent.putExtra("WebActivity_url", PinHuoShareActivity.shareUrl);
                    startActivity(intent);
                }
            });
            // Appending "" turns tailorGroupNum into the String argument for the format resource.
            explainView.setText(getResources().getString(R.string.pinhuo_info, shopGroup.tailorGroupNum + "" ));
            infoView.setVisibility(View.GONE);
            callPhoneLayout.setVisibility(View.GONE);
        } else {
            callPhoneLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(shopGroup.shop_mobile)) {
                phoneView.setVisibility(View.GONE);
            } else {
                phoneView.setText(shopGroup.shop_mobile);
            }
            // Formats the explanation with limitMoney twice and yunfei, the same threshold and fee
            // updateTotal applies to the cart.
            explainView.setText(getResources().getString(R.string.group_yunfei, shopGroup.limitMoney + "", shopGroup.limitMoney + "", shopGroup.yunfei + ""));
            infoView.setVisibility(View.VISIBLE);
            // Html.fromHtml builds a grey label followed by shopGroup.info in orange.
            infoView.setText(Html.fromHtml("<font color=\"#aaaaaa\">送货说明：</font><font color=\"#fa6543\">"+shopGroup.info+"</font>"));
            tailorView.setVisibility(View.GONE);
        }
        titleView.setText(shopGroup.title);
        addressView.setText(shopGroup.origin);
        // CountdownHelper drives timeView from the group's end_time.
        CountdownHelper.startCountdown(timeView, shopGroup.end_time);
        RoundedImageView roundedImageView = (RoundedImageView) headerView.findViewById(R.id.roundImageView);
        // Loads the banner image into the rounded view with a click handler attached.
        ImageLoaderUtil.loadImageWithClick(this, shopGroup.b_pic, roundedImageView);
    }

    private void showStories(Group<GroupStoryInfo> list) {
        // Clearing first keeps repeated detail responses from stacking story rows.
        storyContainer.removeAllViews();
        // A plain spacer view of height pad_10 goes above the stories, added only when there is at
        // least one story.
        if (!list.isEmpty()) {
            View divider = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.pad_10));
            storyContainer.addView(divider, lp);
        }
        for (GroupStoryInfo story : list) {
            View v = View.inflate(this, R.layout.item_shop_group_story, null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_story);
            TextView tv = (TextView) v.findViewById(R.id.tv_story);
            ImageLoaderUtil.loadImage(this, story.imageaddr, iv);
            // Stories without text show only their image.
            if (TextUtils.isEmpty(story.detail)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(story.detail);
            }
            storyContainer.addView(v);
        }
    }

    /** 展示评论，列表为空时不展示 */
    private void showComments(List<CommentInfo> comments) {
        // Null or empty lists return at once, so no footer is built or added.
        if (comments == null || comments.isEmpty()) {
            return;
        }
        // Built only once. Later calls reuse it, so the count and comment rows come from the first
        // non-empty response.
        if (commentFooter == null) {
            commentFooter = (LinearLayout) View.inflate(this, R.layout.header_group_comment, null);
            ((TextView) commentFooter.findViewById(R.id.tv_comment_num)).setText("(" + groupInfo.comment_num + ")");
            commentFooter.findViewById(R.id.tv_comment_both).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopGroupActivity2.this, CommentActivity.class);
                    intent.putExtra("comment_id", groupInfo.tg_id);
                    startActivity(intent);
                }
            });
            for (CommentInfo comment : comments) {
                View v = View.inflate(this, R.layout.item_comment, null);
                TextView nameView = (TextView) v.findViewById(R.id.tv_name);
                TextView timeView = (TextView) v.findViewById(R.id.tv_time);
                TextView contentView = (TextView) v.findViewById(R.id.tv_content);
                CircleImageView cv = (CircleImageView) v.findViewById(R.id.circleImageView);
                ImageLoaderUtil.loadImageWithClick(this, comment.img, cv);
                nameView.setText(comment.user_name);
                timeView.setText(TimeFormatter.formatRelativeTime(comment.add_time));
                contentView.setText(comment.content);
                // Inserting at getChildCount() - 1 keeps the layout's last child at the bottom,
                // with the comments above it in list order.
                commentFooter.addView(v, commentFooter.getChildCount() - 1);
            }
        }
        // Removing before adding keeps a single copy of the footer when switchTab(Tab.yuding) runs
        // again.
        listView.removeFooterView(commentFooter);
        listView.addFooterView(commentFooter);
    }

    /** 展示分类，列表为空时隐藏分类栏 */
    private void showCategoryTags(List<String> tagList) {
        // Without tags, both the inline and the sticky tag scrollers are hidden.
        if (tagList == null || tagList.isEmpty()) {
            tagScrollView.setVisibility(View.GONE);
            stickyTagScrollView.setVisibility(View.GONE);
            return;
        }
        tagScrollView.setVisibility(View.VISIBLE);
        stickyTagScrollView.setVisibility(View.VISIBLE);
        int leftMarginPx = getResources().getDimensionPixelOffset(R.dimen.pad_10);
        // Each tag gets two identical buttons, one per group at the same index, which the check
        // mirroring in tagCheckListener depends on. The tag text is stored as the view tag for
        // filtering.
        for (String tag : tagList) {
            RadioButton radioButton = (RadioButton) View.inflate(this,
                    R.layout.group_category_radiobutton, null);
            radioButton.setTag(tag);
            radioButton.setText(tag);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMarginPx;
            tagGroup.addView(radioButton, params);
            radioButton = (RadioButton) View.inflate(this,
                    R.layout.group_category_radiobutton, null);
            radioButton.setTag(tag);
            radioButton.setText(tag);
            params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMarginPx;
            stickyTagGroup.addView(radioButton, params);
        }
        ((RadioButton) tagGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) stickyTagGroup.getChildAt(0)).setChecked(true);
        tagGroup.setOnCheckedChangeListener(tagCheckListener);
        stickyTagGroup.setOnCheckedChangeListener(tagCheckListener);
    }

    /** 切换tab */
    private void switchTab(Tab tab) {
        // Tab changes are refused while a refresh is running.
        if (pullToRefreshList.isRefreshing()) {
            ToastUtils.showLongToast(this, "正在获取数据，请稍候再试");
        } else {
            switch (tab) {
                case yuding: {
                    stickyStoryTab.setSelected(false);
                    storyTab.setSelected(false);
                    stickyYudingTab.setSelected(true);
                    yudingTab.setSelected(true);
                    // The booking tab restores the full goods list, shows the tag bars and re-adds
                    // the comment footer and, for tailor groups, the rules footer.
                    displayedGoods.clear();
                    displayedGoods.addAll(allGoods);
                    goodsAdapter.notifyDataSetChanged();
                    // Removes the story header in case the previous tab was story.
                    listView.removeHeaderView(storyContainer);
                    tagGroup.setVisibility(View.VISIBLE);
                    stickyTagGroup.setVisibility(View.VISIBLE);
                    pullToRefreshList.setMode(Mode.DISABLED);
                    showComments(groupInfo.comments);
                    if (tailorIndicatorView != null) {
                        listView.addFooterView(tailorIndicatorView);
                    }
                    break;
                }
                case story: {
                    stickyStoryTab.setSelected(true);
                    storyTab.setSelected(true);
                    stickyYudingTab.setSelected(false);
                    yudingTab.setSelected(false);
                    // The story tab empties displayedGoods, so the list shows only the headers
                    // with storyContainer as a third header row; it is removed first so it is
                    // never added twice.
                    displayedGoods.clear();
                    listView.removeHeaderView(storyContainer);
                    listView.addHeaderView(storyContainer);
                    tagGroup.setVisibility(View.GONE);
                    stickyTagGroup.setVisibility(View.GONE);
                    // commentFooter is null until showComments has built it.
                    if (commentFooter != null) {
                        listView.removeFooterView(commentFooter);
                    }
                    goodsAdapter.notifyDataSetChanged();
                    pullToRefreshList.setMode(Mode.DISABLED);
                    if (tailorIndicatorView != null) {
                        listView.removeFooterView(tailorIndicatorView);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        reload();
    }

    @Override
    protected void reload() {
        if (TextUtils.isEmpty(shopId)) {
            ToastUtils.showToast(this, "数据异常", 1000);
            finish();
        } else {
            if (goodsRequest != null) {
                goodsRequest.cancel();
            }
            goodsRequest = appState.getGroupDetail(shopGroupCallback, shopId, "");
            appState.addToQueue(goodsRequest);
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (goodsRequest != null) {
            goodsRequest.cancel();
        }
        if (submitRequest != null) {
            submitRequest.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_yuding: {
                // Booking requires login. With a cached address it opens confirmation directly;
                // otherwise it first fetches the last address.
                if (LoginHelper.isLoggedIn(this)) {
                    if (selectedAddress != null) {
                        Intent intent = new Intent(this, ConfirmOrderActivity.class);
                        // totalPrice includes the shipping fee from updateTotal and is formatted
                        // to two decimals, e.g. 15.5 becomes "15.50".
                        intent.putExtra("Confirm_money",
                                new DecimalFormat("0.00").format(totalPrice));
                        ArrayList<GroupGoodsInfo> goods = new ArrayList<GroupGoodsInfo>();
                        // Selected goods are collected from allGoods by num > 0, not from
                        // cartGoods.
                        for (GroupGoodsInfo goodsItem : allGoods) {
                            if (goodsItem.num > 0) {
                                goods.add(goodsItem);
                            }
                        }
                        if (goods.isEmpty()) {
                            ToastUtils.showLongToast(this, "请选择商品");
                        } else {
                            intent.putExtra("Confirm_info", goods);
                            intent.putExtra("Confirm_group", groupInfo);
                            intent.putExtra("Confirm_address", selectedAddress);
                            startActivity(intent);
                        }
                    } else {
                        // OrderConfirmCallback finishes this flow and sets selectedAddress, so
                        // later taps skip this request.
                        loadingDialog.show();
                        submitRequest = appState.getLastAddress(orderConfirmCallback);
                        appState.addToQueue(submitRequest);
                    }
                }
                break;
            }
            case R.id.ic_car: {
                toggleCart();
                break;
            }
            case R.id.tv_story: {
                switchTab(Tab.story);
                break;
            }
            case R.id.tv_yuding: {
                switchTab(Tab.yuding);
                break;
            }
            case R.id.ib_more: {
                // Shares this shop with type "tg" and its id.
                new ShareGroupHelper(this).share("tg", shopId);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 打开或关闭购物车
     */
    private void toggleCart() {
        // A ViewStub can be inflated only once and then leaves the hierarchy, so the inflated
        // panel is kept in cartPanel and later calls reuse it.
        if (cartPanel == null) {
            cartPanel = ((ViewStub) findViewById(R.id.viewStubCar)).inflate();
            ListView listView = (ListView) cartPanel.findViewById(R.id.listView);
            cartAdapter = new CartAdapter(cartGoods, this);
            listView.setAdapter(cartAdapter);
            // Tapping the shadow area hides the panel.
            cartPanel.findViewById(R.id.shadow).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartPanel != null) {
                        cartPanel.setVisibility(View.GONE);
                    }
                }
            });
            cartPanel.setVisibility(View.GONE);
        }
        // An empty cart never opens the panel. Before showing, CartAdapter is refreshed, which
        // also refreshes goodsAdapter and the totals.
        if (!cartGoods.isEmpty()) {
            if (cartPanel.getVisibility() == View.VISIBLE) {
                cartPanel.setVisibility(View.GONE);
            } else {
                cartAdapter.notifyDataSetChanged();
                cartPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the cart is open, back closes it and consumes the event instead of leaving the
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && cartPanel != null && cartPanel.getVisibility() == View.VISIBLE) {
            cartPanel.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** 商品列表的adapter */
    private class GoodsAdapter extends BaseListAdapter<GroupGoodsInfo> {

        /**
         * list is displayedGoods, shared with the activity.
         */
        public GoodsAdapter(List<GroupGoodsInfo> list, Context context) {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: views are looked up once per inflated row and cached in
            // its tag.
            GoodsViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_group, parent, false);
                holder = new GoodsViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                holder.originalPriceView = (TextView) convertView.findViewById(R.id.tv_yuanjia);
                holder.specView = (TextView) convertView.findViewById(R.id.tv_guige);
                holder.stockView = (TextView) convertView.findViewById(R.id.tv_last_num);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                holder.imageView = (RoundedImageView) convertView.findViewById(R.id.roundImageView);
                holder.addButton = (ImageButton) convertView.findViewById(R.id.ib_add);
                holder.subButton = (ImageButton) convertView.findViewById(R.id.ib_sub);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            GroupGoodsInfo goods = list.get(position);
            // Only the currency sign (index 0 to 1) is scaled to 0.7, e.g. price 12.5 shows a
            // smaller sign before "12.5".
            String priceString = "￥" + goods.price;
            SpannableString spannableString = new SpannableString(priceString);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceView.setText(spannableString);
            String specString = " " + goods.guige;
            // The original price is shown struck through only when it is non-zero and differs from
            // the current price; otherwise the field is blanked so a recycled row shows no old
            // value.
            if (goods.yuanjia != goods.price && goods.yuanjia != 0) {
                specString += "|原价";
                holder.originalPriceView.setText("￥" + goods.yuanjia);
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.originalPriceView.setText("");
            }
            holder.specView.setText(specString);
            // The prefix before the number is 3 characters, so the green span from index 3 covers
            // only the stock count, e.g. totale_num 8 colours just "8".
            String stockString = "|库存" + goods.totale_num;
            spannableString = new SpannableString(stockString);
            spannableString.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.text_green)), 3, stockString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.stockView.setText(spannableString);
            ImageLoaderUtil.loadImage(null, goods.b_pic, holder.imageView);
            // New listeners are attached on every bind, so a recycled row always acts on the goods
            // item currently at its position.
            holder.imageView.setOnClickListener(new GoodsDetailListener(goods));
            holder.titleView.setText(goods.title);
            holder.infoView.setText(goods.info);
            holder.addButton.setOnClickListener(new GoodsPlusListener(holder.numView, holder.subButton, holder.addButton, goods));
            holder.subButton.setOnClickListener(new GoodsMinusListener(holder.numView, holder.subButton, holder.addButton, goods));
            // A count of zero or less hides the minus button and count; the add button's selected
            // state marks items in the cart.
            if (goods.num <= 0) {
                holder.subButton.setVisibility(View.GONE);
                holder.numView.setVisibility(View.GONE);
                holder.addButton.setSelected(false);
            } else {
                holder.addButton.setSelected(true);
                holder.subButton.setVisibility(View.VISIBLE);
                holder.numView.setVisibility(View.VISIBLE);
            }
            holder.numView.setText(goods.num + "");
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateCartTotal();
        }

        private class GoodsPlusListener implements OnClickListener {
            /**
             * Holds the row views and item captured at bind time, so the click updates that row
             * directly without rebinding the list.
             */
            private TextView numView;
            private ImageButton subButton;
            private ImageButton addButton;
            private GroupGoodsInfo goods;

            public GoodsPlusListener(TextView numView, ImageButton subButton, ImageButton addButton, GroupGoodsInfo goods) {
                this.numView = numView;
                this.subButton = subButton;
                this.addButton = addButton;
                this.goods = goods;
            }

            @Override
            public void onClick(View v) {
                goods.num++;
                numView.setText(goods.num + "");
                numView.setVisibility(View.VISIBLE);
                subButton.setVisibility(View.VISIBLE);
                addButton.setSelected(true);
                // The contains check keeps an item from being added to the cart twice.
                if (goods.num > 0) {
                    if (!cartGoods.contains(goods)) {
                        cartGoods.add(goods);
                    }
                }
                updateCartTotal();
            }
        }

        private class GoodsMinusListener implements OnClickListener {

            private TextView numView;
            private ImageButton subButton;
            private ImageButton addButton;
            private GroupGoodsInfo goods;

            public GoodsMinusListener(TextView numView, ImageButton subButton, ImageButton addButton, GroupGoodsInfo goods) {
                this.numView = numView;
                this.subButton = subButton;
                this.addButton = addButton;
                this.goods = goods;
            }

            @Override
            public void onClick(View v) {
                // At zero the row's count and minus button are hidden. At zero or below the item
                // leaves the cart, then the totals are recomputed.
                goods.num--;
                numView.setText(goods.num + "");
                if (goods.num == 0) {
                    numView.setVisibility(View.GONE);
                    subButton.setVisibility(View.GONE);
                    addButton.setSelected(false);
                }
                if (goods.num <= 0) {
                    if (cartGoods.contains(goods)) {
                        cartGoods.remove(goods);
                    }
                }
                updateCartTotal();
            }
        }

        private class GoodsDetailListener implements OnClickListener {

            /**
             * Opens the detail for one item: the native detail screen when isDetail is true, else
             * the infourl web page.
             */
            private GroupGoodsInfo goods;

            public GoodsDetailListener(GroupGoodsInfo goods) {
                this.goods = goods;
            }

            @Override
            public void onClick(View v) {
                if (goods != null) {
                    // With no infourl and isDetail false there is nothing to open, so only a toast
                    // is shown.
                    if (TextUtils.isEmpty(goods.infourl) && !goods.isDetail) {
                        ToastUtils.showToast(context, "该商品暂无详情哦", 1000);
                    } else {
                        if (goods.isDetail) {
                            Intent intent = new Intent(context, GoodsDetailActivity.class);
                            intent.putExtra("id", goods.ydspId);
                            intent.putExtra("title", goods.title);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("WebActivity_url", goods.infourl);
                            intent.putExtra("WebActivity_title", goods.title);
                            startActivity(intent);
                        }
                    }
                }
            }
        }

        private class GoodsViewHolder {
            /**
             * Cached row views for GoodsAdapter.
             */
            private TextView titleView;
            private TextView infoView;
            private TextView priceView;
            private TextView numView;
            private TextView specView;
            private TextView originalPriceView;
            private TextView stockView;
            private RoundedImageView imageView;
            private ImageButton subButton;
            private ImageButton addButton;
        }
    }

    /**
     * 购物车的adapter
     */
    private class CartAdapter extends BaseListAdapter<GroupGoodsInfo> {

        /**
         * list is cartGoods, shared with the activity and the goods list listeners.
         */
        public CartAdapter(List<GroupGoodsInfo> list, Context context) {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CartViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_group_car, parent, false);
                holder = new CartViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                holder.addButton = (ImageButton) convertView.findViewById(R.id.ib_add);
                holder.subButton = (ImageButton) convertView.findViewById(R.id.ib_sub);
                convertView.setTag(holder);
            } else {
                holder = (CartViewHolder) convertView.getTag();
            }
            GroupGoodsInfo goods = list.get(position);
            // Line total is price times count to two decimals, e.g. 4.5 × 3 shows "13.50".
            double priceValue = goods.price * goods.num;
            holder.priceView.setText(String.format("%.2f", priceValue));
            holder.titleView.setText(goods.title);
            holder.addButton.setOnClickListener(new CartPlusListener(goods));
            holder.subButton.setOnClickListener(new CartMinusListener(goods));
            if (goods.num <= 0) {
                holder.subButton.setVisibility(View.GONE);
                holder.numView.setVisibility(View.GONE);
                holder.addButton.setSelected(false);
            } else {
                holder.addButton.setSelected(true);
                holder.subButton.setVisibility(View.VISIBLE);
                holder.numView.setVisibility(View.VISIBLE);
            }
            holder.numView.setText(goods.num + "");
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            goodsAdapter.notifyDataSetChanged();
        }

        private class CartPlusListener implements OnClickListener {
            /**
             * Cart rows change the same GroupGoodsInfo objects as the goods list, so a count
             * changed here shows in both lists.
             */
            private GroupGoodsInfo goods;

            public CartPlusListener(GroupGoodsInfo goods) {
                this.goods = goods;
            }

            @Override
            public void onClick(View v) {
                goods.num++;
                if (goods.num > 0) {
                    if (!cartGoods.contains(goods)) {
                        cartGoods.add(goods);
                    }
                }
                notifyDataSetChanged();
            }
        }

        private class CartMinusListener implements OnClickListener {

            private GroupGoodsInfo goods;

            public CartMinusListener(GroupGoodsInfo goods) {
                this.goods = goods;
            }

            @Override
            public void onClick(View v) {
                // An item dropping to zero leaves the cart. When the cart becomes empty the panel
                // is hidden, then both lists refresh.
                goods.num--;
                if (goods.num <= 0) {
                    if (cartGoods.contains(goods)) {
                        cartGoods.remove(goods);
                    }
                }
                if (cartGoods.isEmpty()) {
                    cartPanel.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            }
        }

        private class CartViewHolder {
            /**
             * Cached row views for CartAdapter.
             */
            private TextView titleView;
            private TextView priceView;
            private TextView numView;
            private ImageButton subButton, addButton;
        }
    }

    /** 更新购物车金额和运费 */
    private void updateCartTotal() {
        // Sums count and price × count over cartGoods. For example, 2 × 3.0 and 1 × 4.5 give
        // shopPrice 10.5 and totalNum 3.
        double shopPrice = 0;
        int totalNum = 0;
        for (GroupGoodsInfo item : cartGoods) {
            totalNum += item.num;
            shopPrice += item.num * item.price;
        }
        updateTotal(shopPrice, totalNum);
    }

    /** 刷新底部book当前数量和总金额 */
    private void updateTotal(double shopPrice, int totalNum) {
        // The fee applies while the goods total is below limitMoney. With limitMoney 30, yunfei 5
        // and shopPrice 10.5, the fee is 5 and totalPrice 15.5, but the footer shows only the
        // goods total "10.50". An empty cart gives shopPrice 0, so the fee text shows whenever
        // limitMoney is positive.
        double yunfei = 0;
        if (shopPrice < groupInfo.limitMoney) {
            yunfei = groupInfo.yunfei;
            shippingFeeView.setText("另需运费" + yunfei);
        } else {
            shippingFeeView.setText("免运费");
        }
        totalPrice = shopPrice + yunfei;
        String priceString = "合计￥" + new DecimalFormat("0.00").format(shopPrice);
        SpannableString spannableString = new SpannableString(priceString);
        // For "合计￥10.50", indices 0 to 2 (the label) shrink to 0.7, and everything after the
        // currency sign at index 2 grows to 1.2.
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), priceString.indexOf("￥") + 1, priceString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(spannableString);
        totalPriceView.setText(spannableString);
        // The count badge is hidden when nothing is in the cart.
        if (totalNum == 0) {
            totalCountView.setVisibility(View.GONE);
        } else {
            totalCountView.setVisibility(View.VISIBLE);
            totalCountView.setText(totalNum + "");
        }
    }

    /**
     * Handles the initial detail response. It hides the loading overlay, ends any refresh and
     * dismisses the dialog before handing the result to the base parser.
     */
    private class ShopGroupCallback extends ResponseParser {

        public ShopGroupCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo errorInfo) {
            contentView.setVisibility(View.GONE);
            pullToRefreshList.onRefreshComplete();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onResult(result, errorInfo);
            if (result != null) {
                if (result instanceof ShopGroupInfo) {
                    allGoods.clear();
                    // groupInfo is set before switchTab, because switchTab's notifyDataSetChanged
                    // leads to updateTotal, which reads groupInfo's limitMoney and yunfei.
                    groupInfo = (ShopGroupInfo) result;
                    showGroupInfo(groupInfo);
                    allGoods.addAll(groupInfo.goodsInfos);
                    showStories(groupInfo.storyInfos);
                    showCategoryTags(groupInfo.searchKey);
                    switchTab(Tab.yuding);
                    if (allGoods.isEmpty()) {
                        ToastUtils.showToast(context, "暂无数据", 1000);
                    }
                }
            }
            // The failure view appears only when no goods are loaded, so a failed request keeps an
            // already shown list.
            if (errorInfo != null) {
                if (allGoods.isEmpty()) {
                    showFailNet(R.id.fl_failNet, false);
                }
            }
        }
    }

    /**
     * Replaces groupInfo and the goods with the response and resets displayedGoods to the full
     * list, without redrawing the header, stories or tags.
     */
    private class GoodsRefreshCallback extends ResponseParser {

        public GoodsRefreshCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo errorInfo) {
            contentView.setVisibility(View.GONE);
            pullToRefreshList.onRefreshComplete();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onResult(result, errorInfo);
            if (result != null) {
                if (result instanceof ShopGroupInfo) {
                    allGoods.clear();
                    groupInfo = (ShopGroupInfo) result;
                    allGoods.addAll(groupInfo.goodsInfos);
                    displayedGoods.clear();
                    displayedGoods.addAll(allGoods);
                    goodsAdapter.notifyDataSetChanged();
                    if (allGoods.isEmpty()) {
                        ToastUtils.showToast(context, "暂无数据", 1000);
                    }
                }
            }
        }
    }

    /**
     * Handles the last-address response started from the booking button and opens order
     * confirmation with the selected goods.
     */
    private class OrderConfirmCallback extends ResponseParser {

        public OrderConfirmCallback(
                com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onResult(ResponseObject result, ErrorInfo errorInfo) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onResult(result, errorInfo);
            if (result != null) {
                if (result instanceof Group<?>) {
                    // The Group result is treated as a list of AddressInfo.
                    Group<AddressInfo> addressInfos = (Group<AddressInfo>) result;
                    Intent intent = new Intent(context, ConfirmOrderActivity.class);
                    intent.putExtra("Confirm_money",
                            new DecimalFormat("0.00").format(totalPrice));
                    ArrayList<GroupGoodsInfo> goods = new ArrayList<GroupGoodsInfo>();
                    for (GroupGoodsInfo goodsItem : allGoods) {
                        if (goodsItem.num > 0) {
                            goods.add(goodsItem);
                        }
                    }
                    if (goods.isEmpty()) {
                        ToastUtils.showLongToast(context, "请选择商品");
                    } else {
                        intent.putExtra("Confirm_info", goods);
                        // Uses the first returned address, or an empty AddressInfo when none
                        // exist. Either way selectedAddress becomes non-null, so the next booking
                        // tap skips the request; it stays unset when no goods were selected.
                        if (!addressInfos.isEmpty()) {
                            selectedAddress = addressInfos.get(0);
                        } else {
                            selectedAddress = new AddressInfo();
                        }
                        intent.putExtra("Confirm_address", selectedAddress);
                        intent.putExtra("Confirm_group", groupInfo);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * The two list modes switchTab chooses between: goods booking and shop stories.
     */
    private enum Tab {
        yuding, story;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the id and title under the same keys onCreate reads on recreation.
        super.onSaveInstanceState(outState);
        outState.putString(SHOP_INFO_KEY, shopId);
        outState.putString(SHOP_TITLE_KEY, shopTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume to JPush, paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
