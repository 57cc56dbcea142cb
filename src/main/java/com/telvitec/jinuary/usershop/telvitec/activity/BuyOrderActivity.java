/*
 * Shows an order confirmation screen for one goods item bought in a given quantity, then submits
 * the order and starts payment. onCreate reads the item and count, computes the total as price
 * times count, builds a one-row list with a price footer, and asks the server for a coupon. The
 * coupon reply updates the footer and the payable amount, and the buy button submits the order
 * with that coupon's id. The order reply either opens the pay status screen when nothing is owed
 * or hands off to WxPayCaller, whose result event opens the same screen. Both callbacks share
 * progressDialog, and releaseResources cancels both pending requests.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;
import com.telvitec.jinuary.usershop.telvitec.type.OrderCountInfo;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.util.WxPayCaller;
import com.telvitec.jinuary.usershop.v1.activity.BindPhoneActivity;
import com.telvitec.jinuary.usershop.v1.activity.PayStatueActivity;
import com.telvitec.jinuary.usershop.v1.type.CouponListInfo;
import com.telvitec.jinuary.usershop.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the item, count, total and chosen coupon that initViews, loadCoupons, submitOrder and the
 * two callbacks all read, so onCreate must fill them before the views and requests are built.
 */
public class BuyOrderActivity extends BaseActivity{

    private ListView listView;
    private GoodsAdapter orderAdapter;
    private TextView totalPriceText,moneyText,couponNameText,couponPriceText,goodsPriceText,yunfeiPriceText,titleText;
    /**
     * Despite its name, couponRequest holds the order submission built in submitOrder, while
     * couponLoadRequest holds the coupon lookup from loadCoupons.
     */
    private RequestHandle<?> couponRequest,couponLoadRequest;

    private OrderCallback orderCallback;
    private CouponCallback couponCallback;

    private Dialog progressDialog;
    private ArrayList<GoodsInfo> goodsList;
    private GoodsInfo goodsInfo;
    private CouponListInfo couponInfo;

    public final int payStatus = 1;
    /**
     * Set from each order reply and read later by the pay result event, so the status screen gets
     * the order that was last submitted.
     */
    private String orderId = "";
    private int buyNum;
    /**
     * A plain decimal string of price times count, kept as text because it is both shown and sent
     * to the coupon request.
     */
    private String totalPrice  = "0";
    private EditText remarkEdit;

    /**
     * Builds the styled payable line from a fixed label plus the amount, e.g. "12.50" gives
     * "需支付￥12.50". The first three characters (the label) are shrunk and recoloured, and
     * everything from the ￥ sign, at index 3, to the end is enlarged. It also writes the plain
     * total into the footer.
     */
    private void showPayAmount(String amount){
        String tot="需支付￥"+amount;
        SpannableString total_price= new SpannableString(tot);
        total_price.setSpan(new RelativeSizeSpan(0.9f), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        total_price.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_27)),
                0,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        total_price.setSpan(new RelativeSizeSpan(1.3f),tot.indexOf("￥"),tot.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneyText.setText(total_price);
        totalPriceText.setText("￥"+amount);
    }

    private void initViews(){
        listView=((ListView)findViewById(R.id.lv));
        findViewById(R.id.btn_buy).setOnClickListener(this);
        moneyText=((TextView)findViewById(R.id.tv_money));
        findViewById(R.id.ib_back).setOnClickListener(this);
        titleText=(TextView)findViewById(R.id.tv_title);

        titleText.setText("确认订单");

        // The footer is inflated separately and added before setAdapter, which older Android
        // versions require for footer views.
        View v_footer = View.inflate(this, R.layout.confirm_order_pay, null);
        remarkEdit=(EditText)v_footer.findViewById(R.id.et_remark);
        couponNameText=(TextView)v_footer.findViewById(R.id.tv_coupon_name);
        couponPriceText=(TextView)v_footer.findViewById(R.id.tv_coupon_price);
        goodsPriceText=(TextView)v_footer.findViewById(R.id.tv_goods_price);
        yunfeiPriceText=(TextView)v_footer.findViewById(R.id.tv_yunfei_price);
        totalPriceText=(TextView)v_footer.findViewById(R.id.tv_total_price);

        orderAdapter = new GoodsAdapter(goodsList, this);
        listView.addFooterView(v_footer);
        listView.setAdapter(orderAdapter);

        // Until a coupon arrives, the goods price and the payable amount both show the
        // undiscounted total.
        goodsPriceText.setText("¥"+totalPrice);
        showPayAmount(totalPrice);
    }

