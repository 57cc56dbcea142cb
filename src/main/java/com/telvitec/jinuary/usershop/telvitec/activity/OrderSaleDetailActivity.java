/*
 * Shows the detail of one sale order and lets the user act on it. onCreate takes the order id from
 * the launching intent or saved state, then builds the loading dialog and the callbacks. Every
 * onResume fetches the detail; DetailCallback stores it and hands it to fillOrder, which fills
 * prices, status, card rows and action buttons, then fillTicket for the invoice block. Button
 * clicks either start another screen with the order id or send a cancel or confirm request. Each
 * request is guarded by the shared loadingDialog and by cancelling any earlier request of the same
 * kind, and releaseResources cancels all three.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.OrderTicketInfo;
import com.telvitec.jinuary.usershop.util.ShareCouponHelper;
import com.telvitec.jinuary.usershop.v1.activity.CommentPostActivity;
import com.telvitec.jinuary.usershop.v1.activity.PayActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.OrderConfirmParser;
import com.telvitec.jinuary.usershop.v1.type.OrderConfirmInfo;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import java.lang.reflect.Type;

public class OrderSaleDetailActivity extends BaseActivity {
	private TextView orderNo;
	private TextView payType;
	private TextView sendType;
	private TextView nameView;
	private TextView phone;
	private TextView payRemarks;
	private TextView remarks;
	private TextView address;
	private TextView creatTime;
	private LinearLayout goodsLayout;

	private TextView status;
	private TextView couponPrice;
	private TextView shippingPrice;
	private TextView totalPrice;
	private TextView goodsPrice;

	private LinearLayout actionLayout;
	private TextView confirmButton;
	private TextView commentButton;
	private TextView cancelButton;
	private TextView payButton;
	private TextView discountButton;
	private TextView sendButton;
	private TextView delayButton;
	private TextView ticketButton;

	private LinearLayout commentLayout;
	private TextView commentContent;

	private TextView createTimeView;
	private TextView payTimeView;

	private TextView goodsName;
	private TextView priceView;
	private TextView countView;
	private TextView goodsTypeName;
	private ImageView photo;

	private TextView ticketStatus;
	private TextView ticketName;
	private TextView ticketType;
	private TextView ticketClass;
	private TextView ticketEmail;
	private TextView ticketUsername;
	private TextView ticketMobile;
	private TextView ticketAddress;
	private TextView expressNo;
	private TextView expressName;
	private TextView ticketNo;
	private View ticketNoLayout;
	private View expressLayout;
	private View expressNameLayout;

	private View ticketLayout;  // 开票布局
	private View ticketTypeLayout;

	/**
	 * Empty until onCreate replaces it with the intent or saved value; onCreate finishes the
	 * activity when it is still empty, so later code always works with a non-empty id.
	 */
	private String orderId = "";
	/**
	 * Each handle keeps the last request of its kind, so a repeated call can cancel it first and
	 * releaseResources can cancel whatever is still pending.
	 */
	private RequestHandle<?> detailRequest, cancelRequest, confirmRequest;
	private DetailCallback detailCallback;
	private CancelCallback cancelCallback;

	/**
	 * Shared by all three requests: it is shown before each one is queued and dismissed in each
	 * callback.
	 */
	private Dialog loadingDialog;

	private ConfirmCallback confirmCallback;

	/**
	 * Set only when a detail response arrives; the send button passes it to SendOrderActivity, so
	 * before the first response it is still null.
	 */
	private OrderMsgInfo orderInfo; // 记录最新的

	/**
	 * 填充基本资料
	 *
	 * @param info
	 */
	private void fillOrder(OrderMsgInfo info) {
		orderNo.setText(info.ding_danno);

		// Status text for ding_dan_type "1" depends on type: 1 gives "待转移" and 2 gives "待发货". Any
		// other type, and every other ding_dan_type, falls back to the server's order_type_name.
		if(info.ding_dan_type.equals("1")){
			// 这里 特殊处理通过确认
			if(info.type==1){
				status.setText("待转移");
			}else if(info.type==2){
				status.setText("待发货");
			}else{
				status.setText(info.order_type_name);
			}
		}else{
			status.setText(info.order_type_name);
		}

		// Prices are shown as received with a yuan sign prepended; no number formatting is
		// applied.
		goodsPrice.setText("¥" + info.price);
		// The coupon amount is parsed as a number, so "0" and "0.00" both count as no discount and
		// show the "无优惠或已过期" text instead of a zero price.
		if (Double.parseDouble(info.coupon_money) == 0) {
			couponPrice.setText("无优惠或已过期");
		} else {
			couponPrice.setText("-¥" + info.coupon_money);
		}
		totalPrice.setText("¥" + info.zfmoney);

		createTimeView.setText(info.create_date);
		payTimeView.setText(info.zhifu_date);

		goodsName.setText(info.goods_name);
		ImageOptions.imageLoader.displayImage(info.b_pic, photo,
				ImageOptions.rgbOptions);

		
		
		// For a price of 12.5 and 3 items the string is "¥12.5 x 3". The spans below shrink the
		// leading currency sign (index 0 to 1), and shrink and gray "x 3", from the first "x" at
		// index 6 to the end at 9.
		String priceStr = "¥" + info.goods_price + " x " + info.goods_nums;
		SpannableString pricess = new SpannableString(priceStr);
		pricess.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pricess.setSpan(new RelativeSizeSpan(0.7f), priceStr.indexOf("x"),
				priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pricess.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.text_gray_aa)), priceStr.indexOf("x"),
				priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		priceView.setText(pricess);
		
		
		// The count line is still filled but is hidden on the next line, and the price moves to
		// the bottom of its view in its place.
		countView.setText(Html.fromHtml("共" + info.goods_nums + "件商品 合计<font color=\"#f94630\">" + info.price+ "</font>元"));
		countView.setVisibility(View.GONE);
		priceView.setGravity(Gravity.BOTTOM);
		
		goodsTypeName.setText("  " + info.goods_type_name + "  ");
		// Status color and the first set of buttons follow ding_dan_type. "0" is red with cancel;
		// "1" is blue with cancel and send only when type is 2; every other value is green with
		// pay, cancel and confirm hidden. Buttons a branch does not touch keep the visibility they
		// had from the layout or a previous fill.
		if (info.ding_dan_type.equals("0")) {
			status.setTextColor(getResources().getColor(R.color.text_red));
			
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(this);
			confirmButton.setVisibility(View.GONE);
		} else if (info.ding_dan_type.equals("1")) {
			status.setTextColor(getResources().getColor(R.color.text_blue));
			// 1:待转移 2：待发货
			if (info.type == 2) {
				actionLayout.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setOnClickListener(this);
				sendButton.setVisibility(View.VISIBLE);
				sendButton.setOnClickListener(this);
			} else {
				actionLayout.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
			}
		} else {
			status.setTextColor(getResources().getColor(R.color.text_green));
			actionLayout.setVisibility(View.GONE);
			payButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
		}

		// 是否需要处理发票
		if (info.type == 2
				&& (info.ding_dan_type.equals("4")
						|| info.ding_dan_type.equals("3")
						|| info.ding_dan_type.equals("1") || info.ding_dan_type
							.equals("5"))) {
			if (info.ticket_statue == 1) {
				ticketButton.setText("开具发票");
				ticketButton.setVisibility(View.VISIBLE);
			} else {
				ticketButton.setVisibility(View.GONE);
			}
		} else {
			ticketButton.setVisibility(View.GONE);
		}
		// The action bar visibility set above is overwritten here. It is hidden, then shown again
		// only if at least one of the seven buttons is visible, so the bar never appears empty.
		actionLayout.setVisibility(View.GONE);

		if (cancelButton.getVisibility() == View.VISIBLE
				|| confirmButton.getVisibility() == View.VISIBLE
				|| payButton.getVisibility() == View.VISIBLE
				|| commentButton.getVisibility() == View.VISIBLE
				|| discountButton.getVisibility() == View.VISIBLE
				|| ticketButton.getVisibility() == View.VISIBLE
				|| delayButton.getVisibility() == View.VISIBLE) {
			actionLayout.setVisibility(View.VISIBLE);
		}

		// fillOrder runs on every detail response, and onResume requests one each time, so old
		// card rows are cleared first to avoid duplicates.
		goodsLayout.removeAllViews();
		for (OrderMsgInfo.CardEntity e : info.card) {
			View v = View.inflate(this, R.layout.item_send_order, null);
			final LinearLayout psLayout= (LinearLayout)v.findViewById(R.id.ll_password);
			// The password row is kept only when card_type_extra is 1. Both fields are disabled so
			// card data is shown read-only, with "暂无" when a value is empty.
			if (info.card_type_extra != 1) {

				psLayout.setVisibility(View.GONE);
			} else {
				EditText tv = (EditText)v.findViewById(R.id.et_password);
				tv.setEnabled(false);

				if (TextUtils.isEmpty(e.card_password)) {
					tv.setText("暂无");
				} else {
					tv.setText(e.card_password);
				}
			}
			EditText et = (EditText)v.findViewById(R.id.et_number);
			et.setEnabled(false);
			if (TextUtils.isEmpty(e.card_number)) {
				et.setText("暂无");
			} else {
				et.setText(e.card_number);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each card row gets a top margin from the pad_10 dimension so consecutive rows are
			// spaced apart.
			lp.topMargin=this.getResources().getDimensionPixelOffset(R.dimen.pad_10) ;
			goodsLayout.addView(v, lp);
		}
		// The invoice block is filled last, from the same response object.
		fillTicket(info);
	}

	/**
	 * 取消订单
	 *
	 * @param orderId
	 */
	private void cancelOrder(String orderId) {
		loadingDialog.show();
		// Cancelling the earlier cancel request first leaves at most one in flight; its result
		// arrives in CancelCallback, which dismisses the dialog.
		if (cancelRequest != null) {
			cancelRequest.cancel();
		}
		cancelRequest = appState.cancelOrder(cancelCallback, orderId);
		appState.addToQueue(cancelRequest);
	}

	/**
	 * 填充开票信息
	 *
	 * @param info
	 */
	private void fillTicket(OrderMsgInfo info) {
		// The block stays hidden when no invoice was requested (ticket_statue 0) or the response
		// carries no ticket object; ticket is read below only after this check.
		if (info.ticket_statue == 0 || info.ticket == null) {
			ticketLayout.setVisibility(View.GONE);
			return;
		}

		OrderTicketInfo ticket = info.ticket;

		ticketLayout.setVisibility(View.VISIBLE);
		// 订单申请
		if (info.ticket_statue == 1) {
			ticketStatus.setText("申请中");
			ticketTypeLayout.setVisibility(View.GONE);
			expressLayout.setVisibility(View.GONE);
			expressNameLayout.setVisibility(View.GONE);
		} else {
			ticketStatus.setText("已发送");
			ticketTypeLayout.setVisibility(View.VISIBLE);
			// 发票类型 1：电子 2：纸质
			if (ticket.type == 1) {
				ticketType.setText("电子");
				expressLayout.setVisibility(View.GONE);
				expressNameLayout.setVisibility(View.GONE);
			} else {
				// Any ticket type other than 1 is treated as paper and shows the express name and
				// number, which come from the order, not from the ticket.
				ticketType.setText("纸质");
				expressLayout.setVisibility(View.VISIBLE);
				expressName.setText(info.express_name);
				expressNameLayout.setVisibility(View.VISIBLE);
				expressNo.setText(info.express);
			}
		}
		// 开票抬头：1公司 2机关事业 其它：个人
		if (ticket.ticket_class == 1) {
			ticketClass.setText("公司");
		} else if (ticket.ticket_class == 2) {
			ticketClass.setText("机关");
		} else {
			ticketClass.setText("个人");
		}
		// Only the company title shows a tax number row; institution and personal titles hide it.
		if (ticket.ticket_class == 1) {
			ticketNoLayout.setVisibility(View.VISIBLE);
			ticketNo.setText(ticket.ticket_no);
		} else {
			ticketNoLayout.setVisibility(View.GONE);
		}

		ticketName.setText(ticket.ticket_name);
		ticketEmail.setText(ticket.email);
		ticketUsername.setText(ticket.name);
		ticketMobile.setText(ticket.mobile);
		ticketAddress.setText(ticket.address);
	}

	/**
	 * 确认收货
	 *
	 * @param orderId
	 */
	private void confirmOrder(String orderId) {
		loadingDialog.show();
		// Same pattern as cancelOrder: at most one confirm request at a time, answered in
		// ConfirmCallback.
		if (confirmRequest != null)
			confirmRequest.cancel();
		confirmRequest = appState.confirmOrder(confirmCallback, orderId);
		appState.addToQueue(confirmRequest);
	}

	/**
	 * Must run after setContentView in onCreate, since every field here is looked up in that
	 * layout; all buttons are routed to onClick.
	 */
	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("订单详情");

		orderNo = (TextView) findViewById(R.id.tv_no);
		payType = (TextView) findViewById(R.id.et_paytype);
		sendType = (TextView) findViewById(R.id.et_sendtype);
		nameView = (TextView) findViewById(R.id.et_name);
		phone = (TextView) findViewById(R.id.et_phone);
		payRemarks = (TextView) findViewById(R.id.et_zfremarks);
		remarks = (TextView) findViewById(R.id.et_remarks);
		address = (TextView) findViewById(R.id.et_addr);
		creatTime = (TextView) findViewById(R.id.et_creat);
		goodsLayout = (LinearLayout)findViewById(R.id.ll_goods);;

		status = (TextView) findViewById(R.id.tv_statue);
		couponPrice = (TextView) findViewById(R.id.tv_coupon_price);
		shippingPrice = (TextView) findViewById(R.id.tv_yunfei_price);
		totalPrice = (TextView) findViewById(R.id.tv_total_price);
		goodsPrice = (TextView) findViewById(R.id.tv_goods_price);

		actionLayout = (LinearLayout) findViewById(R.id.ll_action);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(this);
		commentButton = (TextView) findViewById(R.id.tv_comment);
		commentButton.setOnClickListener(this);
		payButton = (TextView) findViewById(R.id.tv_pay);
		payButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		confirmButton.setOnClickListener(this);
		discountButton = (TextView) findViewById(R.id.tv_discount);
		discountButton.setOnClickListener(this);
		sendButton = (TextView) findViewById(R.id.tv_send);
		sendButton.setOnClickListener(this);
		delayButton = (TextView) findViewById(R.id.tv_delay);
		delayButton.setOnClickListener(this);
		ticketButton = (TextView) findViewById(R.id.tv_ticket);
		ticketButton.setOnClickListener(this);

		commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
		commentContent = (TextView) findViewById(R.id.tv_comment_content);

		createTimeView = (TextView) findViewById(R.id.tv_create_time);
		payTimeView = (TextView) findViewById(R.id.tv_pay_time);

		goodsName = (TextView) findViewById(R.id.tv_name);
		priceView = (TextView) findViewById(R.id.tv_price);
		countView = (TextView) findViewById(R.id.tv_count);
		goodsTypeName = (TextView) findViewById(R.id.tv_goods_type_name);
		photo = (ImageView) findViewById(R.id.iv_photo);

		// The shared header include is forced to a white background on this screen.
		findViewById(R.id.include_header).setBackgroundColor(getResources().getColor(R.color.white));

		// 开票相关信息
		ticketStatus = (TextView) findViewById(R.id.tv_ticket_statue);
		ticketType = (TextView) findViewById(R.id.tv_ticket_type);
		ticketClass = (TextView) findViewById(R.id.tv_ticket_class);
		ticketName = (TextView) findViewById(R.id.tv_ticket_name);
		ticketNo = (TextView) findViewById(R.id.tv_ticket_no);
		ticketEmail = (TextView) findViewById(R.id.tv_ticket_email);
		ticketUsername = (TextView) findViewById(R.id.tv_ticket_username);
		ticketMobile = (TextView) findViewById(R.id.tv_ticket_mobile);
		ticketAddress = (TextView) findViewById(R.id.tv_ticket_address);
		expressNo = (TextView) findViewById(R.id.tv_express);
		expressName = (TextView) findViewById(R.id.tv_express_name);

		ticketLayout = findViewById(R.id.ll_ticket);
		ticketNoLayout = findViewById(R.id.ll_ticket_no);
		expressLayout = findViewById(R.id.ll_express);
		expressNameLayout = findViewById(R.id.ll_express_name);
		ticketTypeLayout = findViewById(R.id.ll_ticket_type);

		// Kept hidden until fillTicket decides from the response whether to show it.
		ticketLayout.setVisibility(View.GONE);
	}

	private void requestDetail() {
		// Without a login no request is sent and the dialog is not shown, so the screen keeps its
		// empty layout.
		if (!LoginHelper.isLoggedIn(this)) {
			return;
		}
		loadingDialog.show();
		// onResume calls this every time the screen returns, so a request still in flight from an
		// earlier resume is cancelled before a new one is queued.
		if (detailRequest != null) {
			detailRequest.cancel();
		}
		detailRequest = appState.getSaleOrderInfo(detailCallback, orderId);
		appState.addToQueue(detailRequest);
	}

	@Override
	protected void reload() {
	}

	@Override
	protected void releaseResources() {
		// After the base cleanup, every request that may still be pending is cancelled; this also
		// runs when back is pressed on the loading dialog.
		super.releaseResources();
		if (cancelRequest != null) {
			cancelRequest.cancel();
		}
		if (confirmRequest != null) {
			confirmRequest.cancel();
		}
		if (detailRequest != null) {
			detailRequest.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only SendOrderActivity is started for a result here (request code 1); when it reports
		// RESULT_OK, the detail screen closes instead of refreshing.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler sees every click first; ids not listed below are left to it.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_comment:
			Intent i = new Intent(this, CommentPostActivity.class);
			i.putExtra("order_id", orderId);
			startActivity(i);
			break;
		case R.id.tv_cancel:
			cancelOrder(orderId);
			break;
		case R.id.tv_pay: {
			Intent intent = new Intent(this, PayActivity.class);
			intent.putExtra("PayActivity_id", orderId);
			startActivity(intent);
		}
			break;
		case R.id.tv_confirm:
			confirmOrder(orderId);
			break;
		// Passes the last loaded detail object rather than just the id, and waits for a result
		// handled in onActivityResult.
		case R.id.tv_send:
			Intent intent4 = new Intent(this, SendOrderActivity.class);
			intent4.putExtra("info", orderInfo);
			startActivityForResult(intent4, 1);
			break;
		case R.id.tv_ticket: {
			// 抬头类型：1公司 2机关事业 其他 个人
			// 发票类型：1电子 2纸质
			Intent i3 = new Intent(this, SendTicketActivity.class);
			i3.putExtra("id", orderId);
			startActivity(i3);
		}
			break;
		case R.id.tv_discount:
			// Uses the order id directly; no request is made from this screen for the coupon.
			new ShareCouponHelper(this).showCouponDefault(orderId);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh launch reads the id from the intent; a recreated activity reads it from the
		// bundle written in onSaveInstanceState under the same key.
		if (savedInstanceState == null) {
			orderId = getIntent().getStringExtra(
					"XDOrderEditActivity_info");
		} else {
			orderId = savedInstanceState.getString(
					"XDOrderEditActivity_info");
		}
		if (TextUtils.isEmpty(orderId)) {
			finish();
			return;
		}
		// The dialog and callbacks are created before the layout, so they exist before onResume
		// can issue the first request.
		loadingDialog = new DialogFactory(this).createDiyDialog();
		// Pressing back while loading cancels all pending requests. Returning false leaves the key
		// unconsumed, so the dialog still handles it itself.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					releaseResources();
				}
				return false;
			}
		});
		cancelCallback = new CancelCallback(new CancelOrderApi(),this);
		confirmCallback = new ConfirmCallback(new OrderConfirmParser(),this);
		setContentView(R.layout.activity_orderdetail);
		// The TypeToken gives the base handler the full OrderMsgInfo type to parse the detail
		// response into.
		detailCallback = new DetailCallback(this, new TypeToken<OrderMsgInfo>() {
		}.getType());
		adjustTitleHeight(findViewById(R.id.include));
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume means changes made on the pay, comment or invoice screens
		// show up when the user comes back.
		requestDetail();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the id under the same key that onCreate reads, so a recreated activity reloads
		// the same order.
		outState.putString("XDOrderEditActivity_info", orderId);
	}

	/**
	 * 详情回调
	 */
	private class DetailCallback extends StatusResponseHandler<OrderMsgInfo> {

		public DetailCallback(Context context, Type type) {
			super(context, type);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// The dialog is dismissed on any result, but the view is filled only when the response
			// is an OrderMsgInfo; on an error the previous content stays.
			loadingDialog.dismiss();
			if (null != response && response instanceof OrderMsgInfo) {
				orderInfo = (OrderMsgInfo) response;
				fillOrder((OrderMsgInfo) response);
			}
		}

	}

	/**
	 * 收货回调
	 */
	private class ConfirmCallback extends
			com.telvitec.jinuary.usershop.callback.ResponseParser {

		public ConfirmCallback(
				ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// The null check lets this run even if the dialog was never built; the base parser
			// handles the response after the dialog is closed.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onResult(response, error);
			// On a confirm response the user gets a toast. When share_discount is "1",
			// ShareCouponHelper is asked to show the coupon share, with the count turned into a
			// string. The confirm button is then swapped for the discount button locally, without
			// reloading the detail.
			if (null != response && response instanceof OrderConfirmInfo) {
				OrderConfirmInfo info = (OrderConfirmInfo) response;
				ToastUtils.showLongToast(context, "收货成功");
				if (info.share_discount.equals("1")) {
					ShareCouponHelper shareCouponHelper = new ShareCouponHelper(
							(Activity) context);
					shareCouponHelper.showCoupon(info.order_id, true, ""
							+ info.num);
				}
				confirmButton.setVisibility(View.GONE);
				discountButton.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * 取消回调
	 */
	private class CancelCallback extends
			com.telvitec.jinuary.usershop.callback.ResponseParser {

		public CancelCallback(
				ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// The base parser handles the response first, then handleSuccess gets the same
			// response with true; the dialog is already dismissed by then, as in ConfirmCallback.
			super.onResult(response, error);
			handleSuccess(response, true);
		}

	}

}
