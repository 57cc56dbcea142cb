/*
 * Shows the user's transfer orders as a paged list with pull-to-refresh and automatic load-more,
 * and tapping a row opens TransOrderInfoActivity for that order. All loads go through reload,
 * which requests the page held in pageIndex and sends the answer to OrderListCallback. pageIndex
 * is shared state: onResume and pull-to-refresh reset it to 1, and each non-empty page advances
 * it. A page-1 response replaces the list, while later pages are appended to it. onCreate must
 * create the orders list before initViews, because the adapter is built on that same list instance
 * and is refreshed by notifyDataSetChanged.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TransOrderListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * The single list instance shared with the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current data.
     */
    private List<OrderMsgInfo> orders;
    private View loadingView;

    private ShopApi requestManager;
    private OrderListCallback listCallback;
    private ListActionCallback actionCallback;
    private RequestHandle<?> loadTask;
    private Dialog dialog;
    private RequestHandle<?> cancelTask;
    private YPullToRefreshListView pullListView;
    private ListView listView;
    private OrderListAdapter adapter;
    /**
     * The 1-based number of the next page to request.
     */
    private int pageIndex = 1;

    private class OrderListCallback extends
            StatusResponseHandler<OrderMsgInfo> {

        public OrderListCallback(Context c, Type type) {
            super(c, type);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onResult(ResponseObject data, ErrorInfo err) {
            loadingView.setVisibility(View.GONE);
            pullListView.onRefreshComplete();
            if (data != null && data instanceof Group) {
                Group<OrderMsgInfo> newMembers = (Group<OrderMsgInfo>) data;
                // After onResume, pageIndex is 1. A page of 10 orders clears the old list, appends
                // the 10, and moves pageIndex to 2, so the next load-more asks for page 2. An
                // empty page sets no-more-data and leaves pageIndex where it is.
                if (pageIndex == 1) {
                    orders.clear();
                }
                if (newMembers.isEmpty()) {
                    pullListView.setNoMoreData(true);
                } else {
                    pageIndex++;
                }
                orders.addAll(newMembers);
                adapter.notifyDataSetChanged();

            }
            // The failure view appears only when the list has nothing to show. A failed load-more
            // keeps the rows already loaded.
            if (err != null && orders.isEmpty()) {
                showFailNet(R.id.fl_failNet, false);
            }
        }
    }

    private class ListActionCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public ListActionCallback(
                ResponseParser<? extends ResponseObject> parser, Context c) {
            super(parser, c);
        }

        /**
         * Dismisses the shared dialog, runs the base handling, then calls handleSuccess with
         * false, even when object is null.
         */
        @Override
        protected void onResult(ResponseObject object, ErrorInfo error) {
            if (dialog != null) {
                dialog.dismiss();
            }
            super.onResult(object, error);
            handleSuccess(object, false);
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("转移确认");
        findViewById(R.id.ib_back).setOnClickListener(this);

        pullListView = (YPullToRefreshListView) findViewById(R.id.ptr_lv);
        // Scrolling to the end triggers onLoadMore, which requests the current pageIndex. A
        // refresh first resets pageIndex to 1, so its response replaces the list.
        pullListView.setAutoLoadmore(true);
        pullListView
                .setListener(new YPullToRefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        pageIndex = 1;
                        reload();
                    }

                    @Override
                    public void onLoadMore() {
                        reload();

                    }
                });

        loadingView = findViewById(R.id.fl_loading);
        loadingView.setVisibility(View.VISIBLE);
        listView = pullListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        // The manual pull gesture is allowed only from the top. Further pages come from auto
        // load-more.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new OrderListAdapter(orders, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void reload() {
        // Cancels any load still in flight before queuing the new one, so only the latest request
        // is tracked.
        if (loadTask != null) {
            loadTask.cancel();
        }

        loadTask = requestManager.getBrandOrderList(listCallback, pageIndex);
        requestManager.addToQueue(loadTask);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // No view id is handled here; every click is left to the base class.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_manager);
        adjustTitleHeight(findViewById(R.id.ll_title));

        dialog = new DialogFactory(this).createDiyDialog();
        // Back on the dialog closes it and cancels any tracked cancel request. Returning false
        // leaves the key unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (cancelTask != null) {
                        cancelTask.cancel();
                    }
                }
                return false;
            }
        });

        requestManager = ((BaseApplication) getApplication()).appState;
        // The type token makes the callback parse the response as a Group of OrderMsgInfo, which
        // is the type onResult checks for.
        listCallback = new OrderListCallback(this,
                new TypeToken<Group<OrderMsgInfo>>() {
                }.getType());
        actionCallback = new ListActionCallback(
                new CancelOrderApi(), this);
        // The list is created before initViews because the adapter built there keeps this same
        // instance.
        orders = new ArrayList<OrderMsgInfo>();
        pageIndex = 1;
        initViews();
    }

    @Override
    public void onDestroy() {
        // Cancels the tracked requests so their callbacks do not touch views after the activity is
        // gone.
        super.onDestroy();
        if (cancelTask != null) {
            cancelTask.cancel();
        }
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's item is looked up through the parent adapter and checked for null before use.
        // Its id is sent as a string under the key TransOrderInfoActivity reads in onCreate.
        OrderMsgInfo orderInfo = (OrderMsgInfo) parent
                .getItemAtPosition(position);

        if (orderInfo != null) {
            Intent intent = new Intent(this,
                    TransOrderInfoActivity.class);
            intent.putExtra("XDOrderEditActivity_info",
                    orderInfo.id + "");

            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        pageIndex = 1;
        reload();
    }

    private class OrderListAdapter extends BaseListAdapter<OrderMsgInfo> {

        public OrderListAdapter(List<OrderMsgInfo> list, Context context) {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            ViewHolder viewHolder;

            // A new row view is inflated only when there is none to recycle. Its looked-up
            // children are cached in a ViewHolder tag, so recycled rows skip the findViewById
            // calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_trans_order_list, container, false);

                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.statusView = (TextView) convertView
                        .findViewById(R.id.tv_statue);
                viewHolder.priceView = (TextView) convertView
                        .findViewById(R.id.tv_price);
                viewHolder.attrLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_attr);
                viewHolder.countView = (TextView) convertView
                        .findViewById(R.id.tv_count);
                viewHolder.typeView = (TextView) convertView
                        .findViewById(R.id.tv_goods_type_name);
                viewHolder.photoView = (ImageView) convertView
                        .findViewById(R.id.iv_photo);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            OrderMsgInfo goods = list.get(position);

            viewHolder.nameView.setText(goods.goods_name);
            ImageOptions.imageLoader.displayImage(
                    goods.b_pic, viewHolder.photoView, ImageOptions.rgbOptions);

            // The status rule matches the details screen, except that the order type arrives here
            // as a string and is compared with "1".
            if (goods.ding_dan_type.equals("1")) {
                viewHolder.statusView.setText("等待验卡");
            } else {
                viewHolder.statusView.setText(goods.order_type_name);
            }
            // The text uses the item's own quantity, for example "￥10 x 3". The currency sign and
            // the part from "x" onward are drawn at 70% size, and that tail is grayed.
            String price = "￥" + goods.goods_price + " x " + goods.goods_nums;
            SpannableString ss = new SpannableString(price);
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.7f), price.indexOf("x"),
                    price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.text_gray_aa)), price.indexOf("x"),
                    price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.priceView.setText(ss);

            // In the list row, the view named for a count shows the creation date.
            viewHolder.countView.setText(goods.create_date);
            viewHolder.typeView.setText("  " + goods.goods_type_name + "  ");

            return convertView;
        }

        private class ViewHolder {

            public TextView nameView;
            public TextView priceView;
            public TextView countView;
            private LinearLayout attrLayout;
            private ImageView photoView;
            public TextView statusView;
            public TextView typeView;
        }

    }

}
