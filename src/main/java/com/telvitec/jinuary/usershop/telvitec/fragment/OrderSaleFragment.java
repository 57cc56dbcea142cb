/*
 * Shows one type of sale order as a paged, pull-to-refresh list and lets the user cancel an order,
 * send it, or request an invoice from its row. onAttach and onCreate settle orderType, and
 * onCreate builds the loading dialog and the response tasks. onViewCreated then resets the list,
 * builds the views and requests page 1 through appState. OrderListTask's onResult merges each page
 * into the shared orders list and advances page, which onRefresh and onLoadMore then reuse. Row
 * buttons call cancelOrder or start activities, and a cancel result makes the host activity
 * refresh its fragments.
 */
package com.telvitec.jinuary.usershop.telvitec.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.activity.OrderSaleActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.OrderSaleDetailActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.SendOrderActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.SendTicketActivity;
import com.telvitec.jinuary.usershop.util.ShareCouponHelper;
import com.telvitec.jinuary.usershop.v1.activity.OrderActivity;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.OrderConfirmParser;
import com.telvitec.jinuary.usershop.v1.type.OrderConfirmInfo;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单Fragment
 */
public class OrderSaleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Pull-to-refresh wrapper around listView. It is set up in initViews, and OrderListTask ends
     * its refresh animation and sets its no-more-data flag.
     */
    private YPullToRefreshListView pullListView;

    private ListView listView;

    private OrderSaleFragment.OrderAdapter adapter;

    /**
     * Rows shown by the adapter. It is created fresh in onViewCreated before initViews passes it
     * to the adapter, and OrderListTask clears it or appends to it before calling
     * notifyDataSetChanged.
     */
    private List<OrderMsgInfo> orders;

    private View loadingView;

    private View failNetView;

    /**
     * Handle of the latest list request. loadOrders cancels it before issuing a new one, so only
     * one list load is queued at a time.
     */
    private RequestHandle<?> ordersLoader;

    private OrderSaleFragment.OrderListTask ordersTask;

    /**
     * Default order type. It is overwritten by the fragment argument in onAttach and by saved
     * state in onCreate.
     */
    private String orderType = "10";
    /**
     * Next page to request. Refresh resets it to 1, and OrderListTask increments it only when a
     * non-empty page arrives. For example, page 1 returns ten orders, so page becomes 2 and load
     * more asks for page 2. If that page comes back empty, page stays 2 and no-more-data is set.
     */
    private int page = 1; // 页码
    private ShopApi appState;

    /**
     * Handle of the running cancel request. It is replaced in cancelOrder and cancelled by the
     * dialog's back key and by onDestroy.
     */
    private RequestHandle<?> cancelLoader;
    private RequestHandle<?> pendingLoader;

    private OrderSaleFragment.CancelOrderTask cancelTask;
    private OrderSaleFragment.ConfirmOrderTask confirmTask;

    /**
     * Modal progress dialog, built in onCreate. cancelOrder shows it, and the task results or the
     * back key dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * Uses the current orderType and page, so callers set page first: 1 to reload, or leave it as
     * is to append.
     */
    private void loadOrders() {
        if (ordersLoader != null) ordersLoader.cancel();
        ordersLoader = appState.getSaleOrderList(ordersTask, orderType, page);
        appState.addToQueue(ordersLoader);
    }

    private void initViews(View v) {
        pullListView = (YPullToRefreshListView) v.findViewById(R.id.ptr_lv);
        // Automatic load-more is the only way further pages load, because the mode set below
        // allows pulling only from the top.
        pullListView.setAutoLoadmore(true);

        // onRefresh resets page to 1 so the next result replaces the list. onLoadMore keeps the
        // page that the previous result advanced to, so its result is appended.
        pullListView.setListener(new YPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadOrders();
            }

            @Override
            public void onLoadMore() {
                loadOrders();
            }
        });
        loadingView = v.findViewById(R.id.fl_loading);
        // Stays visible until the first OrderListTask result hides it.
        loadingView.setVisibility(View.VISIBLE);
        failNetView = v.findViewById(R.id.fl_failNet);

        listView = pullListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The adapter is attached before any data arrives, and later pages reach it only through
        // notifyDataSetChanged in OrderListTask.
        adapter = new OrderSaleFragment.OrderAdapter(orders, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    /**
     * Same effect as a pull to refresh: page 1 is reloaded and the list replaced. Used by
     * onActivityResult.
     */
    public void refresh() {
        page = 1;
        loadOrders();
    }

    /**
     * Binds OrderMsgInfo rows. It derives the status label and colour, the price text and the
     * visible action buttons from ding_dan_type, type and ticket_statue.
     */
    private class OrderAdapter extends BaseListAdapter<OrderMsgInfo> {
        private int itemPadding, itemWidth;

        public OrderAdapter(List<OrderMsgInfo> items, Context context) {
            super(items, context);
            itemPadding = context.getResources().getDimensionPixelOffset(R.dimen.pad_10);
            // Fits four columns with five paddings around them. For example, a 1080 px screen and
            // 30 px padding give (1080 - 150) / 4 = 232 px.
            itemWidth = (ScreenUtils.getScreenWidth(context) - 5 * itemPadding) / 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder h;
            // Rows are recycled, and the holder stored as the view tag avoids repeating the
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent,
                        false);
                h = new ViewHolder();
                h.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                h.statusText = (TextView) convertView.findViewById(R.id.tv_statue);
                h.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                h.payText = (TextView) convertView.findViewById(R.id.tv_pay);
                h.cancelText = (TextView) convertView.findViewById(R.id.tv_cancel);
                h.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);
                h.confirmText = (TextView) convertView.findViewById(R.id.tv_confirm);
                h.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
                h.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
                h.sendText = (TextView) convertView.findViewById(R.id.tv_send);
                h.shareText = (TextView) convertView.findViewById(R.id.tv_share_tailor);
                h.countText = (TextView) convertView.findViewById(R.id.tv_count);
                h.ticketText = (TextView) convertView.findViewById(R.id.tv_ticket);
                h.typeText = (TextView) convertView.findViewById(R.id.tv_goods_type_name);


                h.photoView = (RoundedImageView) convertView.findViewById(R.id.iv_photo);

                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            OrderMsgInfo order = list.get(position);
            h.nameText.setText(order.goods_name);

            ImageOptions.imageLoader.displayImage(order.b_pic, h.photoView,
                    ImageOptions.rgbOptions);
            // Only for ding_dan_type "1" is the label fixed locally by type (1 or 2); every other
            // case shows the server's order_type_name.
            if (order.ding_dan_type.equals("1")) {
                if (order.type == 1) {
                    h.statusText.setText("待转移");
                } else if (order.type == 2) {
                    h.statusText.setText("待发货");
                } else {
                    h.statusText.setText(order.order_type_name);
                }
            } else {
                h.statusText.setText(order.order_type_name);
            }

            // For example, price 12.5 and 3 items give "￥12.5 x 3". The spans shrink the currency
            // sign (index 0 to 1) and everything from the first "x" to the end to 70%, and grey
            // that tail.
            String price = "￥" + order.goods_price + " x " + order.goods_nums;
            SpannableString ss = new SpannableString(price);
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.7f), price.indexOf("x"), price.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(OrderSaleFragment.this.getResources().getColor(R.color.text_gray_aa)),
                    price.indexOf("x"), price.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            h.priceText.setText(ss);
            // Html.fromHtml renders the font tag, so only the order total is drawn in red.
            String s = "共" + order.goods_nums + "件商品 合计<font color='#f94630'>" + order.price + "</font>元";
            h.countText.setText(Html.fromHtml(s));

            // Chooses the status colour and buttons. "0" is red with cancel. "1" is blue, and
            // shows cancel plus send only when type is 2. Anything else is green with all actions
            // hidden. Listeners are rebuilt on each bind so a recycled row acts on its current
            // order.
            if (order.ding_dan_type.equals("0")) {
                h.statusText.setTextColor(OrderSaleFragment.this.getResources().getColor(R.color.text_red));
                h.cancelText.setVisibility(View.VISIBLE);
                h.cancelText.setOnClickListener(new OrderAdapter.CancelClickListener("" + order.id));
                h.confirmText.setVisibility(View.GONE);
                h.sendText.setVisibility(View.GONE);
            } else if (order.ding_dan_type.equals("1")) {
                h.statusText.setTextColor(OrderSaleFragment.this.getResources().getColor(R.color.text_blue));
                if (order.type == 2) {
                    h.actionLayout.setVisibility(View.VISIBLE);
                    h.cancelText.setVisibility(View.VISIBLE);
                    h.cancelText.setOnClickListener(new OrderAdapter.CancelClickListener("" + order.id));
                    h.sendText.setVisibility(View.VISIBLE);
                    h.sendText.setOnClickListener(new OrderAdapter.SendClickListener(order));
                } else {
                    h.actionLayout.setVisibility(View.GONE);
                    h.cancelText.setVisibility(View.GONE);
                    h.sendText.setVisibility(View.GONE);
                }
            } else {
                h.statusText.setTextColor(OrderSaleFragment.this.getResources().getColor(R.color.text_green));
                h.actionLayout.setVisibility(View.GONE);
                h.payText.setVisibility(View.GONE);
                h.cancelText.setVisibility(View.GONE);
                h.confirmText.setVisibility(View.GONE);
                h.sendText.setVisibility(View.GONE);
            }

            h.typeText.setText("  " + order.goods_type_name + "  ");

            // The invoice button appears only for type 2 orders whose ding_dan_type is 1, 3, 4 or
            // 5 and whose ticket_statue is 1.
            if (order.type == 2 && (order.ding_dan_type.equals("4")
                    || order.ding_dan_type.equals("3") || order.ding_dan_type.equals("1") || order.ding_dan_type.equals("5"))) {
                if (order.ticket_statue == 1) {
                    h.ticketText.setText("开具发票");
                    h.ticketText.setVisibility(View.VISIBLE);
                    h.ticketText.setOnClickListener(new OrderAdapter.TicketClickListener("" + order.id));
                } else {
                    h.ticketText.setVisibility(View.GONE);
                }
            } else {
                h.ticketText.setVisibility(View.GONE);
            }


            // Overrides the actionLayout choices made above. The bar is hidden, then shown again
            // only if at least one of its action children is visible.
            h.actionLayout.setVisibility(View.GONE);
            if (h.cancelText.getVisibility() == View.VISIBLE
                    || h.confirmText.getVisibility() == View.VISIBLE
                    || h.payText.getVisibility() == View.VISIBLE
                    || h.shareText.getVisibility() == View.VISIBLE
                    || h.commentText.getVisibility() == View.VISIBLE
                    || h.discountText.getVisibility() == View.VISIBLE
                    || h.ticketText.getVisibility() == View.VISIBLE) {
                h.actionLayout.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView statusText, priceText, countText, nameText, cancelText, payText, confirmText,
                    typeText, shareText, commentText, discountText, sendText, ticketText;
            private RoundedImageView photoView;
            private LinearLayout actionLayout;
        }

        /**
         * Opens the invoice screen for one order id.
         */
        private class TicketClickListener implements android.view.View.OnClickListener {
            private String orderId = "";

            public TicketClickListener(String orderId) {
                this.orderId = orderId;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSaleFragment.this.getActivity(), SendTicketActivity.class);
                intent.putExtra("id", orderId);
                // Started with request code 0 so the outcome reaches onActivityResult, which
                // reloads the list.
                OrderSaleFragment.this.startActivityForResult(intent, 0);
            }
        }


        /**
         * Routes a row's cancel tap to the fragment's cancelOrder with that row's order id.
         */
        private class CancelClickListener implements android.view.View.OnClickListener {

            private String orderId = "";

            public CancelClickListener(String orderId) {
                this.orderId = orderId;
            }

            @Override
            public void onClick(View v) {
                cancelOrder(orderId);
            }
        }

        /**
         * Passes the whole order object as the "info" extra. It is started without a result, so
         * returning does not reload the list.
         */
        private class SendClickListener implements android.view.View.OnClickListener {

            private OrderMsgInfo order;

            public SendClickListener(OrderMsgInfo order) {
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SendOrderActivity.class);
                intent.putExtra("info", order);
                OrderSaleFragment.this.startActivity(intent);
            }
        }
    }

    /**
     * The dialog is shown before the request is queued, and CancelOrderTask or the back key
     * dismisses it. Any earlier cancel request is cancelled first, so only the newest one reports
     * back.
     */
    private void cancelOrder(String orderId) {
        loadingDialog.show();
        if (cancelLoader != null) {
            cancelLoader.cancel();
        }
        cancelLoader = appState.cancelBusinessOrder(cancelTask, orderId, "1");
        appState.addToQueue(cancelLoader);
    }


    /**
     * After the dialog is dismissed and the response handled, the host is cast to
     * OrderSaleActivity and asked to refresh all its fragments. This step is skipped once the
     * fragment is detached.
     */
    private class CancelOrderTask extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public CancelOrderTask(ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo error) {
            if (loadingDialog != null) loadingDialog.dismiss();
            super.onResult(result, error);
            handleSuccess(result, false);
            if (OrderSaleFragment.this.getActivity() != null) {
                ((OrderSaleActivity) OrderSaleFragment.this.getActivity()).refreshFragments();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return, or one without data, leaves the list unchanged; only an OK result
        // with data triggers a reload from page 1.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        refresh();
    }

    /**
     * Reads the type before onCreate runs. Without arguments the field keeps "10". With arguments
     * but no value, or an empty one, orderType becomes "0".
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            orderType = args.getString("OrderFragment_type");
        }
        if (TextUtils.isEmpty(orderType)) {
            orderType = "0";
        }
    }

    /**
     * Every activity started from this fragment slides in with activity_anim_in and has no exit
     * animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
    }

    /**
     * Invoice screens also start through this override, so they get the same transition.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the argument read in onAttach. If it is still empty
        // and getActivity() is non-null, the host is finished and setup stops; "10" is used only when getActivity() is
        // null.
        if (savedInstanceState != null) {
            orderType = savedInstanceState.getString("OrderFragment_type");
        }
        if (TextUtils.isEmpty(orderType)) {
            if (getActivity() != null) {
                getActivity().finish();
                return;// 出错
            }
            orderType = "10";
        }
        // Created here, before any view exists, because cancelOrder and both tasks reference it.
        loadingDialog = new DialogFactory(getActivity()).createDiyDialog();

        // Back dismisses the dialog and cancels the outstanding requests. Returning false still
        // lets the dialog handle the key itself.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (cancelLoader != null) {
                        cancelLoader.cancel();
                    }
                    if (pendingLoader != null) {
                        pendingLoader.cancel();
                    }
                }
                return false;
            }
        });

        appState = ((BaseApplication) getActivity().getApplication()).appState;
        // The TypeToken carries the generic Group<OrderMsgInfo> type into the handler, which a
        // plain class literal cannot express.
        ordersTask = new OrderSaleFragment.OrderListTask(getActivity(), new TypeToken<Group<OrderMsgInfo>>() {
        }.getType());
        cancelTask = new OrderSaleFragment.CancelOrderTask(new CancelOrderApi(), getActivity());
        confirmTask = new OrderSaleFragment.ConfirmOrderTask(new OrderConfirmParser(), getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: orders must exist before initViews hands it to the adapter, and the views
        // must exist before loadOrders, because the result touches loadingView and pullListView.
        orders = new ArrayList<OrderMsgInfo>();
        page = 1;
        initViews(view);
        loadOrders();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key read back in onCreate, so the chosen order type survives recreation.
        outState.putString("OrderFragment_type", orderType);
    }

    /**
     * Merges one page of results into orders and handles list-load failures.
     */
    private class OrderListTask extends StatusResponseHandler<OrderMsgInfo> {
        public OrderListTask(Context context, Type specificType) {
            super(context, specificType);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo error) {
            loadingView.setVisibility(View.GONE);
            pullListView.onRefreshComplete();
            // Results that are not a Group leave the list untouched. Page 1 results replace the
            // list; an empty page marks the end of the data, and a non-empty one advances page.
            if (result != null && result instanceof Group) {

                Group<OrderMsgInfo> tempOrders = (Group<OrderMsgInfo>) result;
                if (page == 1) {
                    orders.clear();
                }
                if (!tempOrders.isEmpty()) {
                    page++;
                } else {
                    pullListView.setNoMoreData(true);
                }
                orders.addAll(tempOrders);
                adapter.notifyDataSetChanged();
            }
            // The full-screen failure view appears only when there is nothing to show. Its retry
            // button hides it, shows the loading view and requests the current page again.
            if (error != null) {
                if (orders.isEmpty()) {
                    failNetView.setVisibility(View.VISIBLE);
                    failNetView.findViewById(R.id.btn_failNet).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    failNetView.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.VISIBLE);
                                    loadOrders();

                                }
                            });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * The tapped order is read through the parent's adapter. Its id goes to the detail screen as a
     * string extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderMsgInfo order = (OrderMsgInfo) parent.getItemAtPosition(position);
        if (order != null) {
            Intent intent = new Intent(getActivity(), OrderSaleDetailActivity.class);
            intent.putExtra("XDOrderEditActivity_info", "" + order.id);
            startActivity(intent);
        }
    }

    /**
     * Stops cancel and pending requests so their callbacks do not touch the dialog after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancelLoader != null) cancelLoader.cancel();
        if (pendingLoader != null) pendingLoader.cancel();
    }

    /**
     * On an OrderConfirmInfo result, the share-coupon prompt is shown when share_discount is "1".
     * Then the host, cast to OrderActivity, refreshes its fragments if it is still attached.
     */
    private class ConfirmOrderTask extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public ConfirmOrderTask(ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo error) {
            if (loadingDialog != null) loadingDialog.dismiss();
            super.onResult(result, error);
            if (result != null && (result instanceof OrderConfirmInfo)) {
                OrderConfirmInfo pay = (OrderConfirmInfo) result;
                if (pay.share_discount.equals("1")) {
                    new ShareCouponHelper(OrderSaleFragment.this.getActivity()).showCoupon(pay.order_id, true, pay.num + "");
                }
                if (OrderSaleFragment.this.getActivity() != null) {
                    ((OrderActivity) OrderSaleFragment.this.getActivity()).refreshFragments();
                }
            }
        }
    }


}
