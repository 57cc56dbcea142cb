/*
 * Shows the details of one transfer order and lets the user confirm it by moving on to the
 * transfer screen, or cancel it. onCreate takes the order id from the launching intent or from
 * saved state, and finishes at once if the id is empty. It then builds the loading dialog and the
 * response callbacks and binds the views. Every onResume goes through reload and requestOrderInfo
 * to fetch the order, and OrderInfoCallback caches the result in orderInfo and passes it to
 * showOrderInfo, which fills the header and rebuilds the detail rows. The confirm action only
 * works once orderInfo is set, and a successful return from the transfer screen closes this one.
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
import android.text.style.ForegroundColorSpan;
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
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.TransOrderInfo;
import com.telvitec.jinuary.usershop.util.ShareCouponHelper;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.OrderConfirmParser;
import com.telvitec.jinuary.usershop.v1.type.OrderConfirmInfo;

import java.lang.reflect.Type;
import java.util.List;

public class TransOrderInfoActivity extends BaseActivity {

	public TextView nameView;
	public TextView statusView;
	public TextView priceView;
	private LinearLayout attrLayout;
	public TextView countView;
	public TextView typeView;
	private ImageView photoView;

	private TextView goodsPriceView;
	private TextView couponPriceView;
	private TextView totalPriceView;
	private TextView createTimeView;
	private TextView payTimeView;
	private TextView orderNoView;
	private TextView saleNameView;
	private TextView saleMobileView;
	private TextView buyNameView;
	private TextView buyMobileView;
	private LinearLayout detailLayout;

	/**
	 * Id of the order shown, read in onCreate from the key the list screen also writes; it stays
	 * empty only until onCreate finishes, because an empty id makes the activity finish.
	 */
	private String orderId = "";

	private OrderInfoCallback orderInfoCallback;
	private RequestHandle<?> orderInfoTask;

	private CancelOrderCallback cancelCallback;
	private RequestHandle<?> cancelTask;

	private RequestHandle<?> pendingTask;
	private Dialog loadingDialog;
	private ReceiveGoodsCallback receiveCallback;

	/**
	 * Null until the first successful load. Both goToTransfer and the failure check in
	 * OrderInfoCallback depend on it.
	 */
	private TransOrderInfo orderInfo;
	private View loadingLayout;
	
	@SuppressWarnings("unchecked")
	private class OrderInfoCallback extends
			StatusResponseHandler<TransOrderInfo> {

		public OrderInfoCallback(Context context, Type responseType) {
			super(context, responseType);
		}

		/**
		 * Runs for every outcome, so the dialog and the full-screen loading layout are hidden
		 * whether the request succeeded or failed.
		 */
		@Override
		protected void onResult(ResponseObject responseObject, ErrorInfo error) {
			loadingDialog.dismiss();
			loadingLayout.setVisibility(View.GONE);

			if (responseObject != null
					&& responseObject instanceof TransOrderInfo) {
				// The result is cached before rendering so that a later confirm tap can forward
				// the same object to the transfer screen.
				orderInfo = (TransOrderInfo)responseObject;
				showOrderInfo((TransOrderInfo) responseObject);
			}
			
			// The failure screen appears only when no order was ever loaded. A failed reload after
			// an earlier success leaves the old details on screen.
			if (error != null && orderInfo == null) {
				showFailNetDefault();
			}
		}
	}

	private class CancelOrderCallback extends
			com.telvitec.jinuary.usershop.callback.ResponseParser {

		public CancelOrderCallback(
				ResponseParser<? extends ResponseObject> responseParser,
				Context context) {
			super(responseParser, context);
		}

		/**
		 * Dismisses the dialog that cancelOrder opened, then runs the base handling. handleSuccess
		 * is called afterwards even when responseObject is null.
		 */
		@Override
		protected void onResult(ResponseObject responseObject, ErrorInfo error) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onResult(responseObject, error);
			handleSuccess(responseObject, true);

		}
	}

    private class ReceiveGoodsCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public ReceiveGoodsCallback(ResponseParser<? extends ResponseObject> parser,
                                    Context c) {
            super(parser, c);
        }

        /**
         * Handles the confirm-receipt response. On an OrderConfirmInfo it shows a toast, and when
         * share_discount is "1" it opens the share-coupon helper with the order id and the
         * quantity converted to a string.
         */
        @Override
        protected void onResult(ResponseObject object, ErrorInfo error) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onResult(object, error);
            if (object != null && object instanceof OrderConfirmInfo) {
                OrderConfirmInfo info = (OrderConfirmInfo) object;

                ToastUtils.showLongToast(context, "收货成功");
                if (info.share_discount.equals("1")) {
                    ShareCouponHelper helper = new ShareCouponHelper((Activity) context);
                    helper.showCoupon(info.order_id, true, info.num + "");
                }
            }
        }
    }

	/**
	 * Fills every view from one loaded order. It runs again on each resume, so everything it
	 * builds must be rebuilt rather than added to.
	 */
	private void showOrderInfo(TransOrderInfo info) {

		goodsPriceView.setText("¥" + info.price);
		// The coupon amount is compared as a number, so "0" and "0.00" both show "¥0.00", while
		// "5.5" shows "-¥5.5".
		if (Double.parseDouble(info.coupon_money)==0) {
			couponPriceView.setText("¥0.00");
		} else {
			couponPriceView.setText("-¥" + info.coupon_money);
		}
		totalPriceView.setText("¥" + info.zfmoney);
		orderNoView.setText(info.ding_danno);
		createTimeView.setText(info.create_date);
		payTimeView.setText(info.zhifu_date);
		saleNameView.setText(info.send_name);
		saleMobileView.setText(info.send_mobile);
		buyMobileView.setText(info.receive_mobile);
		buyNameView.setText(info.receive_name);

		nameView.setText(info.name);
		ImageOptions.imageLoader.displayImage(info.b_pic, photoView,
				ImageOptions.rgbOptions);

		if (info.ding_dan_type == 1) {
			statusView.setText("等待验卡");
		} else {
			statusView.setText(info.order_type_name);

		}
		// The quantity shown is the number of cards rather than a count field. For a price of "10"
		// with 2 cards the text is "￥10 x 2": the currency sign and the part from "x" to the end
		// are drawn at 70% size, and that tail is also grayed.
		String price = "￥" + info.price + " x " + info.card.size();
		SpannableString ss = new SpannableString(price);
		ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new RelativeSizeSpan(0.7f), price.indexOf("x"),
				price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.text_gray_aa)), price.indexOf("x"),
				price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceView.setText(ss);
		priceView.setGravity(Gravity.BOTTOM);

		countView.setVisibility(View.GONE);
		typeView.setText("  " + info.goods_type_name + "  ");


        // Clears the rows from the previous call. Without this, each resume would append a second
        // copy of every detail row.
        detailLayout.removeAllViews();

        if (!info.card.isEmpty()) {
			// Only the first card feeds the detail rows. If the card list is empty, no rows are
			// built at all.
			TransOrderInfo.CardEntity cardEntity= info.card.get(0);
			// one detail row per index; -1 is the goods name, 3 expands the extra attributes
			for(int i = -1;i<8;i++) {
				// Each row gets its own inflated item and its own divider view, because a view can
				// be attached to only one parent.
				View itemView = View.inflate(this, R.layout.item_goods_info, null);
				View lineView = new View(this);
				lineView.setBackgroundColor(getResources().getColor(R.color.line_ec));
				TextView attrView = (TextView) itemView.findViewById(R.id.tv_attr);
				TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
				String attr = "";
				String name = "";

				if (i == -1) {
					name = info.name;
					attr = "名称";
				} else if (i == 0) {
					// A card_type_extra of 1 labels the number as a card secret and also enables
					// the password row at index 1. Any other value labels it as a card number.
					if (cardEntity.card_type_extra==1) {
						attr = "卡密";

					} else {
						attr = "卡号";

					}
					name = cardEntity.card_number;

                } else if (i == 1) {
                    // When card_type_extra is not 1, both strings stay empty, and the check below
                    // then adds no row for this index.
                    if (cardEntity.card_type_extra==1) {
                        name = cardEntity.card_password;
                        attr = "密码";
                    }
                } else if (i == 2) {
                    name = cardEntity.goods_type_name;
                    attr = "消费类型";
                } else if (i == 3) {
                    // Each extra entry becomes its own row and divider, added right here in the
                    // loop. That is why index 3 is excluded from the shared add step below.
                    List<String> extraList = cardEntity.extra;
                    for (int j=0;j<extraList.size();j++) {
                        // An entry such as "color:red" gives the label "color" and the value
                        // "red". An entry with no colon is skipped, and for "a:b:c" only "a" and
                        // "b" are shown.
                        String[] parts = extraList.get(j).split(":");
                        if (parts.length>1) {
                            View extraView = View.inflate(this, R.layout.item_goods_info, null);
                            View extraLineView = new View(this);
                            extraLineView.setBackgroundColor(getResources().getColor(R.color.line_ec));
                            TextView extraAttrView = (TextView) extraView.findViewById(R.id.tv_attr);
                            TextView extraNameView = (TextView) extraView.findViewById(R.id.tv_name);
                            extraAttrView.setText(parts[0]);
                            extraNameView.setText(parts[1]);
                            detailLayout.addView(extraView);
                            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The divider is forced to 1 pixel high while filling the width.
                            lineParams.height = 1;
                            detailLayout.addView(extraLineView,lineParams);
                        }
                    }

                } else if (i==4) {
                    // The "元" suffix means the value is never empty, so the original-price and
                    // current-price rows are always added.
                    name = cardEntity.yuanjia + "元";
                    attr = "原价";
                } else if (i==5) {
					name = cardEntity.price + "元";
					attr = "现价";
				} else if (i==6) {
				} else if (i==7) {
					name = cardEntity.info;
					attr = "用户描述";
				}

                // A row is dropped only when both label and value are empty, as happens at index
                // 6. A row with a label but an empty value is still shown.
                if (i!=3) {
                    if (TextUtils.isEmpty(name)&&TextUtils.isEmpty(attr)) {

                    } else {
                        attrView.setText(attr);
                        nameView.setText(name);
                        detailLayout.addView(itemView);
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        lineParams.height = 1;
                        detailLayout.addView(lineView,lineParams);
                    }

                }
			}

        }




	}

	/**
	 * Shows the dialog and drops any earlier cancel request, so only the newest one is tracked. It
	 * then queues a transOrder call with the fixed code "2" and a cancel reason, whose response
	 * goes to CancelOrderCallback.
	 */
	private void cancelOrder(String orderId){
		loadingDialog.show();
		if (cancelTask != null) {
			cancelTask.cancel();
		}
		cancelTask = appState.transOrder(cancelCallback, orderId, "2", "", "", "", "权益取消");
		appState.addToQueue(cancelTask);
	}

	/**
	 * Does nothing until an order has loaded. Request code 1 is the one onActivityResult checks
	 * before finishing.
	 */
	private void goToTransfer(String orderId) {
		if (orderInfo!=null) {
			Intent intent = new Intent(this, TransOrderActivity.class);
			intent.putExtra("info",orderInfo);
			startActivityForResult(intent, 1);
		}
	}

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("转移确认详情");

		loadingLayout = findViewById(R.id.fl_loading);
		// The loading layout covers the screen until the first response reaches OrderInfoCallback.
		loadingLayout.setVisibility(View.VISIBLE);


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
		detailLayout = (LinearLayout)findViewById(R.id.ll_detail);

		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.tv_name);
		statusView = (TextView) findViewById(R.id.tv_statue);
		priceView = (TextView) findViewById(R.id.tv_price);
		attrLayout = (LinearLayout) findViewById(R.id.ll_attr);
		countView = (TextView) findViewById(R.id.tv_count);
		typeView = (TextView) findViewById(R.id.tv_goods_type_name);
		photoView = (ImageView) findViewById(R.id.iv_photo);
	}

	/**
	 * Only a logged-in user triggers a request. Otherwise nothing is sent and the loading layout
	 * stays visible. Any previous fetch is cancelled first, so at most one fetch is tracked.
	 */
	private void requestOrderInfo() {
		if (LoginHelper.isLoggedIn(this)) {
			loadingDialog.show();
			if (orderInfoTask != null) {
				orderInfoTask.cancel();
			}
			orderInfoTask = appState.getBrandOrderInfo(orderInfoCallback, orderId);
			appState.addToQueue(orderInfoTask);
		}
	}

	@Override
	protected void reload() {
		requestOrderInfo();
	}

	/**
	 * Cancels all three tracked requests. It is also reached when Back is pressed while the
	 * loading dialog is showing.
	 */
	@Override
	protected void releaseResources() {
		super.releaseResources();
		if (cancelTask != null) {
			cancelTask.cancel();
		}
		if (pendingTask != null) {
			pendingTask.cancel();
		}
		if (orderInfoTask != null) {
			orderInfoTask.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful transfer closes this details screen too. Any other result keeps it open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_confirm:
			goToTransfer(orderId);
			break;
		case R.id.tv_cancel:
			cancelOrder(orderId);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a fresh start the id comes from the intent; after recreation it comes from the bundle
		// written in onSaveInstanceState under the same key.
		if (savedInstanceState == null) {

			orderId = getIntent().getStringExtra(
					"XDOrderEditActivity_info");
		} else {
			orderId = savedInstanceState.getString("XDOrderEditActivity_info");
		}
		
		if (TextUtils.isEmpty(orderId)) {
			finish();
			return;
		}
		
		// The dialog and the callbacks must exist before onResume, because the first load shows
		// the dialog and uses the callbacks.
		loadingDialog = new DialogFactory(this).createDiyDialog();
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on the dialog cancels the in-flight requests. Returning false leaves the
				// key unconsumed, so the dialog still gets its normal Back handling.
				if (keyCode==KeyEvent.KEYCODE_BACK) {
					releaseResources();
				}
				return false;
			}
		});

		cancelCallback = new CancelOrderCallback(
				new CancelOrderApi(), this);

		receiveCallback = new ReceiveGoodsCallback(new OrderConfirmParser(), this);

		// The layout has to be set before initViews, since every findViewById there depends on it.
		setContentView(R.layout.activity_trans_order_info);

		orderInfoCallback = new OrderInfoCallback(this,
				new TypeToken<TransOrderInfo>() {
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
		// Reloading on every resume refreshes the details when the user comes back from another
		// screen.
		reload();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the id under the key that onCreate reads after recreation.
		outState.putString("XDOrderEditActivity_info", orderId);
	}

}
