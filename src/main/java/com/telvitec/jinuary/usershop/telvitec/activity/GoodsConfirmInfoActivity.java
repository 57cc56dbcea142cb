/*
 * Shows one card-secret confirmation order and lets the user report it as succeeded or failed.
 * onCreate takes the order id from the launching intent or from saved state, then builds the
 * loading dialog and the reply callbacks. Every onResume calls reload, which fetches the details
 * through appState into GoodsInfoCallback; that callback passes the parsed ConfirmGoodsInfo to
 * showGoodsInfo, which fills the header views and the detail rows. The two bottom buttons call
 * submitConfirm with status "1" or "2", and the reply goes to ActionCallback. The shared
 * loadingDialog is shown before each request and dismissed by the callbacks, and releaseResources
 * cancels every request handle still held.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.ConfirmGoodsInfo;
import com.telvitec.jinuary.usershop.util.ShareCouponHelper;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.OrderConfirmParser;
import com.telvitec.jinuary.usershop.v1.type.OrderConfirmInfo;

import java.lang.reflect.Type;
import java.util.List;

public class GoodsConfirmInfoActivity extends BaseActivity {

	private TextView goodsPriceView;// 价格
	private TextView couponPriceView;// 价格
	private TextView totalPriceView;// 价格
	private TextView orderNoView;// 编号
	private TextView createTimeView;
	private TextView payTimeView;

	private TextView saleNameView;// 销售经理
	private TextView saleMobileView;// 销售电话
	private TextView buyNameView;// 买手
	private TextView buyMobileView;// 买手电话

	private LinearLayout detailLayout;// 商品信息

	private GoodsInfoCallback goodsInfoCallback;
	private Dialog loadingDialog;
	/**
	 * Last details that parsed successfully; GoodsInfoCallback uses it to decide whether a failed
	 * load needs the failure page.
	 */
	private ConfirmGoodsInfo goodsInfo;
	/**
	 * Detail request in flight; each new load cancels it before replacing it, so at most one is
	 * pending.
	 */
	private RequestHandle<?> infoRequest;
	/**
	 * Set in onCreate from the intent or the saved state; an empty value closes the activity
	 * before any view is built.
	 */
	private String orderId = "";
	public TextView statueView;// 状态
	public TextView priceView;// 价格
	public TextView countView;
	public TextView nameView;// 名字
	private LinearLayout attrLayout;// 属性
	public TextView goodsTypeView;// 类型
	private ImageView photoView;// 商品图片
	private RequestHandle<?> confirmRequest;
	private RequestHandle<?> pendingRequest;
	private ActionCallback confirmCallback;
	private OrderReceiveCallback receiveCallback;

	/**
	 * 商品信息
	 * 
	 * @param info
	 */
	private void showGoodsInfo(final ConfirmGoodsInfo info) {
		saleNameView.setText(info.user_name);
		saleMobileView.setText(info.user_mobile);
		// Removes rows from an earlier result, because every resume reloads and this method runs
		// again.
		detailLayout.removeAllViews();
		// Sets the field nameView; the local of the same name declared below shadows it for the
		// rest of the method.
		nameView.setText(info.title);
		ImageOptions.imageLoader.displayImage(info.b_pic, photoView, ImageOptions.rgbOptions);

		statueView.setText(info.statue_name);
		String price = "￥" + info.price;
		SpannableString s = new SpannableString(price);
		// Shrinks only the first character, the currency sign, to 70% size; for price 25.00 the
		// text is ￥25.00 with a smaller sign.
		s.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceView.setText(s);
		priceView.setGravity(Gravity.BOTTOM);
		countView.setVisibility(View.GONE);
		goodsTypeView.setText("  " + info.goods_type_name + "  ");
		View view;
		// Locals shared by every row; the field nameView cannot be reached past this point.
		TextView nameView, attView;
		View line;
		// 依次填充各行详情，i == 3 时逐条添加扩展属性
		for (int i = 0; i < 8; i++) {
			// A row view and its divider are built for every index, including indexes that are
			// skipped later.
			view = View.inflate(this, R.layout.item_goods_info, null);
			line = new View(this);
			line.setBackgroundColor(getResources().getColor(R.color.line_ec));
			nameView = (TextView) view.findViewById(R.id.tv_attr);
			attView = (TextView) view.findViewById(R.id.tv_name);

			String attris = "";
			String value = "";
			if (i == 0) {
				// Type 1 is labelled as a card secret and gets a password row at index 1; any
				// other type is labelled as a card number and row 1 stays empty.
				if (info.card_type_extra == 1) {
					attris = "卡密";
				} else {
					attris = "卡号";
				}
				value = info.card_number;
			} else if (i == 1) {
				if (info.card_type_extra == 1) {
					attris = "密码";
					value = info.card_password;
				} else {
					// Both values are empty, so the add check at the end of the loop skips this
					// row.
					value = attris = "";
				}
			} else if (i == 2) {
				attris = "消费类型";
				value = info.goods_type_name;
			} else if (i == 3) {
				// Index 3 adds its own rows below and is left out of the shared add at the end of
				// the loop.
				value = attris = "";

				// 扩展属性
				List<String> extras = info.extra;
				String extra;
				String[] arr;
				for (int j = 0; j < extras.size(); j++) {
					extra = extras.get(j);
					// String.split drops trailing empty parts, so "size:L" gives a row (size, L),
					// "size" or "size:" gives no row, and "a:b:c" shows only a and b.
					arr = extra.split(":");
					if (arr.length > 1) {
						view = View.inflate(this, R.layout.item_goods_info, null);
						line = new View(this);
						line.setBackgroundColor(getResources().getColor(R.color.line_ec));
						nameView = (TextView) view.findViewById(R.id.tv_attr);
						attView = (TextView) view.findViewById(R.id.tv_name);
						nameView.setText(arr[0]);
						attView.setText(arr[1]);
						detailLayout.addView(view);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
						// Each row is followed by a full-width divider one pixel high.
						detailLayout.addView(line, params);
					}
				}
			} else if (i == 4) {
				attris = "原价";
				value = info.yuanjia + "元";
			} else if (i == 5) {
				attris = "现价";
				value = info.price + "元";
			} else if (i == 6) {
				// Always empty, so this index never adds a row.
				attris = value = "";
			} else if (i == 7) {
				attris = "用户描述";
				value = info.info;
			}

			// A row is added when its label or its value is non-empty; index 3 has already added
			// its rows.
			if (i != 3 && (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(attris))) {
				nameView.setText(attris);
				attView.setText(value);
				detailLayout.addView(view);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				detailLayout.addView(line, params);
			}
		}

	}

	/**
	 * 确认反馈
	 * 
	 * @param statue
	 */
	private void submitConfirm(String orderId, String statue) {
		// Shows the loading dialog, cancels any confirmation still pending and queues a new one;
		// ActionCallback dismisses the dialog when the reply arrives.
		loadingDialog.show();
		if (confirmRequest != null) {
			confirmRequest.cancel();
		}
		confirmRequest = appState.postConfirmGoods(confirmCallback, orderId, statue);
		appState.addToQueue(confirmRequest);
	}

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("卡密确认详情");
		// contentView, inherited from the base activity, is the loading overlay; it stays visible
		// until GoodsInfoCallback hides it.
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
		couponPriceView = (TextView) findViewById(R.id.tv_coupon_price);
		totalPriceView = (TextView) findViewById(R.id.tv_total_price);
		goodsPriceView = (TextView) findViewById(R.id.tv_goods_price);
		createTimeView = (TextView) findViewById(R.id.tv_create_time);
		payTimeView = (TextView) findViewById(R.id.tv_pay_time);
		orderNoView = (TextView) findViewById(R.id.tv_no);
		saleMobileView = (TextView) findViewById(R.id.tv_sale_mobile);
		saleNameView = (TextView) findViewById(R.id.tv_sale_name);
		buyNameView = (TextView) findViewById(R.id.tv_buy_name);
		buyMobileView = (TextView) findViewById(R.id.tv_buy_mobile);
		detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
		TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
		TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
		// The confirm and cancel buttons are relabelled success and failure; onClick maps them to
		// statuses "1" and "2".
		confirmView.setText("  成功  ");
		cancelView.setText("  失败  ");
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.tv_name);
		statueView = (TextView) findViewById(R.id.tv_statue);
		priceView = (TextView) findViewById(R.id.tv_price);
		attrLayout = (LinearLayout) findViewById(R.id.ll_attr);
		countView = (TextView) findViewById(R.id.tv_count);
		goodsTypeView = (TextView) findViewById(R.id.tv_goods_type_name);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		// The order number, price summary and buyer sections are hidden, so the views looked up
		// for them are not shown on this screen.
		findViewById(R.id.ll_order).setVisibility(View.GONE);
		findViewById(R.id.ll_price).setVisibility(View.GONE);
		findViewById(R.id.ll_buy).setVisibility(View.GONE);
	}

	/**
	 * 获取商品详情
	 */
	private void loadGoodsInfo() {
		// When the user is not logged in, nothing is requested and the loading overlay stays up.
		if (LoginHelper.isLoggedIn(this)) {
			loadingDialog.show();
			if (infoRequest != null) {
				infoRequest.cancel();
			}
			infoRequest = appState.getConfirmGoodsInfo(goodsInfoCallback, orderId);
			appState.addToQueue(infoRequest);
		}
	}

	@Override
	protected void reload() {
		loadGoodsInfo();
	}

	@Override
	protected void releaseResources() {
		// The loading dialog's back-key listener calls this too, so backing out of the dialog
		// stops any confirmation or detail request still in flight.
		super.releaseResources();
		if (confirmRequest != null) {
			confirmRequest.cancel();
		}
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		if (infoRequest != null) {
			infoRequest.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 coming back with RESULT_OK closes this screen as well.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_confirm:
			// Status "1" reports success and "2" reports failure for the same order id.
			submitConfirm(orderId, "1");
			break;

		case R.id.tv_cancel:
			submitConfirm(orderId, "2");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the id from the launching intent; a recreated activity reads it from
		// the bundle written under the same key in onSaveInstanceState.
		if (savedInstanceState == null) {
			orderId = getIntent().getStringExtra("XDOrderEditActivity_info");
		} else {
			orderId = savedInstanceState.getString("XDOrderEditActivity_info");
		}

		// With no order id the activity finishes before setContentView, so none of the views or
		// callbacks below are created.
		if (TextUtils.isEmpty(orderId)) {
			finish();
		} else {
			loadingDialog = new DialogFactory(this).createDiyDialog();
			// Back pressed while the dialog is up cancels pending requests; returning false leaves
			// the dialog's own back handling in place.
			loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						releaseResources();
					}
					return false;
				}
			});
			confirmCallback = new ActionCallback(new CancelOrderApi(), this);
			receiveCallback = new OrderReceiveCallback(new OrderConfirmParser(), this);
			setContentView(R.layout.activity_trans_order_info);
			// The TypeToken keeps the generic type at run time so the callback can parse the reply
			// into ConfirmGoodsInfo.
			Type typeOfT = new TypeToken<ConfirmGoodsInfo>() {
			}.getType();
			goodsInfoCallback = new GoodsInfoCallback(this, typeOfT);
			adjustTitleHeight(findViewById(R.id.include));
			// Runs after setContentView so its findViewById lookups find views in this layout.
			initViews();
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
		// The first detail load happens here rather than in onCreate, and every later resume
		// refreshes the details.
		reload();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("XDOrderEditActivity_info", orderId);
	}

	private class GoodsInfoCallback extends StatusResponseHandler<ConfirmGoodsInfo> {

		public GoodsInfoCallback(Context context, Type clazz) {
			super(context, clazz);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// The dialog and the loading overlay are cleared on success and on error alike.
			loadingDialog.dismiss();
			contentView.setVisibility(View.GONE);
			if (response != null) {
				if (response instanceof ConfirmGoodsInfo) {
					goodsInfo = (ConfirmGoodsInfo) response;
					showGoodsInfo(goodsInfo);
				}
			}

			if (error != null) {
				// A failed refresh after a successful load keeps the old details on screen; the
				// default failure view appears only when nothing has loaded yet.
				if (goodsInfo == null) {
					showFailNetDefault();
				}
			}
		}
	}

	/**
	 * 提交
	 */
	private class ActionCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public ActionCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onResult(response, error);
			// Passes the reply to the base class's handleSuccess with true; the list screen's
			// callback passes false.
			handleSuccess(response, true);
		}
	}

	/**
	 * 提交
	 */
	private class OrderReceiveCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public OrderReceiveCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onResult(response, error);
			// On a parsed OrderConfirmInfo, shows a receipt-success toast; when share_discount is
			// "1", it opens the coupon share with the order id and num as text.
			if (response != null && response instanceof OrderConfirmInfo) {
				OrderConfirmInfo info = (OrderConfirmInfo) response;
				ToastUtils.showLongToast(context, "收货成功");
				if (info.share_discount.equals("1")) {
					new ShareCouponHelper((Activity) context).showCoupon(info.order_id, true, info.num + "");
				}
			}
		}
	}

}
