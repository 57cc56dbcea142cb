/*
 * Shows the order confirmation page for a group buy and submits the order. The goods list, total
 * amount string, group and address arrive as intent extras, or from saved state after recreation;
 * the screen closes when goods, group or amount is missing. initViews puts the address in a list
 * header and the payment summary in a footer, computes the goods subtotal and freight, and shows
 * the amount due. When the group's isTailorGroup is "0", a coupon is requested and, if one is
 * returned, the amount due shown is reduced by it. submitOrder checks the address, joins goods ids
 * and counts into comma lists and sends the order. PayCallback then opens the status page or the
 * payment page. payCall (coupons) and orderCall (order) are both cancelled by releaseResources.
 */
package com.telvitec.jinuary.usershop.v1.activity;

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

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.parser.CouponListParser;
import com.telvitec.jinuary.usershop.v1.parser.OrderPayParser;
import com.telvitec.jinuary.usershop.v1.type.AddressInfo;
import com.telvitec.jinuary.usershop.v1.type.CouponListInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;
import com.telvitec.jinuary.usershop.v1.type.OrderPayInfo;
import com.telvitec.jinuary.usershop.v1.type.ShopGroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单页
 */
public class ConfirmOrderActivity extends BaseActivity {

    private ListView goodsListView;

    private TextView moneyText;

    private TextView titleText;

    /**
     * Amount due as a decimal string from the caller. It is also the value sent with the coupon
     * request and the order.
     */
    private String money = "0";

    private RequestHandle<?> orderCall;

    private RequestHandle<?> payCall;

    private PayCallback payCallback;

    private ShopGroupInfo group;

    private ArrayList<GroupGoodsInfo> goods;

    private GoodsAdapter goodsAdapter;

    private Dialog loadingDialog;

    private TextView nameText;

    private TextView phoneText;

    private TextView addressText;

    private AddressInfo address;

    private CouponCallback couponCallback;

    /**
     * Last coupon result from the server. It is set even when that result carries an empty id,
     * meaning no coupon is available.
     */
    private CouponListInfo selectedCoupon;

    private EditText remarkInput;

    private TextView couponNameText;

    private TextView couponPriceText;

    private TextView goodsPriceText;

    private TextView freightText;

    private TextView totalPriceText;


    @Override
    protected void reload() {

    }

