/*
 * Shows the totals for one order and pays it. onCreate reads the order id, builds the handlers and
 * the progress dialog, and calls loadOrderCount. OrderCountTask then stores the reply in
 * orderCount and fills the price views. The pay button calls startPay, which either asks appState
 * to pay from balance when nothing remains (PayTask handles that reply) or hands the order to
 * WxPayCaller. Payment outcomes arrive through the PaymentHelper listener methods or an EventBus
 * PayResultEvent, and both lead to PayStatueActivity via openPayStatus.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.payment.PaymentHelper;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.OrderCountInfo;
import com.telvitec.jinuary.usershop.util.WxPayCaller;
import com.telvitec.jinuary.usershop.v1.parser.CouponListParser;
import com.telvitec.jinuary.usershop.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

/**
 * Description：订单支付
 */
public class PayActivity extends BaseActivity implements PaymentHelper.PaymentListener {
    private TextView couponView;
    private TextView goodsPriceView;
    private TextView freightView;
    private TextView totalPriceView;
    private TextView balanceView;
    private TextView needView;
    private OrderCountTask orderCountTask;
    private PayCallback payCallback;
    private PayTask payTask;
    private String orderId = "";
    private String payWay = "";
    private Dialog dialog;
    /**
     * Created on the first WeChat payment and reused afterwards. It is a separate instance from
     * dialogHandler, which is the one the dialog's back key cancels.
     */
    WxPayCaller payHandler = null;
    private WxPayCaller dialogHandler;
    private RequestHandle<?> orderCountRequest;
    private RequestHandle<?> payRequest;
    /**
     * Null until OrderCountTask receives an OrderCountInfo reply; onClick and startPay both depend
     * on it.
     */
    private OrderCountInfo orderCount;
    private PaymentHelper payManager;
    private final String emptyValue = "";
    private final String emptyText = "";

