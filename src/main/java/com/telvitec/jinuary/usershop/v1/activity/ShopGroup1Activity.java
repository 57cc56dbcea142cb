/*
 * Shows the detail page of one group-buy: the group id comes from the launching intent or saved
 * state, and reload requests that group's detail. ShopGroupCallback fills the list header with
 * shop info, the rows with goods and the footer with stories. Plus and minus buttons on each row
 * change a goods item's num and recompute the total through calculateTotal and updateTotalPrice,
 * which stores totalPrice. The buy button then opens ConfirmOrderActivity with the selected goods,
 * fetching the last address first through ConfirmOrderCallback if none is cached. goodsList is one
 * shared Group: the adapter, both callbacks and the total calculation all read the same instance.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.util.ShareGroupHelper;
import com.telvitec.jinuary.usershop.v1.network.CountdownHelper;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.GroupOrderRequest;
import com.telvitec.jinuary.usershop.v1.parser.ShopGroupParser;
import com.telvitec.jinuary.usershop.v1.type.AddressInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupStoryInfo;
import com.telvitec.jinuary.usershop.v1.type.ShopGroupInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopGroup1Activity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>
{
    /**
     * Used both as the intent extra key and the saved-state key, and in both places it carries the
     * group id string.
     */
    public static String SHOP_GROUP_INFO_KEY = "ShopGroupActivity_info";

    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private GoodsAdapter adapter;
    private LinearLayout storyContainer;
    private TextView titleView;

    private View headerView;
    private TextView moneyView;
    private Button buyButton;

    /**
     * Created once in onCreate and only cleared and refilled afterwards, because GoodsAdapter
     * holds this same reference.
     */
    private Group<GroupGoodsInfo> goodsList;
    /**
     * Kept so reload can cancel an earlier detail request before queuing a new one.
     */
    private RequestHandle<?> goodsRequest;
    /**
     * Kept so the back key on the loading dialog can cancel the address request.
     */
    private RequestHandle<?> orderRequest;
    private ShopGroupCallback shopGroupCallback;
    private ConfirmOrderCallback orderCallback;
    private ShopGroupInfo shopGroupInfo;

    private Dialog loadingDialog;

    private String groupId;

    /**
     * Goods sum plus shipping, written by updateTotalPrice and passed as the formatted money extra
     * to ConfirmOrderActivity.
     */
    private double totalPrice = 0;
    /**
     * Cached after the first successful address load, so later buy taps skip the network request.
     */
    private AddressInfo address;

    private class ShopGroupCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser
    {

        public ShopGroupCallback(
                ResponseParser<? extends ResponseObject> responseParser,
                Context context)
        {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject responseData, ErrorInfo errorInfo)
        {
            // The loading overlay and the pull-to-refresh spinner are ended before the result is
            // handled, so they stop on both success and error.
            contentView.setVisibility(View.GONE);
            pullToRefreshList.onRefreshComplete();
            super.onResult(responseData, errorInfo);

            if (responseData != null && (responseData instanceof ShopGroupInfo))
            {
                // Cleared in place rather than replaced, because the adapter keeps a reference to
                // this list.
                goodsList.clear();

                shopGroupInfo = (ShopGroupInfo) responseData;
                // showShopInfo assigns moneyView, so it must run before notifyDataSetChanged
                // below, which recalculates the total and writes to moneyView.
                showShopInfo(shopGroupInfo);
                goodsList.addAll(shopGroupInfo.goodsInfos);
                showStories(shopGroupInfo.storyInfos);
                adapter.notifyDataSetChanged();

                if (goodsList.isEmpty())
                {
                    ToastUtils.showToast(context, "暂无数据", 1000);
                }

            }

            // The failure view appears only if nothing is shown yet; an error during a refresh
            // that already has goods keeps the old rows.
            if (errorInfo != null && goodsList.isEmpty())
            {
                showFailNet(R.id.fl_failNet, false);
            }
        }
    }

    private class ConfirmOrderCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser
    {

        public ConfirmOrderCallback(
                ResponseParser<? extends ResponseObject> responseParser,
                Context context)
        {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject responseData, ErrorInfo errorInfo)
        {
            // Dismissed before anything else, so the dialog closes on success, error or an empty
            // selection.
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }

            super.onResult(responseData, errorInfo);

            if (responseData != null && responseData instanceof Group)
            {
                @SuppressWarnings("unchecked")
                Group<AddressInfo> addressList = (Group<AddressInfo>) responseData;
                Intent intent = new Intent(context, ConfirmOrderActivity.class);
                intent.putExtra("Confirm_money", new DecimalFormat(
                        "0.00").format(totalPrice));
                // Only items with a positive num are sent on, e.g. rows at 2, 0 and 1 give a
                // two-item list.
                ArrayList<GroupGoodsInfo> list = new ArrayList<GroupGoodsInfo>();
                for (GroupGoodsInfo g : goodsList)
                {
                    if (g.num > 0)
                    {
                        list.add(g);
                    }
                }

                if (list.isEmpty())
                {
                    ToastUtils.showLongToast(context, "请选择商品");
                }
                else
                {
                    intent.putExtra("Confirm_info", list);
                    // With no saved address the address field stays null, so the next buy tap
                    // fetches the address list again.
                    if (!addressList.isEmpty())
                    {
                        address = addressList.get(0);
                        intent.putExtra("Confirm_address", address);
                    }
                    intent.putExtra("Confirm_group", shopGroupInfo);
                    startActivity(intent);
                }
            }
        }
    }

    private class GoodsAdapter extends BaseListAdapter<GroupGoodsInfo>
    {
        public GoodsAdapter(List<GroupGoodsInfo> datas, Context context)
        {
            super(datas, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: the holder is created once per inflated view and read back from
            // its tag afterwards.
            ViewHolder h = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_shop_group1, parent, false);
                h = new ViewHolder();
                h.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                h.infoView = (TextView) convertView.findViewById(R.id.tv_info);
                h.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                h.countView = (TextView) convertView.findViewById(R.id.tv_num);
                h.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
                h.addButton = (ImageButton) convertView.findViewById(R.id.ib_add);
                h.subButton = (ImageButton) convertView.findViewById(R.id.ib_sub);
                convertView.setTag(h);
            }
            else
            {
                h = (ViewHolder) convertView.getTag();
            }

            GroupGoodsInfo d = list.get(position);
            // Example: price 12.5 and guige "box" give "￥ 12.5/box", length 10; index 0 (the
            // currency sign) and 6 to 10 ("/box") are shrunk to 70% size.
            String temp = "￥ " + d.price + "/" + d.guige;
            SpannableString span = new SpannableString(temp);
            span.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(0.7f), temp.indexOf("/"), temp.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.priceView.setText(span);
            ImageLoaderUtil.loadImage(context, d.b_pic, h.photoView);
            h.titleView.setText(d.title);
            h.infoView.setText(d.info);
            // New listeners are bound on every call, so a recycled row always acts on the goods
            // item now at this position.
            h.addButton.setOnClickListener(new IncreaseClickListener(h.countView,
                    h.subButton, d));
            h.subButton.setOnClickListener(new DecreaseClickListener(h.countView,
                    h.subButton, d));
            // The minus button and count are hidden at zero, which keeps decrements from taking
            // num below zero.
            if (d.num <= 0)
            {
                h.subButton.setVisibility(View.GONE);
                h.countView.setVisibility(View.GONE);
            }
            else
            {
                h.subButton.setVisibility(View.VISIBLE);
                h.countView.setVisibility(View.VISIBLE);
            }
            h.countView.setText(d.num + "");
            return convertView;
        }

        private class ViewHolder
        {
            private TextView titleView;
            private TextView infoView;
            private TextView priceView;
            private TextView countView;
            private ImageView photoView;
            private ImageButton addButton;
            private ImageButton subButton;
        }

        /**
         * Lowers the item's count by one and hides the count and minus button when it reaches
         * zero; clicks can only occur while num is above zero.
         */
        private class DecreaseClickListener implements View.OnClickListener
        {
            private GroupGoodsInfo goods;
            private TextView countView;
            private ImageButton subButton;

            public DecreaseClickListener(TextView countView, ImageButton subButton,
                    GroupGoodsInfo goods)
            {
                this.countView = countView;
                this.subButton = subButton;
                this.goods = goods;
            }

            @Override
            public void onClick(View v)
            {
                goods.num--;
                countView.setText(goods.num + "");
                if (goods.num == 0)
                {
                    countView.setVisibility(View.GONE);
                    subButton.setVisibility(View.GONE);
                }
                calculateTotal();
            }
        }

        /**
         * Raises the item's count by one and makes the count and minus button visible, since they
         * may have been hidden at zero.
         */
        private class IncreaseClickListener implements View.OnClickListener
        {
            private GroupGoodsInfo goods;
            private TextView countView;
            private ImageButton subButton;

            public IncreaseClickListener(TextView countView, ImageButton subButton,
                    GroupGoodsInfo goods)
            {
                this.countView = countView;
                this.subButton = subButton;
                this.goods = goods;
            }

            @Override
            public void onClick(View v)
            {
                goods.num++;
                countView.setText(goods.num + "");
                countView.setVisibility(View.VISIBLE);
                subButton.setVisibility(View.VISIBLE);

                calculateTotal();
            }
        }

        /**
         * Every data refresh also recomputes the total, so the shown sum matches the newly loaded
         * goods.
         */
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            calculateTotal();
        }

    }

    /**
     * Shows the goods sum in moneyView; a zero sum shows 0.00 with no shipping and needs no
     * shopGroupInfo.
     */
    private void updateTotalPrice(double reserve)
    {
        if (reserve == 0)
        {
            String str = "<font color=\"#333333\">合计 </font><font color=\"#fa6543\">"
                    + new DecimalFormat("0.00").format(reserve)
                    + "</font><font color=\"#333333\">元</font>";
            moneyView.setText(Html.fromHtml(str));
        }
        else
        {
            // Shipping is charged only below the shop's free-shipping limit
            double money = reserve < shopGroupInfo.limitMoney ? shopGroupInfo.yunfei : 0.;
            // Example: limitMoney 50 and yunfei 5 give reserve 30 → 35.00 with a shipping note,
            // and reserve 60 → 60.00 with no note.
            totalPrice = reserve + money;
            String str = "<font color=\"#333333\">合计 </font><font color=\"#fa6543\">"
                    + new DecimalFormat("0.00").format(totalPrice)
                    + "</font><font color=\"#333333\">元</font>";
            if (money > 0)
            {
                // Shipping text is placed before the total, so the line reads the shipping fee
                // first, then the total.
                str = "</font><font color=\"#333333\">(运费：￥</font></font><font color=\"#333333\">"
                        + money + "</font></font><font color=\"#333333\">)</font>" + str;
            }
            moneyView.setText(Html.fromHtml(str));
        }
    }

    private void showStories(Group<GroupStoryInfo> storyGroup)
    {
        // The first two footer children come from the footer layout; everything after them is from
        // a previous load and is removed so that a refresh does not duplicate stories.
        if (storyContainer.getChildCount() > 2)
        {
            storyContainer.removeViews(2, storyContainer.getChildCount() - 2);
        }
        // A spacer of pad_10 height is added only when at least one story follows.
        if (!storyGroup.isEmpty())
        {
            View separater_view = new View(this);
            LinearLayout.LayoutParams separaterParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.pad_10));
            storyContainer.addView(separater_view, separaterParams);
        }
        for (GroupStoryInfo s : storyGroup)
        {
            View v = View.inflate(this, R.layout.item_shop_group_story, null);
            ImageView storyView = (ImageView) v.findViewById(R.id.iv_story);
            TextView detailView = (TextView) v.findViewById(R.id.tv_story);
            ImageLoaderUtil.loadImage(this, s.imageaddr, storyView);
            // Stories without text show only their image.
            if (TextUtils.isEmpty(s.detail))
            {
                detailView.setVisibility(View.GONE);
            }
            else
            {
                detailView.setText(s.detail);
            }

            storyContainer.addView(v);
        }
    }

    private void showShopInfo(ShopGroupInfo shopInfo)
    {
        // A value of "1" changes the buy button's label; any other value keeps the label from the
        // layout.
        if (shopInfo.isTailorGroup.equals("1"))
        {
            buyButton.setText("立即开团");
        }
        
        TextView nameView, timeView, infoView, priceView;
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        timeView = (TextView) headerView.findViewById(R.id.tv_endtime);
        infoView = (TextView) headerView.findViewById(R.id.tv_info);
        // Despite its name, this view shows the shop's contact number and is hidden when there is
        // none.
        priceView = (TextView) headerView.findViewById(R.id.tv_mobile);

        nameView.setText(shopInfo.title);
        infoView.setText(Html.fromHtml(shopInfo.info));
        if (TextUtils.isEmpty(shopInfo.shop_mobile))
        {
            priceView.setVisibility(View.GONE);
        }
        else
        {
            priceView.setText("联系方式：" + shopInfo.shop_mobile);
        }

        // Starts the countdown toward the group's end_time in the header's time view.
        CountdownHelper.startCountdown(timeView, shopInfo.end_time);

        ImageView photoView = (ImageView) headerView.findViewById(R.id.iv_logo);
        ImageLoaderUtil.loadImageWithClick(this, shopInfo.shop_img, photoView);

        moneyView = (TextView) findViewById(R.id.tv_money);
    }

    private void initViews()
    {
        // The back button has no case in this class's onClick switch, so its handling comes from
        // super.onClick.
        findViewById(R.id.ib_back).setOnClickListener(this);

        ImageButton moreButton = (ImageButton) findViewById(R.id.ib_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.ic_share);
        moreButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("团购详情");

        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.ptr_lv);
        pullToRefreshList.setVisibility(View.VISIBLE);
        listView = pullToRefreshList.getRefreshableView();
        // Only pull-down is enabled, which is why onPullUpToRefresh can stay empty.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshList.setOnRefreshListener(this);
        // goodsList must already exist here; onCreate creates it before calling initViews.
        adapter = new GoodsAdapter(goodsList, this);

        headerView = View.inflate(this, R.layout.header_shop_group, null);
        // Header and footer are added before setAdapter, as older ListView versions require.
        listView.addHeaderView(headerView);
        storyContainer = (LinearLayout) View.inflate(this,
                R.layout.footer_shop_group_story, null);
        listView.addFooterView(storyContainer);
        listView.setAdapter(adapter);

        // The full-screen loading view stays visible until the first detail result arrives in
        // ShopGroupCallback.
        contentView = findViewById(R.id.fl_loading);
        contentView.setVisibility(View.VISIBLE);

        buyButton = (Button) findViewById(R.id.btn_yuding);
        buyButton.setOnClickListener(this);
    }

    private void calculateTotal()
    {
        // Example: items at 12.5 × 2 and 3 × 1 give reserve 28.0.
        double reserve = 0;
        for (GroupGoodsInfo g : goodsList)
        {
            reserve += (g.price * g.num);
        }
        updateTotalPrice(reserve);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        reload();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
    }

    @Override
    protected void reload()
    {
        // An empty id shows an error toast and closes the page instead of sending a request.
        if (TextUtils.isEmpty(groupId))
        {
            ToastUtils.showToast(this, "数据异常", 1000);
            finish();
        }
        else
        {
            if (goodsRequest != null)
            {
                // Cancelling the earlier request keeps a slower, stale reply from overwriting
                // newer data.
                goodsRequest.cancel();
            }
            goodsRequest = appState.getGroupDetail(shopGroupCallback, groupId, "");
            appState.addToQueue(goodsRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh launch reads the id from the intent; a recreated activity reads it from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState == null)
        {
            groupId = getIntent().getStringExtra(SHOP_GROUP_INFO_KEY);
        }
        else
        {
            groupId = savedInstanceState.getString(SHOP_GROUP_INFO_KEY);
        }

        // With no id the activity finishes before any views or callbacks are created.
        if (TextUtils.isEmpty(groupId))
        {
            finish();
        }
        else
        {
            setContentView(R.layout.activity_shop_group);

            // Fields are set up before initViews and reload, which depend on goodsList, the
            // callbacks and the dialog.
            goodsList = new Group<GroupGoodsInfo>();
            shopGroupCallback = new ShopGroupCallback(new ShopGroupParser(), this);
            orderCallback = new ConfirmOrderCallback(new GroupOrderRequest(), this);
            loadingDialog = new DialogFactory(this).createDiyDialog();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Returning false leaves the back key unconsumed, so the dialog still closes
                    // in its default way after the request is cancelled.
                    if (keyCode == KeyEvent.KEYCODE_BACK && orderRequest != null)
                    {
                        orderRequest.cancel();
                    }
                    return false;
                }
            });
            initViews();

            adjustTitleHeight(findViewById(R.id.ll_title));

            reload();
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.ib_more:
            ShareGroupHelper sg = new ShareGroupHelper(this);
            sg.share("tg", groupId);
            break;

        case R.id.btn_yuding:
            // Nothing else happens here for a user who is not logged in.
            if (LoginHelper.isLoggedIn(this))
            {
                // Without a cached address, the intent is built later in ConfirmOrderCallback
                // after the address list loads.
                if (address == null)
                {
                    // No address cached yet: load the address list before confirming
                    loadingDialog.show();
                    orderRequest = appState.getLastAddress(orderCallback);
                    appState.addToQueue(orderRequest);
                }
                else
                {
                    // Same intent as in ConfirmOrderCallback, built at once from the cached
                    // address and current totalPrice.
                    Intent i = new Intent(this, ConfirmOrderActivity.class);
                    i.putExtra("Confirm_money", new DecimalFormat(
                            "0.00").format(totalPrice));
                    ArrayList<GroupGoodsInfo> list = new ArrayList<GroupGoodsInfo>();
                    for (GroupGoodsInfo g : goodsList)
                    {
                        if (g.num > 0)
                        {
                            list.add(g);
                        }
                    }

                    if (list.isEmpty())
                    {
                        ToastUtils.showLongToast(this, "请选择商品");
                    }
                    else
                    {
                        i.putExtra("Confirm_info", list);

                        i.putExtra("Confirm_group", shopGroupInfo);
                        i.putExtra("Confirm_address", address);
                        startActivity(i);
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Tells the JPush SDK the screen resumed, paired with the onPause call below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the id under the key onCreate reads back, so a recreated activity can reload the
        // same group.
        outState.putString(SHOP_GROUP_INFO_KEY, groupId);
    }
}
