/*
 * Shows an order-confirmation screen for the goods list and HTML total passed in the "data" and
 * "money" extras. A list view carries an address header, a remark footer and one row per goods
 * entry, and each row lists the standards with a positive count plus a subtotal. On creation it
 * loads the logged-in user's saved addresses and fills the header from the first one. Tapping the
 * header opens a new-address or picker screen, whose result refills the fields. Buy validates the
 * fields, builds an id-to-count JSON map and queues an order request; a success status sets
 * RESULT_OK and finishes.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageLoaderHelper;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.ReceiverAddrListParser;
import com.telvitec.jinuary.usershop.v1.type.ReceiverAddrInfo;
import com.telvitec.jinuary.usershop.v1.type.ReserveGoodsFrom.ReserveGoodsStd;
import com.telvitec.jinuary.usershop.v1.type.ShopListFrom;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车页面
 */
public class ShopingCarActivity extends BaseActivity {

	private ImageButton backButton;
	private TextView titleText;
	private ListView listView;

	private Button buyButton;
	private TextView moneyText;

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;

	private TextView useBalanceText;
	private ImageView balanceSwitch;

	private View addressView;
	private View balanceView;
	private View sendTypeView;
	private View remarkView;
	private EditText remark;

	private GoodsAdapter goodsAdapter;
	private ArrayList<ShopListFrom> goodsList;
	/**
	 * HTML text rendered with Html.fromHtml in the bottom money label; it is saved and restored
	 * with the goods list.
	 */
	private String money = "";

	/**
	 * The user's saved addresses, replaced by AddressCallback. When empty, tapping the header
	 * opens the new-address screen instead of the picker, which receives this group under "group".
	 */
	private Group<ReceiverAddrInfo> addresses = new Group<ReceiverAddrInfo>();

	/**
	 * Address taken from the first loaded entry or an address screen result. submitOrder
	 * overwrites its name, mobile and addr with the field text, creating one if null.
	 */
	private ReceiverAddrInfo receiverAddr;

	/**
	 * Request codes that onActivityResult uses to tell the new-address and picker results apart.
	 */
	private final int addrListCode = 1, addrNewCode = 2;

	/**
	 * Created in onCreate before loadAddresses runs; shown before each request and dismissed by
	 * the matching callback.
	 */
	private Dialog progressDialog;

	private OrderCallback orderCallback;
	/**
	 * Handle of the latest order request; cancelled before a new one replaces it and in onDestroy.
	 */
	private RequestHandle<?> orderTask;

	private AddressCallback addressCallback;
	private RequestHandle<?> addressTask;