    /**
     * releaseResources cancels any coupon lookup and any order submission still pending, so a
     * retry after an error cannot race an earlier request. totalPrice is sent so the server can
     * pick a coupon for that amount.
     */
    private void loadCoupons(){
        progressDialog.show();
        releaseResources();
        couponLoadRequest = appState.getMoneyCoupon(couponCallback,totalPrice);
        appState.addToQueue(couponLoadRequest);
    }

    /**
     * Cancels an earlier submission still in flight, so repeated taps on the buy button keep only
     * the latest order request.
     */
    private void submitOrder(){
        progressDialog.show();
        if (couponRequest != null) {
            couponRequest.cancel();
        }
        // Sent as "0" when no coupon reply has been stored yet.
        String coupon="0";
        if (couponInfo != null) {
             coupon = couponInfo.id;
        }
        // The goods id and count are turned into strings by concatenation with an empty string.
        couponRequest = appState.buyOrder(orderCallback,""+goodsInfo.ydsp_id,""+buyNum,coupon);
        appState.addToQueue(couponRequest);
    }

    @Override
    protected void reload() {

    }

    /**
     * Runs from loadCoupons and onDestroy. Each cancel is guarded because either request may never
     * have been created.
     */
    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (couponLoadRequest != null) {
            couponLoadRequest.cancel();
        }
        if (couponRequest != null) {
            couponRequest.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_buy:
                submitOrder();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Created before the null check below, so initViews always receives a list even though it
        // holds at most this one item.
        goodsList = new ArrayList<>();

        // On first start the item and count come from the launching intent. After recreation they
        // come from the saved bundle. In both cases a missing count becomes 0.
        if (savedInstanceState == null) {
            goodsInfo = (GoodsInfo)getIntent().getSerializableExtra("Confirm_info");

            buyNum=getIntent().getIntExtra("buyNum",0);

        } else {
            goodsInfo = (GoodsInfo)savedInstanceState.getSerializable("Confirm_info");
            buyNum=savedInstanceState.getInt("buyNum",0);
        }

        // Without an item the screen closes, and the layout, dialog and callbacks are never
        // created.
        if(goodsInfo==null){
            finish();
        }else {
            // Multiplies through BigDecimal, so e.g. price "9.9" times 3 gives "29.7" rather than
            // a binary rounding tail. A price that is not a number makes Double.parseDouble throw.
            totalPrice =BigDecimal.valueOf(Double.parseDouble(goodsInfo.price)).multiply(BigDecimal.valueOf(buyNum)).toPlainString();
            goodsList.add(goodsInfo);
            progressDialog = new DialogFactory(this).createDiyDialog();
            progressDialog.setCanceledOnTouchOutside(false);
            // The back key closes the dialog and cancels a pending order submission, but not a
            // coupon lookup. Returning false lets the key event continue to be handled normally.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        if (couponRequest != null) {
                            couponRequest.cancel();
                        }
                    }
                    return false;
                }
            });
            // Each TypeToken tells its callback which class the response body is parsed into.
            orderCallback = new OrderCallback(this, new TypeToken<OrderCountInfo>() {
            }.getType());
            couponCallback= new CouponCallback(this, new TypeToken<CouponListInfo>() {
            }.getType());

            // The layout is set only after totalPrice and goodsList are ready, because initViews
            // reads both.
            setContentView(R.layout.activity_buy_order);
            adjustTitleHeight(findViewById(R.id.include));
            initViews();
            loadCoupons();
        }
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregistering here pairs with the register in onCreate, so no pay result event reaches a
        // destroyed screen.
        releaseResources();
    }


    /**
     * EventBus calls methods named onEventMainThread on the main thread. Any non-null pay result
     * opens the status screen with status 1 for orderId and closes this one.
     */
    public void onEventMainThread(WXPayEntryActivity.PayResultEvent event) {
        if (event != null) {
            Intent intent = new Intent(this, PayStatueActivity.class);
            intent.putExtra("PayStatueActivity_id",orderId);
            intent.putExtra("PayStatueActivity_statue",1);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The JPush pause and resume calls are paired across the activity lifecycle.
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
    }

    /**
     * Handles the order submission reply, which may be either the order details or a plain status
     * object.
     */
    private class OrderCallback extends StatusResponseHandler<OrderCountInfo> {
        public OrderCallback(Context context, Type type) {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo error) {
            progressDialog.dismiss();
            if(result != null && result instanceof OrderCountInfo){
                Intent intent = new Intent();
                OrderCountInfo info = (OrderCountInfo)result;
                orderId=info.order_id;
                // An exact zero means nothing is left to pay, e.g. when the coupon covers the
                // whole total, so payment is skipped.
                if(info.need_money==0D){
                    intent.setClass(context, PayStatueActivity.class);
                    intent.putExtra("PayStatueActivity_id",info.order_id);
                    startActivity(intent);
                    finish();
                }else {
                    // The pay caller gets the shared progressDialog and this activity. Its result
                    // comes back later through onEventMainThread.
                    WxPayCaller payCaller = new WxPayCaller(progressDialog, BuyOrderActivity.this);
                    payCaller.pay(info.order_id,"1");
                }
            }

            // Status codes other than the one below open nothing.
            if(result!=null&&result instanceof BasicStatus){
                Intent intent=null;
                // "_0006": the account has no bound phone number yet
                if( ((BasicStatus)result).status.equals("_0006")){
                    intent=new Intent(context,BindPhoneActivity.class);
                }
                if(intent!=null)
                    startActivity(intent);
            }
        }
    }

    /**
     * Fills the coupon row of the footer. On a failed lookup it turns that row into a retry
     * button.
     */
    private class CouponCallback extends StatusResponseHandler<CouponListInfo> {
        public CouponCallback(Context context, Type type) {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo error) {
            progressDialog.dismiss();
            if (result != null && result instanceof CouponListInfo) {
                couponInfo = (CouponListInfo) result;

                // Clears a retry listener left by an earlier failed lookup, so a loaded coupon row
                // does nothing when tapped.
                couponNameText.setOnClickListener(null);

                // An empty coupon id means none is available, so the payable amount keeps the
                // undiscounted total.
                if (TextUtils.isEmpty(couponInfo.id)) {
                    couponNameText.setEnabled(false);
                    couponNameText.setText("暂无可用的优惠券");
                    couponPriceText.setText("￥0.00");
                } else {
                    couponNameText.setEnabled(true);
                    couponNameText.setText(couponInfo.name);
                    couponPriceText.setText("￥" + couponInfo.balance);
                    // Subtracts the coupon balance from the total and shows it with two decimals,
                    // e.g. "29.7" minus 5 gives "24.70".
                    double payAmount = Double.parseDouble(totalPrice) - couponInfo.balance;
                    showPayAmount(String.format("%.2f", payAmount));
                }
            }

            // A failed lookup enables the row and makes a tap rerun loadCoupons, which shows the
            // dialog again.
            if (error != null) {
                couponNameText.setEnabled(true);
                couponNameText.setText("获取优惠券错误,点击重试");

                couponNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCoupons();
                    }
                });

            }

        }
    }


    /**
     * Renders each goods row with the item's title, info, picture, price and the activity's
     * purchase count.
     */
    private class GoodsAdapter extends BaseListAdapter<GoodsInfo> {

        public GoodsAdapter(List<GoodsInfo> list, Context context) {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Inflates a new row only when there is no recycled view, and caches its child views
            // in a ViewHolder tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_config_order, parent, false);
                vh = new ViewHolder();
                vh.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                vh.infoView = (TextView) convertView.findViewById(R.id.tv_info);
                vh.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                vh.numView = (TextView) convertView.findViewById(R.id.tv_num);
                vh.photoView = (RoundedImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            GoodsInfo info = list.get(position);
            String shopRmb="￥"+info.price;
            SpannableString shopPrice = new SpannableString(shopRmb);
            // Only the leading ￥ sign is shrunk, to 70 percent of the price text size.
            shopPrice.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.priceView.setText(shopPrice);
            ImageLoaderUtil.loadImage(null,info.b_pic,vh.photoView);
            vh.titleView.setText(info.title);
            vh.infoView.setText(info.info);
            // The count comes from the activity's buyNum, not from the item, so every row shows
            // the same quantity.
            vh.numView.setText(buyNum+"份");
            return convertView;
        }


        private class ViewHolder {
            private TextView titleView,infoView,priceView,numView;
            private RoundedImageView photoView;
        }
    }

}