    /**
     * 显示支付金额
     */
    private void showTotal(String price) {
        // The first three characters are the "需支付" label. For price "12.50" the text is
        // "需支付￥12.50": the label is shrunk to 0.9 and recoloured, and "￥12.50" from the currency
        // sign to the end is enlarged to 1.3.
        String money = "需支付￥" + price;
        SpannableString ss = new SpannableString(money);
        ss.setSpan(new RelativeSizeSpan(0.9f), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_27)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.3f), money.indexOf("￥"), money.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneyText.setText(ss);
        // The footer total shows the same price without the label.
        totalPriceText.setText("￥" + price);
    }

    /**
     * 是否支持订购
     */
    private boolean isShippable(String shippable) {
        // Only the exact string "0" means the group cannot be ordered; every other value counts as
        // shippable.
        if (shippable.equals("0")) return false;
        return true;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        goodsListView = (ListView) findViewById(R.id.lv);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        moneyText = (TextView) findViewById(R.id.tv_money);
        findViewById(R.id.ib_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("确认订单");
        // The address header opens AddressAddActivity with the current address for editing. The
        // result comes back in onActivityResult under requestCode.
        View headerView = View.inflate(this, R.layout.confirm_order_address, null);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        phoneText = (TextView) headerView.findViewById(R.id.tv_phone);
        addressText = (TextView) headerView.findViewById(R.id.tv_address);
        headerView.findViewById(R.id.rl_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ConfirmOrderActivity.this, AddressAddActivity.class);
                it.putExtra("address", address);
                startActivityForResult(it, requestCode);
            }
        });
        // Header and footer are added before setAdapter, which older ListView versions require.
        goodsListView.addHeaderView(headerView);

        View footerView = View.inflate(this, R.layout.confirm_order_pay, null);
        remarkInput = (EditText) footerView.findViewById(R.id.et_remark);
        couponNameText = (TextView) footerView.findViewById(R.id.tv_coupon_name);
        couponPriceText = (TextView) footerView.findViewById(R.id.tv_coupon_price);
        goodsPriceText = (TextView) footerView.findViewById(R.id.tv_goods_price);
        freightText = (TextView) footerView.findViewById(R.id.tv_yunfei_price);
        totalPriceText = (TextView) footerView.findViewById(R.id.tv_total_price);

        goodsAdapter = new GoodsAdapter(goods, this);
        goodsListView.addFooterView(footerView);
        goodsListView.setAdapter(goodsAdapter);
        // At first this shows the amount passed in by the caller. A coupon result may later
        // replace it with a reduced figure.
        showTotal(money);
        // An unshippable group shows a toast and closes the screen, and the price summary is
        // skipped.
        if (!isShippable(group.kuaidi)) {
            ToastUtils.showToast(ConfirmOrderActivity.this, "当前团购不支持订购", 1000);
            finish();
        } else {
            refreshAddress();
            //价格信息
            double totalMoney = 0;
            // Subtotal is the sum of price times count. For example, 9.9 × 2 plus 5 × 1 gives
            // 24.80.
            for (GroupGoodsInfo good : goods) {
                double price = good.price;
                totalMoney = totalMoney + price * good.num;
            }
            goodsPriceText.setText("￥" + String.format("%.2f", totalMoney));
            // Freight is zero when the subtotal is strictly above limitMoney or the group has no
            // freight. With limitMoney 30, subtotal 24.80 and yunfei 5, the footer shows "￥5.00";
            // a subtotal of exactly 30 still shows freight. These figures are for display only;
            // the order sends money.
            if (totalMoney > group.limitMoney || group.yunfei == 0) {
                freightText.setText("￥0.00");
            } else {
                freightText.setText("￥" + String.format("%.2f", group.yunfei));
            }
        }
    }

    /**
     * 刷新地址显示
     */
    private void refreshAddress() {
        // A null address is allowed, for example when none was passed in. The labels are then
        // shown without values.
        if (address != null) {
            nameText.setText("收货人:" + address.username);
            phoneText.setText(address.mobile);
            addressText.setText("收货地址:" + address.province + address.city + address.area + address.addr);
        } else {
            nameText.setText("收货人:");
            addressText.setText("收货地址:");
        }
    }

    /**
     * Request code used for every AddressAddActivity launch here and checked in onActivityResult.
     */
    public final int requestCode = 1;

    /**
     * 获取优惠券
     */
    private void requestCoupons() {
        loadingDialog.show();
        // releaseResources cancels both payCall and orderCall before the coupon request reuses
        // payCall.
        releaseResources();
        // The coupon is looked up against the original amount, not against any already-reduced
        // total.
        payCall = appState.getMoneyCoupon(couponCallback, money);
        appState.addToQueue(payCall);
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Checks run in order: missing address, missing recipient name, missing mobile, missing
        // street address. The first failure shows a toast and stops.
        if (address == null) {
            ToastUtils.showLongToast(this, "收货地址错误，请重新下单提交");
            return;
        }
        String uname = address.username;
        if (TextUtils.isEmpty(uname)) {
            ToastUtils.showLongToast(this, "请输入收货人");
            return;
        }
        String phone = address.mobile;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showLongToast(this, "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(address.addr)) {
            ToastUtils.showLongToast(this, "请输入收货地址");
            return;
        }
        // When city or area is missing, the order is not sent. The user is sent to
        // AddressAddActivity to complete the address, and the updated address returns through
        // onActivityResult.
        if (TextUtils.isEmpty(address.city) || TextUtils.isEmpty(address.area)) {
            ToastUtils.showToast(this, "为更好的配送服务，请补充收货信息", 3000);
            Intent it = new Intent(this, AddressAddActivity.class);
            it.putExtra("address", address);
            startActivityForResult(it, requestCode);
            return;
        }
        //省、城市、区县、地址,
        String userAddress = address.province + "," + address.city + "," + address.area + "," + address.addr;
        StringBuffer goodsName = new StringBuffer();
        StringBuffer number = new StringBuffer();
        // Builds two parallel lists in the same order. Goods with ids 101 and 102 and counts 2 and
        // 1 give "101,102" and "2,1" once the trailing comma is removed below.
        for (GroupGoodsInfo good : goods) {
            //商品
            goodsName.append(good.ydspId + ",");
            //数量
            number.append(good.num + ",");
        }
        goodsName.deleteCharAt(goodsName.length() - 1);
        number.deleteCharAt(number.length() - 1);
        String remark = remarkInput.getText().toString();
        loadingDialog.show();
        // Only an earlier order request is cancelled here; a pending coupon request keeps running.
        if (orderCall != null) orderCall.cancel();

        // "0" is sent when no coupon result has been received, including for groups that skip the
        // coupon request.
        String couponId = "0";
        if (selectedCoupon != null) {
            couponId = selectedCoupon.id;
        }
        orderCall = appState.createBuyOrder(payCallback, group.tg_id,
                userAddress, uname, phone,
                "1", "0", remark, goodsName.toString(), number.toString(),
                money, couponId
        );
        appState.addToQueue(orderCall);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (payCall != null) payCall.cancel();
        if (orderCall != null) orderCall.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address is replaced only when all of these hold: the request code matches, the
        // result is OK, data is present and its "info" extra is non-null. Otherwise the current
        // address stays.
        if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
            AddressInfo address = (AddressInfo) data.getSerializableExtra("info");
            if (address != null) {
                this.address = address;
                refreshAddress();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_buy:
                submitOrder();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            goods = (ArrayList) getIntent().getSerializableExtra("Confirm_info");
            money = getIntent().getStringExtra("Confirm_money");
            group = (ShopGroupInfo) getIntent().getSerializableExtra("Confirm_group");
            address = (AddressInfo) getIntent().getSerializableExtra("Confirm_address");
        } else {
            goods = (ArrayList) savedInstanceState.getSerializable("Confirm_info");
            money = savedInstanceState.getString("Confirm_money");
            group = (ShopGroupInfo) savedInstanceState.getSerializable("Confirm_group");
            address = (AddressInfo) savedInstanceState.getSerializable("Confirm_address");
        }
        // Goods, group and a non-empty amount are required. The address is optional, and
        // submitOrder rejects a null one later.
        if (goods == null || group == null || TextUtils.isEmpty(money)) {
            finish();
            return;
        }
        loadingDialog = new DialogFactory(this).createDiyDialog();
        // Touching outside does not close the dialog, so the user cannot hide it while a request
        // is pending.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back closes the dialog and cancels only the order request. A coupon request
                    // in flight continues, and its callback dismisses the dialog again.
                    dialog.cancel();
                    if (orderCall != null) orderCall.cancel();
                }
                return false;
            }
        });
        payCallback = new PayCallback(new OrderPayParser(), this);
        couponCallback = new CouponCallback(new CouponListParser(), this);
        setContentView(R.layout.activity_confirm_order);
        adjustTitleHeight(findViewById(R.id.include));
        initViews();
        // Only groups whose isTailorGroup is "0" use coupons. Other groups hide the coupon row and
        // show a zero discount.
        if (group.isTailorGroup.equals("0")) {
            requestCoupons();
        } else {
            findViewById(R.id.ll_coupon).setVisibility(View.GONE);
            couponPriceText.setText("￥0.00");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Confirm_info", goods);
        outState.putSerializable("Confirm_group", group);
        outState.putSerializable("Confirm_address", address);
        outState.putString("Confirm_money", money);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any requests still pending when the screen is destroyed.
        releaseResources();
    }

    private class CouponCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public CouponCallback(ResponseParser<? extends ResponseObject> br, Context c) {
            super(br, c);
        }

        @Override
        protected void onResult(ResponseObject resultObj, ErrorInfo error) {
            loadingDialog.dismiss();
            super.onResult(resultObj, error);
            // A CouponListInfo is kept as the selected coupon even when its id is empty. That case
            // disables the coupon row and leaves the total unchanged.
            if (resultObj != null && resultObj instanceof CouponListInfo) {
                selectedCoupon = (CouponListInfo) resultObj;
                // Clears any retry handler left by an earlier failure.
                couponNameText.setOnClickListener(null);
                if (TextUtils.isEmpty(selectedCoupon.id)) {
                    couponNameText.setEnabled(false);
                    couponNameText.setText("暂无可用的优惠券");
                    couponPriceText.setText("￥0.00");
                } else {
                    couponNameText.setEnabled(true);
                    couponNameText.setText(selectedCoupon.name);
                    couponPriceText.setText("￥" + selectedCoupon.total_money);
                    // The amount due is the original amount minus the coupon value. For money "50"
                    // and total_money 10 it shows "40.00".
                    double realMoney = Double.parseDouble(money) - selectedCoupon.total_money;
                    showTotal(String.format("%.2f", realMoney));
                }
            } else {
                // Any other result, whether null or another type, turns the coupon row into a
                // retry button that requests the coupon again.
                couponNameText.setEnabled(true);
                couponNameText.setText("获取优惠券错误,点击重试");
                couponNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestCoupons();
                    }
                });
            }
        }
    }

    private class PayCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public PayCallback(ResponseParser<? extends ResponseObject> br, Context c) {
            super(br, c);
        }

        @Override
        protected void onResult(ResponseObject resultObj, ErrorInfo error) {
            loadingDialog.dismiss();
            super.onResult(resultObj, error);
            if (resultObj != null && resultObj instanceof OrderPayInfo) {
                OrderPayInfo info = (OrderPayInfo) resultObj;
                Intent it = new Intent();
                // When totalPrice equals zfMoney, the order id goes to PayStatueActivity;
                // otherwise it goes to PayActivity. In both cases this screen then closes.
                if (info.totalPrice == info.zfMoney) {
                    it.setClass(context, PayStatueActivity.class);
                    it.putExtra("PayStatueActivity_id", info.orderId);
                } else {
                    it.setClass(context, PayActivity.class);
                    it.putExtra("PayActivity_id", info.orderId);
                }
                startActivity(it);
                finish();
            }
            if (resultObj != null && resultObj instanceof BasicStatus) {
                // Only this status code opens BindPhoneActivity, and this screen stays open behind
                // it. Any other status does nothing further here.
                if (((BasicStatus) resultObj).status.equals("_0006")) {
                    //绑定手机
                    Intent intent = new Intent(context, BindPhoneActivity.class);
                    startActivity(intent);
                }
            }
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

    private class GoodsAdapter extends BaseListAdapter<GroupGoodsInfo> {

        public GoodsAdapter(List<GroupGoodsInfo> list, Context context) {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // only when no convertView is given.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_config_order, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
                holder.photoView = (RoundedImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupGoodsInfo info = list.get(position);
            //价格
            String money = "￥" + info.price + "/" + info.guige;
            SpannableString ss = new SpannableString(money);
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.7f), money.indexOf("/"), money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(ss);
            //图标
            ImageLoaderUtil.loadImage(null, info.b_pic, holder.photoView);
            //标题
            holder.titleText.setText(info.title);
            //描述
            holder.infoText.setText(info.info);
            //个数
            holder.numText.setText(info.num + "份");
            return convertView;
        }

        private class ViewHolder {

            private RoundedImageView photoView;

            private TextView titleText;

            private TextView infoText;

            private TextView priceText;

            private TextView numText;
        }
    }
}