	private String remarkText = "";

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv);
		buyButton = (Button) findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(this);
		moneyText = (TextView) findViewById(R.id.tv_money);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("确认订单");

		// Header row; its click reaches onClick through this activity as listener.
		addressView = View.inflate(this, R.layout.shopcar_address, null);
		nameEdit = (EditText) addressView.findViewById(R.id.tv_name);
		phoneEdit = (EditText) addressView.findViewById(R.id.tv_phone);
		addressEdit = (EditText) addressView.findViewById(R.id.tv_address);
		addressView.setOnClickListener(this);

		balanceView = View.inflate(this, R.layout.shopcar_balance, null);
		balanceView.setOnClickListener(this);
		balanceSwitch = (ImageView) balanceView.findViewById(R.id.iv_switch);
		useBalanceText = (TextView) balanceView.findViewById(R.id.tv_usebalance);

		sendTypeView = View.inflate(this, R.layout.shopcar_sendtype, null);

		remarkView = View.inflate(this, R.layout.shopcar_remark, null);
		remark = (EditText) remarkView.findViewById(R.id.et_remark);

		goodsAdapter = new GoodsAdapter(goodsList, this);

		// ListView on older platform versions only accepts header and footer views added before
		// setAdapter, so this order is kept.
		listView.addHeaderView(addressView);
		listView.addFooterView(remarkView);
		listView.setAdapter(goodsAdapter);

		moneyText.setText(Html.fromHtml(money));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Header clicks return early and never reach the id switch below.
		if (v == addressView) {
			if (addresses.isEmpty()) {
				Intent intent = new Intent(ShopingCarActivity.this, ReceiveAddrNewActivity.class);
				startActivityForResult(intent, addrNewCode);
			} else {
				Intent intent = new Intent(ShopingCarActivity.this, ReceiveAddrShopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", addresses);
				intent.putExtras(bundle);
				startActivityForResult(intent, addrListCode);
			}
			return;
		}
		if (v == balanceView) {
			// Flips the switch's selected state. With no return, the click falls through to the
			// switch, where no case matches.
			if (balanceSwitch.isSelected()) {
				balanceSwitch.setSelected(false);
			} else {
				balanceSwitch.setSelected(true);
			}
		}

		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		case R.id.btn_buy:
			submitOrder();
			break;
		}
	}

	/**
	 * Fields are checked in order name, phone, address; the first empty one gets a toast and
	 * focus, and nothing is sent.
	 */
	private void submitOrder() {
		String name = nameEdit.getText().toString().trim();
		if (name.equals("")) {
			ToastUtils.showLongToast(this, "请输入收货人");
			nameEdit.requestFocus();
			return;
		}
		String phone = phoneEdit.getText().toString().trim();
		if (phone.equals("")) {
			ToastUtils.showLongToast(this, "请输入手机号码");
			phoneEdit.requestFocus();
			return;
		}
		String address = addressEdit.getText().toString().trim();
		if (address.equals("")) {
			ToastUtils.showLongToast(this, "请输入收货地址");
			addressEdit.requestFocus();
			return;
		}

		if (receiverAddr == null) {
			receiverAddr = new ReceiverAddrInfo();
		}
		receiverAddr.username = name;
		receiverAddr.mobile = phone;
		receiverAddr.addr = address;

		// JSON object of goods id to ordered count
		StringBuffer paraBuffer = new StringBuffer();
		paraBuffer.append("{");
		for (ShopListFrom from : goodsList) {
			for (ReserveGoodsStd std : from.standards) {
				if (std.count > 0) {
					paraBuffer.append("\"" + std.ydsp_id + "\":" + std.count + ",");
				}
			}
		}

		// Cuts the trailing comma before closing the object, so standard 7 with count 2 turns
		// {"7":2, into {"7":2}.
		String para = paraBuffer.substring(0, paraBuffer.length() - 1) + "}";
		// Without a login the order is silently not sent.
		if (LoginHelper.isLoggedIn(ShopingCarActivity.this)) {
			remarkText = remark.getText().toString().trim();
			String di_qu_id = receiverAddr.di_qu_id.equals("") ? "" : receiverAddr.di_qu_id;
			progressDialog.show();
			// Cancels any earlier order request so only the latest callback acts.
			if (orderTask != null) {
				orderTask.cancel();
			}
			// Passes the edited address fields, district id, remark and goods map; the remaining
			// arguments are empty strings.
			orderTask = appState.createBuyOrder(orderCallback, "",
					receiverAddr.addr, receiverAddr.username, receiverAddr.mobile,
					"", di_qu_id, remarkText, "", para, "", "");
			appState.addToQueue(orderTask);
		}
	}

	private void loadAddresses() {
		// The earlier address request is cancelled even when no new one is started for a
		// logged-out user.
		if (addressTask != null) {
			addressTask.cancel();
		}
		if (LoginHelper.isLoggedIn(ShopingCarActivity.this)) {
			progressDialog.show();
			addressTask = appState.getUserAddress(addressCallback, AppConstants.nickname);
			appState.addToQueue(addressTask);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are handled alike: the "info" extra replaces receiverAddr and fills
		// the three fields. A missing extra leaves receiverAddr null, and submitOrder later
		// creates a fresh one.
		if (requestCode == addrNewCode && resultCode == RESULT_OK && data != null) {
			receiverAddr = (ReceiverAddrInfo) data.getSerializableExtra("info");
			if (receiverAddr != null) {
				nameEdit.setText(receiverAddr.username);
				phoneEdit.setText(receiverAddr.mobile);
				addressEdit.setText(receiverAddr.addr);
			}
		}
		if (requestCode == addrListCode && resultCode == RESULT_OK && data != null) {
			receiverAddr = (ReceiverAddrInfo) data.getSerializableExtra("info");
			if (receiverAddr != null) {
				nameEdit.setText(receiverAddr.username);
				phoneEdit.setText(receiverAddr.mobile);
				addressEdit.setText(receiverAddr.addr);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the intent extras; a recreation reads the same keys written by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			goodsList = (ArrayList<ShopListFrom>) getIntent().getSerializableExtra("data");
			money = getIntent().getStringExtra("money");
		} else {
			goodsList = (ArrayList<ShopListFrom>) savedInstanceState.getSerializable("data");
			money = savedInstanceState.getString("money");
		}
		if (goodsList == null || money == null) {
			finish();
		}
		// The dialog and callbacks must exist before loadAddresses, which shows the dialog and
		// hands the callback to the request.
		progressDialog = new DialogFactory(this).createDiyDialog();

		orderCallback = new OrderCallback(new CancelOrderApi(), this);
		addressCallback = new AddressCallback(new ReceiverAddrListParser(), this);

		setContentView(R.layout.activity_shopcar);
		adjustTitleHeight(findViewById(R.id.include));
		initViews();
		loadAddresses();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel the pending requests so their callbacks do not act on a destroyed activity.
		if (orderTask != null) {
			orderTask.cancel();
		}
		if (addressTask != null) {
			addressTask.cancel();
		}
	}

	@Override
	protected void reload() {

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
		// Same keys onCreate reads back on recreation.
		outState.putSerializable("data", goodsList);
		outState.putString("money", money);
	}

	/**
	 * 商品列表
	 */
	private class GoodsAdapter extends BaseListAdapter<ShopListFrom> {

		public GoodsAdapter(List<ShopListFrom> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the row's tag. The goods container is cleared on each
			// bind because a recycled row still holds the previous entry's children.
			GoodsViewHolder holder = null;
			if (convertView == null) {
				holder = new GoodsViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.shopcar_activity_listitem, parent, false);
				holder.balanceText = (TextView) convertView.findViewById(R.id.tv_balance);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.goodsContainer = (LinearLayout) convertView.findViewById(R.id.ll_buygoods);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}

			ShopListFrom from = list.get(position);
			holder.nameText.setText(formatGoodsName(from.goodsType, from.goodsName));

			holder.goodsContainer.removeAllViews();
			BigDecimal allPrice = BigDecimal.ZERO;

			for (ReserveGoodsStd std : from.standards) {
				// Zero-count standards add nothing to the total. For example, price "12.5" with
				// count 2 adds 25.0. A price that Double.parseDouble cannot parse throws
				// NumberFormatException.
				allPrice = allPrice.add(BigDecimal.valueOf(Double.parseDouble(std.price)).multiply(BigDecimal.valueOf(std.count)));
				if (std.count > 0) {
					View item = View.inflate(context, R.layout.shopcar_activity_goods_item, null);
					ImageView photoView = (ImageView) item.findViewById(R.id.iv_photo);
					TextView nameText = (TextView) item.findViewById(R.id.tv_name);
					TextView moneyText = (TextView) item.findViewById(R.id.tv_money);
					ImageLoaderHelper.displayImage(context, from.goodsUrl, photoView);
					nameText.setText(std.guige);
					holder.goodsContainer.addView(item);

					moneyText.setText(std.price + " 元 x" + std.count);
				}
			}

			// The count is the number of child rows, i.e. standards with a positive count, not the
			// sum of counts: counts 3 and 1 read "共 2 件商品".
			String toMoney = "<font color=\"#333333\">共 " + holder.goodsContainer.getChildCount() + " 件商品，合计 </font><font color=\"#fa6543\">"
					+ allPrice.toPlainString() + "</font><font color=\"#333333\">元</font>";
			holder.balanceText.setText(Html.fromHtml(toMoney));

			return convertView;
		}

		/**
		 * Type "0" gets the first prefix; any other type, including null, returns the name alone.
		 */
		private String formatGoodsName(String type, String name) {
			String format = "";
			if ("0".equals(type)) {
				format = "水果-";
			} else if ("0".equals(type)) {
				format = "生鲜-";
			}

			return format + name;
		}

		private class GoodsViewHolder {
			TextView nameText;
			LinearLayout goodsContainer;
			TextView balanceText;
		}
	}

	/**
	 * 加载收货地址回调
	 */
	private class AddressCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public AddressCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo error) {
			super.onResult(result, error);
			progressDialog.dismiss();

			if (result != null) {
				if (result instanceof Group) {
					Group<ReceiverAddrInfo> list = (Group<ReceiverAddrInfo>) result;
					addresses.clear();
					addresses.addAll(list);

					if (list.isEmpty()) {
						receiverAddr = new ReceiverAddrInfo();
					} else {
						receiverAddr = list.get(0);
						nameEdit.setText(receiverAddr.username);
						phoneEdit.setText(receiverAddr.mobile);
						addressEdit.setText(receiverAddr.addr);
					}
				} else if (result instanceof BasicStatus) {
					BasicStatus status = (BasicStatus) result;
					if (status.status.equals("_0005")) {
						LoginHelper.gotoLogin(context);
					} else {
						ToastUtils.showToast(context, status.msg, 1000);
					}
				}
			}
			// The fail-net view is only shown when the request failed and the goods list is empty.
			if (error != null && goodsList.isEmpty()) {
				showFailNet(R.id.fl_failNet, false);
			}
		}
	}

	/**
	 * 生成订单回调
	 */
	private class OrderCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public OrderCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo error) {
			progressDialog.dismiss();

			if (result != null) {
				if (result instanceof BasicStatus) {
					BasicStatus status = (BasicStatus) result;
					if (status.getStatus().equals("_0000")) {
						Intent intent = new Intent();
						ShopingCarActivity.this.setResult(RESULT_OK, intent);
						ShopingCarActivity.this.finish();
					} else if (status.status.equals("_0005")) {
						LoginHelper.gotoLogin(context);
					}
					ToastUtils.showToast(context, status.msg, 1000);
				}
			}
		}
	}

}