    @SuppressLint("DefaultLocale")
    private String formatMoney(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        }
        return String.format("%.2f", obj);
    }

    private void showOrderCount(OrderCountInfo info) {
        totalPriceView.setText("￥" + formatMoney(info.real_money));
        balanceView.setText("-￥" + formatMoney(info.balance));
        goodsPriceView.setText("￥" + formatMoney(info.order_money));

        // coupon_money is parsed as a numeric string. A zero value such as "0.00" shows a fixed
        // text, and any other value is shown with a minus sign.
        if (Double.parseDouble(info.coupon_money) == 0) {
            couponView.setText("¥0.00");
        } else {
            couponView.setText("-￥" + formatMoney(info.coupon_money));
        }
        // need_money is appended without formatMoney, so 5.5 shows as "￥5.5".
        String need = ("￥" + info.need_money);
        needView.setText(need);
        // When the remainder is zero or below, the button is relabelled for balance payment.
        if (info.need_money <= 0.0) {
            Button button = (Button) findViewById(R.id.btn_pay);
            button.setText("使用余额支付");
        }
    }

    /**
     * s is the status code passed to PayStatueActivity: 1 from onPaySuccess and from the
     * pay-result event, 2 from onPayConfirming. This screen then finishes so that back does not
     * return to it.
     */
    private void openPayStatus(String id, int s) {
        Intent intent = new Intent(this, PayStatueActivity.class);
        intent.putExtra("PayStatueActivity_id", id);
        intent.putExtra("PayStatueActivity_statue", s);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("订单支付");
        findViewById(R.id.btn_pay).setOnClickListener(this);
        couponView = (TextView) findViewById(R.id.tv_coupon_price);
        goodsPriceView = (TextView) findViewById(R.id.tv_goods_price);
        freightView = (TextView) findViewById(R.id.tv_yunfei_price);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        balanceView = (TextView) findViewById(R.id.tv_balance_price);
        needView = (TextView) findViewById(R.id.tv_need);
        // The payment way is set here, so the empty check in onClick passes once the views are
        // built.
        payWay = "1";
    }

    private void loadOrderCount() {
        // The dialog stays up until OrderCountTask.onResult dismisses it. Any earlier totals
        // request is cancelled so that only one stays pending.
        dialog.show();
        if (orderCountRequest != null) {
            orderCountRequest.cancel();
        }
        orderCountRequest = appState.countOrderPay(orderCountTask, orderId);
        appState.addToQueue(orderCountRequest);
    }

    /**
     * Requires orderCount to be set; while it is null, onClick loads the totals instead of calling
     * this method.
     */
    private void startPay() {
        if (payRequest != null) {
            payRequest.cancel();
        }

        // An exact zero remainder pays on the server through payOrder, and PayTask handles that
        // reply. Any other value goes through WxPayCaller, which receives the shared progress
        // dialog.
        if (orderCount.need_money == 0) {
            dialog.show();
            payRequest = appState.payOrder(payTask, orderId, emptyText);
            appState.addToQueue(payRequest);
        }
        //微信支付
        else {
            if (payHandler == null) {
                payHandler = new WxPayCaller(dialog, this);
            }
            payHandler.pay(orderId, "1");
        }
    }

    @Override
    public void onPaySuccess() {
        openPayStatus(orderId, 1);
    }

    /**
     * Does nothing, so the screen stays open after a failed payment.
     */
    @Override
    public void onPayFailed() {
    }

    @Override
    public void onPayConfirming() {
        openPayStatus(orderId, 2);
    }

    @Override
    protected void reload() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pay:
                if (TextUtils.isEmpty(payWay)) {
                    ToastUtils.showToast(this, "请选择支付方式", 1000);
                    break;
                }
                // Until the totals have loaded, a tap retries loadOrderCount instead of paying, so
                // a second tap is needed to pay.
                if (orderCount == null) {
                    loadOrderCount();
                    break;
                }
                startPay();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start takes the id from the launching intent. A restore takes it from the state
        // that onSaveInstanceState wrote under the same key.
        if (savedInstanceState == null) {
            orderId = (String) getIntent().getSerializableExtra("PayActivity_id");
        } else {
            orderId = savedInstanceState.getString("PayActivity_id");
        }
        // Without an id, the activity finishes before registering with EventBus or building the
        // dialog and handlers.
        if (TextUtils.isEmpty(orderId)) {
            ToastUtils.showLongToast(this, "订单ID不能为空");
            finish();
        } else {
            EventBus.getDefault().register(this);
            payManager = new PaymentHelper(this);
            payManager.setListener(this);
            // Each anonymous TypeToken subclass captures its full generic type, which is then
            // handed to the handler's base class.
            orderCountTask = new OrderCountTask(this, new TypeToken<OrderCountInfo>() {
            }.getType());
            payTask = new PayTask(this, new TypeToken<BasicStatus>() {
            }.getType());
            payCallback = new PayCallback(new CouponListParser(), this);

            dialog = new DialogFactory(this).createDiyDialog();
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back dismisses the dialog and cancels dialogHandler. Returning false
                        // leaves the key event unconsumed.
                        dialog.dismiss();
                        if (dialogHandler != null) {
                            dialogHandler.cancel();
                        }
                    }
                    return false;
                }
            });
            // dialogHandler shares the same dialog, which lets the key listener above cancel it.
            dialogHandler = new WxPayCaller(dialog, this);
            setContentView(R.layout.activity_pay);
            adjustTitleHeight(findViewById(R.id.include));
            initViews();
            // Totals are requested as soon as the layout and views are ready.
            loadOrderCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and cancels a pending totals request.
        EventBus.getDefault().unregister(this);
        if (orderCountRequest != null) {
            orderCountRequest.cancel();
        }
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread. Any non-null
     * PayResultEvent opens the status page with code 1, whatever the event contains.
     */
    public void onEventMainThread(WXPayEntryActivity.PayResultEvent event) {
        //支付状态到状态页
        if (event != null) {
            openPayStatus(orderId, 1);
        }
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
        outState.putString("PayActivity_id", orderId);
    }

    private class PayTask extends StatusResponseHandler<BasicStatus> {

        public PayTask(Context context, Type type) {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo e) {
            // The dialog is dismissed for every balance-payment reply. Only status "_0000" shows a
            // toast and closes the screen, and that path does not open PayStatueActivity.
            dialog.dismiss();
            if (response != null && response instanceof BasicStatus) {
                BasicStatus s = (BasicStatus) response;
                if (s.status.equals("_0000")) {
                    ToastUtils.showLongToast(PayActivity.this,"支付成功");
                    finish();
                }
            }
        }
    }

    /**
     * Adds nothing to its base class; onCreate builds it with a CouponListParser.
     */
    private class PayCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public PayCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }
    }

    private class OrderCountTask extends StatusResponseHandler<OrderCountInfo> {

        public OrderCountTask(Context context, Type type) {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo e) {
            // Any reply that is not an OrderCountInfo, including an error, closes the screen,
            // since there are no totals to show or pay.
            dialog.dismiss();
            if (response != null && response instanceof OrderCountInfo) {
                orderCount = (OrderCountInfo) response;
                showOrderCount(orderCount);
            } else {
                finish();
            }
        }
    }
}
