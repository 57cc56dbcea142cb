/*
 * Shows one order's detail screen. It takes the order id from the launching intent or from saved
 * state, then requests the order detail every time the screen resumes. From the response it fills
 * prices, status, goods, card entries and invoice information. The action buttons either open
 * other screens or send cancel, delay and confirm-receipt requests, and each request shows the
 * shared loading dialog that its callback dismisses. Request handles live in fields, so a repeated
 * call cancels the earlier one and releaseResources cancels them all; onCreate must finish its
 * setup before onResume, because loadOrderDetail uses the dialog and the detail callback.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.activity.RequireTicketActivity;
import com.telvitec.jinuary.usershop.telvitec.type.OrderTicketInfo;
import com.telvitec.jinuary.usershop.util.ShareCouponHelper;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.OrderConfirmParser;
import com.telvitec.jinuary.usershop.v1.type.OrderConfirmInfo;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import java.lang.reflect.Type;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Order id for every request and every screen this one opens. It starts empty and is replaced
     * in onCreate; if it is still empty there, the activity finishes at once.
     */
    private String orderId = "";
    /**
     * One dialog shared by all requests. Each request method shows it before queueing, and each
     * callback dismisses it, so overlapping requests share a single dialog.
     */
    private Dialog loadingDialog;
    /**
     * Last detail object received by OrderDetailCallback, replaced on each reload.
     */
    private OrderMsgInfo orderInfo;
    /**
     * Pending detail request, cancelled before a new one is queued so repeated resumes do not
     * stack requests.
     */
    private RequestHandle<?> detailRequest;
    /**
     * Confirm-receipt request; it has its own handle, so it never cancels a pending cancel or
     * delay request.
     */
    private RequestHandle<?> confirmRequest;
    private TextView etName;
    private TextView etPhone;
    private TextView etRemarks;
    private TextView etAddress;
    private TextView etPayRemarks;
    private TextView tvOrderNo;
    private TextView etCreate;
    private TextView etSendType;
    private TextView etPayType;
    private TextView tvStatus;
    private LinearLayout llGoods;
    private TextView tvGoodsPrice;
    private TextView tvCouponPrice;
    private TextView tvFreightPrice;
    private TextView tvTotalPrice;
    private LinearLayout llComment;
    private TextView tvCommentContent;
    /**
     * Callbacks created once in onCreate and reused for every request of their kind;
     * DelayOrderCallback is instead created fresh per call.
     */
    private CancelOrderCallback cancelCallback;
    private ConfirmReceiptCallback confirmCallback;
    private OrderDetailCallback detailCallback;
    private LinearLayout llAction;
    private TextView tvConfirm;
    private TextView tvComment;
    private TextView tvCancel;
    private TextView tvPay;
    private TextView tvDiscount;
    private TextView tvDelay;
    private TextView tvTicket;
    private TextView tvCreateTime;
    private TextView tvPayTime;
    private TextView tvGoodsName;
    private TextView tvPrice;
    private TextView tvCount;
    private TextView tvGoodsTypeName;
    private ImageView ivPhoto;
    private TextView tvTicketStatus;
    private TextView tvTicketName;
    private TextView tvTicketType;
    private TextView tvTicketClass;
    private TextView tvTicketEmail;
    private TextView tvTicketUsername;
    private TextView tvTicketMobile;
    private TextView tvTicketAddress;
    private TextView tvExpress;
    private TextView tvExpressName;
    private TextView tvTicketNo;
    /**
     * Shared by cancelOrder and delayOrder, so starting either one cancels whichever of the two is
     * still pending.
     */
    private RequestHandle<?> actionRequest;
    private View llTicketNo;
    private View llExpress;
    private View llExpressName;
    private View llTicket;
    private View llTicketType;

    @Override
    protected void reload() {
    }

    /**
     * Builds the screen from one detail response. Status text is chosen first, then button
     * visibility in two passes where the second pass overrides the first, then the invoice and
     * delay buttons, then the action bar. Card rows and the invoice block come last.
     */
    private void fillOrderInfo(OrderMsgInfo info) {
        tvOrderNo.setText(info.ding_danno);
        // For ding_dan_type "1" the label depends on info.type: 1 and 2 get fixed labels and any
        // other value falls back to the server's order_type_name, as all other types do.
        if(info.ding_dan_type.equals("1")){
            if(info.type == 1) {
                tvStatus.setText("待转移");
            }else if(info.type == 2){
                tvStatus.setText("待发货");
            }else{
                tvStatus.setText(info.order_type_name);
            }
        }else{
            tvStatus.setText(info.order_type_name);
        }
        tvGoodsPrice.setText("¥" + info.price);
        // The coupon amount must parse as a number, or parseDouble throws. For example "0.00"
        // parses to 0 and shows the placeholder text, while "5" shows "-¥5".
        if (Double.parseDouble(info.coupon_money) == 0) {
            tvCouponPrice.setText("无优惠或已过期");
        } else {
            tvCouponPrice.setText("-¥" + info.coupon_money);
        }
        tvTotalPrice.setText("¥" + info.zfmoney);
        if(info.ding_dan_type.equals("5")) {
        }
        // First visibility pass: type "0" offers cancel and pay, type "4" offers confirm, and
        // every other type hides all three.
        if (info.ding_dan_type.equals("0")) {
            tvCancel.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.GONE);
        } else if (info.ding_dan_type.equals("4")) {
            tvConfirm.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
        } else {
            tvPay.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
        }

        tvCreateTime.setText(info.create_date);
        tvPayTime.setText(info.zhifu_date);
        tvGoodsName.setText(info.goods_name);
        ImageOptions.imageLoader.displayImage(info.b_pic, ivPhoto, ImageOptions.rgbOptions);
        // Example: goods_price "12.5" and goods_nums 3 give "¥12.5 x 3". Span 0..1 shrinks the "¥"
        // to 70%, and the span from indexOf("x") (6) to length (9) shrinks and greys "x 3".
        String price = "¥" + info.goods_price + " x " + info.goods_nums;
        SpannableString styledText = new SpannableString(price);
        styledText.setSpan(new RelativeSizeSpan(1f * 0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new RelativeSizeSpan(0.7f), price.indexOf("x"), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray_aa)), price.indexOf("x"), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrice.setText(styledText);
        // The count summary is filled but then hidden, so only the price line shows under the
        // goods name.
        tvCount.setText(Html.fromHtml("共" + info.goods_nums + "件商品 合计<font color=\"#f94630\">" + info.price + "</font>元"));
        tvCount.setVisibility(View.GONE);
        tvPrice.setGravity(Gravity.BOTTOM);
        tvGoodsTypeName.setText("  " + info.goods_type_name + "  ");
        // Second pass, which also sets the status colour. Type "3" now gets the confirm button
        // like "4". Types "1", "2", "5" and "6" keep the hidden buttons from the first pass.
        // llAction set here is overwritten by the check further down.
        if (info.ding_dan_type.equals("0")) {
            tvStatus.setTextColor(getResources().getColor(R.color.text_red));
            tvCancel.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.VISIBLE);
            llAction.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.GONE);
        } else if (info.ding_dan_type.equals("1") || info.ding_dan_type.equals("2") || info.ding_dan_type.equals("6") || info.ding_dan_type.equals("5")) {
            llAction.setVisibility(View.GONE);
            tvStatus.setTextColor(getResources().getColor(R.color.text_blue));
        } else if (info.ding_dan_type.equals("4") || info.ding_dan_type.equals("3")) {
            tvStatus.setTextColor(getResources().getColor(R.color.text_green));
            tvConfirm.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            llAction.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setTextColor(getResources().getColor(R.color.text_green));
            llAction.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
        }

        // The invoice-request button needs type 2, status "4", "3", "1" or "5", and ticket_statue
        // 0, meaning no invoice has been requested yet. For example, type 2 with status "1" and
        // ticket_statue 1 hides it.
        if (info.type == 2 && (info.ding_dan_type.equals("4") || info.ding_dan_type.equals("3") || info.ding_dan_type.equals("1") || info.ding_dan_type.equals("5"))) {
            if (info.ticket_statue == 0) {
                tvTicket.setVisibility(View.VISIBLE);
            } else {
                tvTicket.setVisibility(View.GONE);
            }
        } else {
            tvTicket.setVisibility(View.GONE);
        }
        // The delay button appears only for status "4" or "3" and only while is_delay is 0, so an
        // order can be delayed once from this screen.
        if (info.ding_dan_type.equals("4") || info.ding_dan_type.equals("3")) {
            if (info.is_delay == 0) {
                tvDelay.setVisibility(View.VISIBLE);
            } else {
                tvDelay.setVisibility(View.GONE);
            }
        } else {
            tvDelay.setVisibility(View.GONE);
        }

        // The action bar is shown only while at least one action button is visible
        llAction.setVisibility(View.GONE);
        // tvComment and tvDiscount are never set in this method; their state comes from the layout
        // or from ConfirmReceiptCallback, which shows tvDiscount after a successful receipt.
        if (tvCancel.getVisibility() == View.VISIBLE || tvConfirm.getVisibility() == View.VISIBLE || tvPay.getVisibility() == View.VISIBLE
                || tvComment.getVisibility() == View.VISIBLE
                || tvDiscount.getVisibility() == View.VISIBLE
                || tvTicket.getVisibility() == View.VISIBLE
                || tvDelay.getVisibility() == View.VISIBLE) {
            llAction.setVisibility(View.VISIBLE);
        }

        // Cleared first because this runs on every resume; without it the card rows would be
        // appended again on each reload.
        llGoods.removeAllViews();
        for (OrderMsgInfo.CardEntity item : info.card) {
            View local_view = View.inflate(this, R.layout.item_send_order, null);
            LinearLayout ll_password = (LinearLayout) local_view.findViewById(R.id.ll_password);
            // The password row is kept only when card_type_extra is 1. Both fields are disabled so
            // they display values without accepting edits.
            if (info.card_type_extra != 1) {
                ll_password.setVisibility(View.GONE);
            } else {
                EditText et_password = (EditText) local_view.findViewById(R.id.et_password);
                et_password.setEnabled(false);
                // A null or empty password or number shows the fixed placeholder text instead of a
                // blank field.
                if (TextUtils.isEmpty(item.card_password)) {
                    et_password.setText("暂无");
                } else {
                    et_password.setText(item.card_password);
                }
            }
            EditText et_number = (EditText) local_view.findViewById(R.id.et_number);
            et_number.setEnabled(false);
            if (TextUtils.isEmpty(item.card_number)) {
                et_number.setText("暂无");
            } else {
                et_number.setText(item.card_number);
            }

            // Each card row spans the full width, with a pad_10 top margin separating it from the
            // previous row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.pad_10);
            llGoods.addView(local_view, lp);
        }

        bindTicketInfo(info);
    }

    /**
     * Queues a delay request for the given order number, parsed as BasicStatus. Its success
     * handling hides the delay button in DelayOrderCallback.
     */
    private void delayOrder(String orderNo) {
        loadingDialog.show();
        if (actionRequest != null) actionRequest.cancel();
        actionRequest = appState.delayOrder(new DelayOrderCallback(this, new TypeToken<BasicStatus>() {
        }.getType()), orderNo);
        appState.addToQueue(actionRequest);
    }

    /**
     * Fills the invoice block. It stays hidden when ticket_statue is 0 or no ticket object came
     * back. ticket_statue 1 shows the applying label and hides the type and express rows. Any
     * other value shows the sent label with the type: type 1 hides the express rows, and any other
     * type shows the express name and number.
     */
    private void bindTicketInfo(OrderMsgInfo info){
        if(info.ticket_statue == 0 || info.ticket == null){
            llTicket.setVisibility(View.GONE);
        }else{
            OrderTicketInfo ticketInfo = info.ticket;

            llTicket.setVisibility(View.VISIBLE);
            if(info.ticket_statue == 1){
                tvTicketStatus.setText("申请中");
                llTicketType.setVisibility(View.GONE);
                llExpress.setVisibility(View.GONE);
                llExpressName.setVisibility(View.GONE);
            }else{
                tvTicketStatus.setText("已发送");
                llTicketType.setVisibility(View.VISIBLE);
                if(ticketInfo.type == 1){
                    tvTicketType.setText("电子");
                    llExpress.setVisibility(View.GONE);
                    llExpressName.setVisibility(View.GONE);
                }else{
                    tvTicketType.setText("纸质");
                    llExpress.setVisibility(View.VISIBLE);
                    tvExpressName.setText(info.express_name);
                    llExpressName.setVisibility(View.VISIBLE);
                    tvExpress.setText(info.express);
                }
            }
            // ticket_class 1 and 2 have their own labels, and any other value falls back to the
            // personal label. Only class 1 shows the extra number row with ticket_no.
            if(ticketInfo.ticket_class == 1){
                tvTicketClass.setText("公司");
            }else if(ticketInfo.ticket_class == 2){
                tvTicketClass.setText("机关");
            }else{
                tvTicketClass.setText("个人");
            }
            if(ticketInfo.ticket_class == 1){
                llTicketNo.setVisibility(View.VISIBLE);
                tvTicketNo.setText(ticketInfo.ticket_no);
            }else{
                llTicketNo.setVisibility(View.GONE);
            }
            tvTicketName.setText(ticketInfo.ticket_name);
            tvTicketEmail.setText(ticketInfo.email);
            tvTicketUsername.setText(ticketInfo.name);
            tvTicketMobile.setText(ticketInfo.mobile);
            tvTicketAddress.setText(ticketInfo.address);
        }
    }

    /**
     * Uses the shared cancelCallback. The result is handed to the base class's handleSuccess
     * rather than refreshing the screen here.
     */
    private void cancelOrder(String orderNo) {
        loadingDialog.show();
        if (actionRequest != null) actionRequest.cancel();
        actionRequest = appState.cancelOrder(cancelCallback, orderNo);
        appState.addToQueue(actionRequest);
    }

    /**
     * Queues the confirm-receipt request. ConfirmReceiptCallback swaps the confirm button for the
     * discount button when the response parses as OrderConfirmInfo.
     */
    private void confirmReceipt(String orderNo) {
        loadingDialog.show();
        if (confirmRequest != null) confirmRequest.cancel();
        confirmRequest = appState.confirmOrder(confirmCallback, orderNo);
        appState.addToQueue(confirmRequest);
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout. The activity
     * itself is the click listener for back and for all seven action buttons, and onClick routes
     * them by view id.
     */
    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
        tvOrderNo = (TextView) findViewById(R.id.tv_no);
        etPayType = (TextView) findViewById(R.id.et_paytype);
        etSendType = (TextView) findViewById(R.id.et_sendtype);
        etName = (TextView) findViewById(R.id.et_name);
        etPhone = (TextView) findViewById(R.id.et_phone);
        etPayRemarks = (TextView) findViewById(R.id.et_zfremarks);
        etRemarks = (TextView) findViewById(R.id.et_remarks);
        etAddress = (TextView) findViewById(R.id.et_addr);
        etCreate = (TextView) findViewById(R.id.et_creat);
        llGoods = (LinearLayout) findViewById(R.id.ll_goods);
        tvStatus = (TextView) findViewById(R.id.tv_statue);
        tvCouponPrice = (TextView) findViewById(R.id.tv_coupon_price);
        tvFreightPrice = (TextView) findViewById(R.id.tv_yunfei_price);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        llAction = (LinearLayout) findViewById(R.id.ll_action);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvComment.setOnClickListener(this);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(this);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        tvDiscount = (TextView) findViewById(R.id.tv_discount);
        tvDiscount.setOnClickListener(this);
        tvDelay = (TextView) findViewById(R.id.tv_delay);
        tvDelay.setOnClickListener(this);
        tvTicket = (TextView) findViewById(R.id.tv_ticket);
        tvTicket.setOnClickListener(this);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        tvCommentContent = (TextView) findViewById(R.id.tv_comment_content);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        tvGoodsName = (TextView) findViewById(R.id.tv_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvGoodsTypeName = (TextView) findViewById(R.id.tv_goods_type_name);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        findViewById(R.id.include_header).setBackgroundColor(getResources().getColor(R.color.white));



        tvTicketStatus = (TextView)findViewById(R.id.tv_ticket_statue);
        tvTicketType = (TextView)findViewById(R.id.tv_ticket_type);
        tvTicketClass = (TextView)findViewById(R.id.tv_ticket_class);
        tvTicketName = (TextView)findViewById(R.id.tv_ticket_name);
        tvTicketNo = (TextView)findViewById(R.id.tv_ticket_no);
        tvTicketEmail = (TextView)findViewById(R.id.tv_ticket_email);
        tvTicketUsername = (TextView)findViewById(R.id.tv_ticket_username);
        tvTicketMobile = (TextView)findViewById(R.id.tv_ticket_mobile);
        tvTicketAddress = (TextView)findViewById(R.id.tv_ticket_address);
        tvExpress = (TextView)findViewById(R.id.tv_express);
        tvExpressName = (TextView)findViewById(R.id.tv_express_name);
        llTicket = findViewById(R.id.ll_ticket);
        llTicketNo = findViewById(R.id.ll_ticket_no);
        llExpress = findViewById(R.id.ll_express);
        llExpressName = findViewById(R.id.ll_express_name);
        llTicketType = findViewById(R.id.ll_ticket_type);

        // Invoice block starts hidden so nothing shows until bindTicketInfo decides from the
        // response.
        llTicket.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the user is not logged in: no dialog is shown and the screen keeps its
     * previous content. It is called from onResume, so returning from pay, comment or invoice
     * screens refreshes the order.
     */
    private void loadOrderDetail() {
        if (LoginHelper.isLoggedIn(this)) {
            loadingDialog.show();
            if (detailRequest != null) detailRequest.cancel();
            detailRequest = appState.getOrderInfo(detailCallback, orderId);
            appState.addToQueue(detailRequest);
        }
    }

    /**
     * Cancels every pending request. It is also called when back is pressed on the loading dialog,
     * so a dismissed dialog leaves no request whose callback would update the screen.
     */
    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (actionRequest != null) actionRequest.cancel();
        if (confirmRequest != null) confirmRequest.cancel();
        if (detailRequest != null) detailRequest.cancel();
    }

    /**
     * super.onClick runs first for shared handling; the switch then handles only the ids this
     * screen registered, and unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                cancelOrder(orderId);
                break;
            case R.id.tv_delay:
                delayOrder(orderId);
                break;
            case R.id.tv_confirm:
                confirmReceipt(orderId);
                break;
            case R.id.tv_ticket:
                //申请开票
                Intent it = new Intent(this, RequireTicketActivity.class);
                // Each target screen reads the order id under its own extra key: "id",
                // "PayActivity_id" and "order_id".
                it.putExtra("id", orderId);
                startActivity(it);
                break;
            case R.id.tv_pay:
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("PayActivity_id", orderId);
                startActivity(intent);
                break;
            case R.id.tv_comment:
                Intent ii = new Intent(this, CommentPostActivity.class);
                ii.putExtra("order_id", orderId);
                startActivity(ii);
                break;
            case R.id.tv_discount:
                new ShareCouponHelper(this).showCouponDefault(orderId);
                break;
            default:
                break;
        }
    }

    /**
     * Saved state is preferred on recreation and uses the same key as onSaveInstanceState, so the
     * id survives process restarts. An empty id finishes the activity and skips setup; Android
     * then does not call onResume, so loadOrderDetail never sees a null dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            orderId = getIntent().getStringExtra("XDOrderEditActivity_info");
        } else {
            orderId = savedInstanceState.getString("XDOrderEditActivity_info");
        }
        if (TextUtils.isEmpty(orderId)) {
            finish();
        } else {
            loadingDialog = new DialogFactory(this).createDiyDialog();
            // Back on the loading dialog cancels pending requests. Returning false leaves the key
            // to the dialog's normal handling.
            loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        releaseResources();
                    }
                    return false;
                }
            });
            cancelCallback = new CancelOrderCallback(new CancelOrderApi(), this);
            confirmCallback = new ConfirmReceiptCallback(new OrderConfirmParser(), this);
            // The layout must be set before adjustTitleHeight and initViews, because both look up
            // views in it.
            setContentView(R.layout.activity_orderdetail);
            detailCallback = new OrderDetailCallback(this, new TypeToken<OrderMsgInfo>() {
            }.getType());
            adjustTitleHeight(findViewById(R.id.include));
            initViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Reloads on every resume, not only the first, so the status reflects changes made in other
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadOrderDetail();
        JPushInterface.onResume(this);
    }

    /**
     * Keeps the order id so onCreate can restore it without the launching intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("XDOrderEditActivity_info", orderId);
    }

    /**
     * Handles the confirm-receipt result. It dismisses the dialog, lets the base class process the
     * response, then acts only on an OrderConfirmInfo.
     */
    private class ConfirmReceiptCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public ConfirmReceiptCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject ro, ErrorInfo error) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onResult(ro, error);
            if (ro != null) {
                if (ro instanceof OrderConfirmInfo) {
                    OrderConfirmInfo i = (OrderConfirmInfo) ro;
                    // 提示收货成功
                    ToastUtils.showLongToast(context, "收货成功");
                    // share_discount "1" opens the coupon-share dialog for the returned order with
                    // its num value as text. The confirm button is then replaced by the discount
                    // button, and the action bar stays visible because confirm was showing.
                    if (i.share_discount.equals("1")) {
                        new ShareCouponHelper((Activity) context).showCoupon(i.order_id, true, "" + i.num);
                    }
                    tvConfirm.setVisibility(View.GONE);
                    tvDiscount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Handles the cancel result by dismissing the dialog, running the base handling, then passing
     * the result to the base class's handleSuccess with true.
     */
    private class CancelOrderCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public CancelOrderCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject ro, ErrorInfo error) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onResult(ro, error);
            handleSuccess(ro, true);
        }

    }

    /**
     * Receives the parsed detail, stores it in orderInfo and rebuilds the whole screen through
     * fillOrderInfo. Null or other response types leave the screen unchanged.
     */
    private class OrderDetailCallback extends StatusResponseHandler<OrderMsgInfo> {

        public OrderDetailCallback(Context context, Type type) {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject ro, ErrorInfo error) {
            // No null check is needed here, because this callback is only queued after onCreate
            // has created the dialog.
            loadingDialog.dismiss();
            if (ro != null) {
                if (ro instanceof OrderMsgInfo) {
                    orderInfo = (OrderMsgInfo) ro;
                    fillOrderInfo((OrderMsgInfo) ro);
                }
            }
        }
    }

    /**
     * Handles the delay result. Only status "_0000" counts as success, which shows the server
     * message, hides the delay button and recomputes the action bar with the same rule
     * fillOrderInfo uses. Any other status only dismisses the dialog.
     */
    private class DelayOrderCallback extends StatusResponseHandler<BasicStatus> {

        public DelayOrderCallback(Context context, Type type) {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject ro, ErrorInfo error) {
            loadingDialog.dismiss();
            if (ro != null) {
                if (ro instanceof BasicStatus) {
                    BasicStatus s = (BasicStatus) ro;
                    if (s.status.equals("_0000")) {
                        ToastUtils.showUniqueToast(OrderDetailActivity.this, s.msg);
                        tvDelay.setVisibility(View.GONE);

                        llAction.setVisibility(View.GONE);
                        if (tvCancel.getVisibility() == View.VISIBLE || tvConfirm.getVisibility() == View.VISIBLE || tvPay.getVisibility() == View.VISIBLE
                                || tvComment.getVisibility() == View.VISIBLE
                                || tvDiscount.getVisibility() == View.VISIBLE
                                || tvTicket.getVisibility() == View.VISIBLE
                                || tvDelay.getVisibility() == View.VISIBLE) {
                            llAction.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        }
    }

}
