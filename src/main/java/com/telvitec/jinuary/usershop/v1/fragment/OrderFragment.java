/*
 * Shows a paged, pull-to-refresh list of orders filtered by an order type string taken from
 * fragment arguments or saved state (default "10"), and lets the user pay, cancel, confirm
 * receipt, delay receipt, request an invoice or open an order's details. onCreate builds the
 * loading dialog, the API handle and the response callbacks; onViewCreated then resets the list
 * and page counter, wires the views and requests the first page. OrderListCallback writes each
 * page into the shared orders list that backs OrderAdapter and advances pageNum. The cancel and
 * confirm callbacks dismiss the loading dialog and ask the hosting OrderActivity to refresh its
 * fragments, and row buttons call back into the fragment's private request methods with the order
 * id.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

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
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.activity.RequireTicketActivity;
import com.telvitec.jinuary.usershop.util.ShareCouponHelper;
import com.telvitec.jinuary.usershop.v1.activity.OrderActivity;
import com.telvitec.jinuary.usershop.v1.activity.OrderDetailActivity;
import com.telvitec.jinuary.usershop.v1.activity.PayActivity;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.OrderConfirmParser;
import com.telvitec.jinuary.usershop.v1.type.OrderConfirmInfo;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Order type sent with every list request; onAttach and onCreate both fall back to "10" when
     * no usable value is found.
     */
    private String orderType = "10";

    // 加载框
    private View loadingView;

    // 错误提示框
    private View failNetView;

    /**
     * Shared with OrderAdapter, so OrderListCallback changes rows by mutating this list and
     * calling notifyDataSetChanged rather than replacing it.
     */
    private List<OrderMsgInfo> orders;
    private OrderAdapter adapter;
    /**
     * Next page to request, starting at 1; it is reset to 1 on refresh and advanced only after a
     * non-empty page arrives.
     */
    private int pageNum = 1;

    // 下拉列表
    private ListView listView;
    private YPullToRefreshListView refreshListView;

    private ShopApi shopApi;
    /**
     * actionRequest is shared by cancel and delay, so starting one cancels the other; confirm has
     * its own handle.
     */
    private RequestHandle<?> listRequest, actionRequest, confirmRequest;
    private OrderListCallback orderListCallback;
    private CancelCallback cancelCallback;
    private ConfirmCallback confirmCallback;

    private Dialog loadingDialog;

    /**
     * Cancels any earlier list request before queueing a new one, so listRequest tracks at most
     * one list request and its page comes from the current pageNum.
     */
    private void loadOrders() {
        if (listRequest != null) {
            listRequest.cancel();
        }
        listRequest = shopApi.getOrderList(orderListCallback, orderType, pageNum);
        shopApi.addToQueue(listRequest);
    }

    private void initViews(View view) {
        refreshListView = (YPullToRefreshListView) view.findViewById(R.id.ptr_lv);
        refreshListView.setAutoLoadmore(true);
        refreshListView.setListener(new YPullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Setting pageNum to 1 makes OrderListCallback clear the old rows when the
                // response arrives, so the list is replaced instead of appended to.
                pageNum = 1;
                loadOrders();
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses the current pageNum, which OrderListCallback has already
                // advanced past the last non-empty page.
                loadOrders();
            }
        });

        loadingView = view.findViewById(R.id.fl_loading);
        // The loading overlay starts visible and is hidden by OrderListCallback on the first
        // response, whether it succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);
        failNetView = view.findViewById(R.id.fl_failNet);
        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);

        // Only pull-from-start is enabled here; loading further pages relies on the auto load-more
        // set above.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // orders must already be allocated when this runs, since the adapter wraps that exact list
        // instance; onViewCreated creates it first.
        adapter = new OrderAdapter(orders, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    // 延迟收货
    private void delayOrder(String mId) {
        loadingDialog.show();
        if (actionRequest != null) actionRequest.cancel();
        // Delay reuses confirmCallback, so a successful delay is handled like a confirmation,
        // including the coupon check and the fragment refresh.
        actionRequest = shopApi.delayOrder(confirmCallback, mId);
        shopApi.addToQueue(actionRequest);
    }

    // 取消订单
    private void cancelOrder(String mId) {
        loadingDialog.show();
        if (actionRequest != null) actionRequest.cancel();
        actionRequest = shopApi.cancelOrder(cancelCallback, mId);
        shopApi.addToQueue(actionRequest);
    }

    // 确认收货
    private void confirmOrder(String mId) {
        loadingDialog.show();
        if (confirmRequest != null) confirmRequest.cancel();
        confirmRequest = shopApi.confirmOrder(confirmCallback, mId);
        shopApi.addToQueue(confirmRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    /**
     * Public entry point for the host to reload from page 1, replacing current rows once the
     * response arrives.
     */
    public void refresh() {
        pageNum = 1;
        loadOrders();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read on attach so orderType is set before onCreate, which may overwrite it
        // from saved state.
        Bundle b = getArguments();
        if (b != null) {
            orderType = b.getString("OrderFragment_type");
        }
        if (TextUtils.isEmpty(orderType)) {
            orderType = "10";
        }
    }

    /**
     * Every activity launched from this fragment, including the detail, pay and invoice screens,
     * plays the same enter animation with no exit animation.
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
        // A restored fragment takes its type from saved state; if that entry is missing or empty,
        // the check below treats it as unusable.
        if (savedInstanceState != null) {
            orderType = savedInstanceState.getString("OrderFragment_type");
        }
        if (TextUtils.isEmpty(orderType)) {
            // With an empty type and a live activity the host is finished and onCreate returns
            // early, so the dialog, API handle and callbacks stay unset; only without an activity
            // does it fall back to "10".
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
            orderType = "10";
        }

        loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
        // Back on the loading dialog dismisses it and cancels both pending action requests;
        // returning false leaves the key event unconsumed for the dialog's default handling.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (actionRequest != null) actionRequest.cancel();
                    if (confirmRequest != null) confirmRequest.cancel();
                }
                return false;
            }
        });

        // Assumes the application object is a BaseApplication; its appState field supplies the API
        // used for every request here.
        shopApi = ((BaseApplication) getActivity().getApplication()).appState;
        // The anonymous TypeToken subclass captures the generic type Group<OrderMsgInfo> so the
        // handler can parse the list response into that type.
        orderListCallback = new OrderListCallback(getActivity(), new TypeToken<Group<OrderMsgInfo>>() {
        }.getType());
        cancelCallback = new CancelCallback(new CancelOrderApi(), getActivity());
        confirmCallback = new ConfirmCallback(new OrderConfirmParser(), getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list and page 1 on each view creation mean a recreated view starts empty and
        // reloads from the first page.
        orders = new ArrayList<OrderMsgInfo>();
        pageNum = 1;
        initViews(view);
        loadOrders();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onAttach and onCreate read, so the type survives
        // recreation.
        outState.putString("OrderFragment_type", orderType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter view rather than orders directly; a null item is
        // ignored.
        OrderMsgInfo info = (OrderMsgInfo) parent.getItemAtPosition(position);
        if (info != null) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            // The order id is passed as a string, built by concatenating it with an empty string.
            intent.putExtra("XDOrderEditActivity_info", "" + info.id);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending cancel, delay and confirm requests are cancelled so their callbacks do not run
        // against a destroyed fragment.
        if (actionRequest != null) actionRequest.cancel();
        if (confirmRequest != null) confirmRequest.cancel();
    }

    private class OrderListCallback extends StatusResponseHandler<OrderMsgInfo> {

        public OrderListCallback(Context context, Type clazz) {
            super(context, clazz);
        }

        /**
         * Handles success and failure in one place: overlay and refresh indicator are always
         * cleared first, then rows are updated only when the response is a Group.
         */
        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            loadingView.setVisibility(View.GONE);
            refreshListView.onRefreshComplete();
            if (response != null && response instanceof Group<?>) {
                Group<OrderMsgInfo> msgList = (Group<OrderMsgInfo>) response;
                // Example: a refresh sets pageNum to 1, the response has 10 orders, so rows are
                // cleared, the 10 are added and pageNum becomes 2; a later empty page leaves
                // pageNum at 2 and marks the list as having no more data.
                if (pageNum == 1) {
                    orders.clear();
                }
                if (!msgList.isEmpty()) {
                    pageNum += 1;
                } else {
                    refreshListView.setNoMoreData(true);
                }
                orders.addAll(msgList);
                adapter.notifyDataSetChanged();
            }

            // The error view appears only when nothing is listed, so a failed load-more keeps the
            // existing rows on screen.
            if (error != null && orders.isEmpty()) {
                failNetView.setVisibility(View.VISIBLE);
                failNetView.findViewById(R.id.btn_failNet).setOnClickListener(new View.OnClickListener() {

                    // Retry hides the error view, shows the loading overlay and reloads with the
                    // current pageNum.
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

    private class CancelCallback extends ResponseParser {
        public CancelCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> resp, Context context) {
            super(resp, context);
        }

        /**
         * The loading dialog is dismissed before the base handling; the host refresh then runs
         * after every response, and the host must be an OrderActivity for the cast to succeed.
         */
        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            if (loadingDialog != null) loadingDialog.dismiss();
            super.onResult(response, error);
            handleSuccess(response, false);
            if (getActivity() != null) ((OrderActivity) getActivity()).refreshFragments();
        }
    }

    private class ConfirmCallback extends ResponseParser {
        public ConfirmCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> resp, Context context) {
            super(resp, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            if (loadingDialog != null) loadingDialog.dismiss();
            super.onResult(response, error);
            // Only a parsed OrderConfirmInfo triggers the follow-up; a share_discount of "1" shows
            // the share coupon for that order before the host fragments are refreshed.
            if (response != null && response instanceof OrderConfirmInfo) {
                OrderConfirmInfo info = (OrderConfirmInfo) response;
                if (info.share_discount.equals("1")) {
                    ShareCouponHelper helper = new ShareCouponHelper(getActivity());
                    helper.showCoupon(info.order_id, true, "" + info.num);
                }
                if (getActivity() != null) ((OrderActivity) getActivity()).refreshFragments();
            }
        }
    }

    private class OrderAdapter extends BaseListAdapter<OrderMsgInfo> {

        private int itemWidth;
        private int padding;

        /**
         * Example: a 1080 px screen with a 30 px pad_10 gives itemWidth (1080 - 150) / 4 = 232.
         */
        public OrderAdapter(List<OrderMsgInfo> list, Context mContext) {
            super(list, mContext);
            padding = mContext.getResources().getDimensionPixelOffset(R.dimen.pad_10);
            int width = ScreenUtils.getScreenWidth(mContext);
            itemWidth = (width - padding * 5) / 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: views are looked up once per inflated row and reused
            // through the tag when the list recycles the row.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name); // 名称
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_statue); // 状态
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_price); // 价格
                holder.payText = (TextView) convertView.findViewById(R.id.tv_pay); // 付款
                holder.cancelText = (TextView) convertView.findViewById(R.id.tv_cancel); // 取消
                holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);
                holder.attrLayout = (LinearLayout) convertView.findViewById(R.id.ll_attr);
                holder.confirmText = (TextView) convertView.findViewById(R.id.tv_confirm); // 确认收货
                holder.commentText = (TextView) convertView.findViewById(R.id.tv_comment); // 评价
                holder.discountText = (TextView) convertView.findViewById(R.id.tv_discount); // 优惠
                holder.shareTailorText = (TextView) convertView.findViewById(R.id.tv_share_tailor);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_count); // 总价
                holder.delayText = (TextView) convertView.findViewById(R.id.tv_delay); // 延长收货
                holder.ticketText = (TextView) convertView.findViewById(R.id.tv_ticket); // 开发票
                holder.goodsTypeText = (TextView) convertView.findViewById(R.id.tv_goods_type_name);
                holder.photoImage = (RoundedImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OrderMsgInfo msgInfo = list.get(position);
            holder.nameText.setText(msgInfo.goods_name);

            // Loads the order's picture through the shared image loader using the rgbOptions
            // display settings.
            ImageOptions.imageLoader.displayImage(msgInfo.b_pic, holder.photoImage, ImageOptions.rgbOptions);

            // For ding_dan_type "1" the type field selects fixed status labels for types 1 and 2;
            // every other case shows the server's order_type_name.
            if (msgInfo.ding_dan_type.equals("1")) {
                if (msgInfo.type == 1) {
                    holder.statusText.setText("待转移");
                } else if (msgInfo.type == 2) {
                    holder.statusText.setText("待发货");
                } else {
                    holder.statusText.setText(msgInfo.order_type_name);
                }
            } else {
                holder.statusText.setText(msgInfo.order_type_name);
            }

            // Example: price 12.5 and quantity 3 give "￥12.5 x 3"; the currency sign (0 to 1) is
            // shrunk to 70%, and from the first "x" at index 6 to the end at 9 the text "x 3" is
            // shrunk and grayed.
            String tmp = "￥" + msgInfo.goods_price + " x " + msgInfo.goods_nums;
            SpannableString sp = new SpannableString(tmp);
            sp.setSpan(new RelativeSizeSpan(0.70f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(0.70f), tmp.indexOf("x"), tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray_aa)), tmp.indexOf("x"), tmp.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(sp);

            // Builds a summary line of the item count and the order total, with the total rendered
            // in red through an HTML font tag.
            holder.countText.setText(Html.fromHtml("共" + msgInfo.goods_nums + "件商品 合计<font color='#f94630'>" + msgInfo.price + "</font>元"));

            // Each branch sets the visibility of every button it covers because rows are recycled
            // and would otherwise keep buttons from a previous order; listeners are recreated per
            // bind to carry this row's id.
            if (msgInfo.ding_dan_type.equals("0")) {
                // 待付款
                holder.statusText.setTextColor(getResources().getColor(R.color.text_red));
                holder.cancelText.setVisibility(View.VISIBLE);
                holder.cancelText.setOnClickListener(new CancelClickListener("" + msgInfo.id));
                holder.payText.setVisibility(View.VISIBLE);
                holder.payText.setOnClickListener(new PayClickListener("" + msgInfo.id));
                holder.confirmText.setVisibility(View.GONE);
                holder.actionLayout.setVisibility(View.VISIBLE);
            } else if (msgInfo.ding_dan_type.equals("1") || msgInfo.ding_dan_type.equals("2") || msgInfo.ding_dan_type.equals("6")
                    || msgInfo.ding_dan_type.equals("5")) {
                holder.actionLayout.setVisibility(View.GONE);
                holder.statusText.setTextColor(getResources().getColor(R.color.text_blue));
                holder.payText.setVisibility(View.GONE);
                holder.cancelText.setVisibility(View.GONE);
                holder.confirmText.setVisibility(View.GONE);
            } else if (msgInfo.ding_dan_type.equals("4") || msgInfo.ding_dan_type.equals("3")) {
                // 待收货
                holder.statusText.setTextColor(getResources().getColor(R.color.text_green));
                holder.confirmText.setVisibility(View.VISIBLE);
                holder.confirmText.setOnClickListener(new ConfirmClickListener("" + msgInfo.id));
                holder.cancelText.setVisibility(View.GONE);
                holder.payText.setVisibility(View.GONE);
                holder.actionLayout.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setTextColor(getResources().getColor(R.color.text_green));
                holder.actionLayout.setVisibility(View.GONE);
                holder.payText.setVisibility(View.GONE);
                holder.cancelText.setVisibility(View.GONE);
                holder.confirmText.setVisibility(View.GONE);
            }

            // The invoice button appears only for type 2 orders in ding_dan_type "1", "3", "4" or
            // "5" whose ticket_statue is 0.
            if (msgInfo.type == 2
                    && (msgInfo.ding_dan_type.equals("4") || msgInfo.ding_dan_type.equals("3") || msgInfo.ding_dan_type.equals("1") || msgInfo.ding_dan_type
                            .equals("5"))) {
                // ticket_statue申请发票状态 0未发票1已发票
                if (msgInfo.ticket_statue == 0) {
                    holder.ticketText.setVisibility(View.VISIBLE);
                    holder.ticketText.setOnClickListener(new TicketClickListener("" + msgInfo.id));
                } else {
                    holder.ticketText.setVisibility(View.GONE);
                }
            } else {
                holder.ticketText.setVisibility(View.GONE);
            }

            if (msgInfo.ding_dan_type.equals("4") || msgInfo.ding_dan_type.equals("3")) {
                if (msgInfo.is_delay == 0) {
                    holder.delayText.setVisibility(View.VISIBLE);
                    holder.delayText.setOnClickListener(new DelayClickListener("" + msgInfo.id));
                } else {
                    holder.delayText.setVisibility(View.GONE);
                }
            } else {
                holder.delayText.setVisibility(View.GONE);
            }
            holder.delayText.setVisibility(View.GONE);

            // Two spaces are added on each side of the goods type name.
            holder.goodsTypeText.setText("  " + msgInfo.goods_type_name + "  ");
            // The action row is hidden first and shown again only if at least one of its buttons
            // ended up visible, so the branch-specific settings above do not decide it alone.
            holder.actionLayout.setVisibility(View.GONE);
            if (holder.cancelText.getVisibility() == View.VISIBLE || holder.confirmText.getVisibility() == View.VISIBLE
                    || holder.payText.getVisibility() == View.VISIBLE || holder.shareTailorText.getVisibility() == View.VISIBLE
                    || holder.commentText.getVisibility() == View.VISIBLE || holder.discountText.getVisibility() == View.VISIBLE
                    || holder.ticketText.getVisibility() == View.VISIBLE || holder.delayText.getVisibility() == View.VISIBLE) {
                holder.actionLayout.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Holds the row's child views so getView can rebind a recycled row without further
         * lookups.
         */
        private class ViewHolder {
            public TextView nameText; // 名称
            public TextView statusText; // 状态
            public TextView priceText; // 价格
            public TextView payText; // 付款
            public TextView cancelText; // 取消
            public TextView confirmText; // 确认收货
            public TextView commentText; // 评价
            public TextView shareTailorText;
            public TextView discountText; // 优惠
            public TextView countText; // 总价
            public TextView delayText; // 延长收货
            public TextView ticketText; // 开发票
            public TextView goodsTypeText; // 商品类型

            private LinearLayout actionLayout;
            private LinearLayout attrLayout;
            private RoundedImageView photoImage;
        }

        /**
         * Each row listener stores the order id as a string captured at bind time and routes its
         * click to one fragment action or screen.
         */
        private class CancelClickListener implements View.OnClickListener {
            private String id = "";

            public CancelClickListener(String theid) {
                id = theid;
            }

            @Override
            public void onClick(View v) {
                // Shows the loading dialog and sends the cancel request, whose result
                // CancelCallback handles.
                cancelOrder(id);
            }
        }

        private class PayClickListener implements View.OnClickListener {
            private String id = "";

            public PayClickListener(String theid) {
                id = theid;
            }

            @Override
            public void onClick(View v) {
                // Opens the pay screen with the order id under the "PayActivity_id" extra, using
                // the fragment's animated startActivity.
                Intent intent = new Intent(getActivity(), PayActivity.class);
                intent.putExtra("PayActivity_id", id);
                startActivity(intent);
            }
        }

        private class ConfirmClickListener implements View.OnClickListener {
            private String id = "";

            public ConfirmClickListener(String theid) {
                id = theid;
            }

            @Override
            public void onClick(View v) {
                // Sends the confirm-receipt request on confirmRequest, separate from the cancel
                // and delay handle.
                confirmOrder(id);
            }
        }

        private class DelayClickListener implements View.OnClickListener {
            private String id = "";

            public DelayClickListener(String theid) {
                id = theid;
            }

            @Override
            public void onClick(View v) {
                // Sends the delay request on the shared actionRequest handle.
                delayOrder(id);
            }
        }

        private class TicketClickListener implements View.OnClickListener {
            private String id = "";

            public TicketClickListener(String theid) {
                id = theid;
            }

            @Override
            public void onClick(View v) {
                // Opens the invoice request screen, passing the order id under the plain "id"
                // extra.
                Intent intent = new Intent(getActivity(), RequireTicketActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    }
}
