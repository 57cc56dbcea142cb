/*
 * Shows the merchant's goods in a pull-to-refresh list, loaded page by page, and lets each row's
 * button switch that item's status on the server. Every onResume resets to page 1 and calls
 * reload(); GoodsListCallback clears the list on page 1, appends each page and advances pageIndex.
 * A row tap goes through StatueClickListener to loadGoods, which sends the opposite status and
 * records clickedPosition, and StatusToggleCallback then flips the cached status for that row.
 * goodsList is shared by reference with the adapter, so changing it and calling
 * notifyDataSetChanged redraws the rows.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.type.BusinessGoodsInfo;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BusinessManagerActivity extends BaseActivity implements
		OnItemClickListener {

	private View loadingView;
	private ListView listView;
	private YPullToRefreshListView refreshListView;

	/**
	 * Both callbacks are created once in onCreate and reused for every request.
	 */
	private GoodsListCallback listLoader;
	private StatusToggleCallback statusLoader;

	private ShopApi requestManager;
	private GoodsAdapter goodsAdapter;

	private List<BusinessGoodsInfo> goodsList;

	/**
	 * Handles of the latest list request and status request; each new request cancels the previous
	 * one of its kind, and onDestroy cancels both.
	 */
	private RequestHandle<?> listTask, statusTask;
	private Dialog loadingDialog;
	/**
	 * pageIndex is the next page to request and advances only when a non-empty page arrives;
	 * clickedPosition is the row whose status change is awaiting its response.
	 */
	private int pageIndex = 1, clickedPosition = 0;

	/**
	 * Shows the blocking dialog and then replaces any earlier status request, so only the newest
	 * change can complete; "statue" is the status value sent to the server.
	 */
	private void loadGoods(final String goods_id, final int statue) {

		loadingDialog.show();

		if (statusTask != null) {
			statusTask.cancel();
		}
		statusTask = requestManager.postBusinessGoods(statusLoader,
				goods_id, statue);
		requestManager.addToQueue(statusTask);
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("商家管理");
		refreshListView = (YPullToRefreshListView) findViewById(R.id.ptr_lv);

		findViewById(R.id.ib_back).setOnClickListener(this);
		// Auto load-more calls onLoadMore, which requests the current pageIndex without resetting
		// it.
		refreshListView.setAutoLoadmore(true);
		refreshListView
				.setListener(new YPullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Resetting to page 1 makes the callback clear the old rows before adding
						// the new ones.
						pageIndex = 1;
						reload();
					}

					@Override
					public void onLoadMore() {
						reload();
					}
				});

		loadingView = findViewById(R.id.fl_loading);
		loadingView.setVisibility(View.VISIBLE);

		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter holds the same list instance, so goodsList must be created before initViews;
		// onCreate keeps that order.
		goodsAdapter = new GoodsAdapter(goodsList, this);
		listView.setAdapter(goodsAdapter);
		listView.setOnItemClickListener(this);

		TextView tv = (TextView) findViewById(R.id.tv_more);
		tv.setText("添加商品");
		tv.setOnClickListener(this);
		// The add-goods button is shown only for shop_level 1 and only when user info is already
		// loaded.
		if (AppConstants.userInfo != null
				&& AppConstants.userInfo.shop_level == 1) {
			tv.setVisibility(View.VISIBLE);
		}
	}

	private class GoodsListCallback extends
			StatusResponseHandler<BusinessGoodsInfo> {

		@SuppressWarnings("unchecked")
		public GoodsListCallback(Context context, Type type) {
			super(context, type);
		}

		@Override
		protected void onResult(ResponseObject statusInfo, ErrorInfo errorInfo) {

			loadingView.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();

			if (statusInfo != null && statusInfo instanceof Group) {

				Group<BusinessGoodsInfo> list = (Group<BusinessGoodsInfo>) statusInfo;

				if (pageIndex == 1) {
					goodsList.clear();
				}

				if (!list.isEmpty()) {
					pageIndex++;
				} else {
					refreshListView.setNoMoreData(true);
				}

				goodsList.addAll(list);
				goodsAdapter.notifyDataSetChanged();
			}
			if (errorInfo != null && goodsList.isEmpty()) {
				showFailNetDefault();
			}
		}

	}

	private class StatusToggleCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public StatusToggleCallback(
				ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject statusInfo, ErrorInfo errorInfo) {

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onResult(statusInfo, errorInfo);

			handleSuccess(statusInfo, false);

			if (statusInfo != null) {
				if (clickedPosition >= 0 && clickedPosition < goodsList.size()) {
					if (goodsList.get(clickedPosition).statue == 0) {
						goodsList.get(clickedPosition).statue = 1;
					} else {
						goodsList.get(clickedPosition).statue = 0;
					}
					goodsAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	@Override
	public void reload() {

		if (listTask != null) {
			listTask.cancel();
		}
		listTask = requestManager.getBusinessGoodsList(listLoader,
				pageIndex);
		requestManager.addToQueue(listTask);
	}

	/**
	 * Called from onResume, so returning from another screen, such as the add-goods screen, always
	 * reloads from the first page.
	 */
	public void refreshFromFirstPage() {
		pageIndex = 1;
		reload();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_more:
				// The add-goods screen opens only for a logged-in user.
				if (LoginHelper.isLoggedIn(this)) {
					startActivity(new Intent(BusinessManagerActivity.this,BusinessBrandActivity.class));
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_manager);
		adjustTitleHeight(findViewById(R.id.ll_title));

		loadingDialog = new DialogFactory(this).createDiyDialog();

		// The back key dismisses the blocking dialog and cancels the pending status request;
		// returning false still lets the dialog process the key itself.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					arg0.dismiss();
					if (statusTask != null) {
						statusTask.cancel();
					}
				}
				return false;
			}
		});

		requestManager = ((BaseApplication) getApplication()).appState;
		// The TypeToken targets Group of BusinessGoodsInfo, which is what the callback checks for
		// with instanceof before casting.
		listLoader = new GoodsListCallback(this,
				new TypeToken<Group<BusinessGoodsInfo>>() {
				}.getType());
		statusLoader = new StatusToggleCallback(
				new CancelOrderApi(), this);

		goodsList = new ArrayList<BusinessGoodsInfo>();
		pageIndex = 1;
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (statusTask != null) {
			statusTask.cancel();
		}
		if (listTask != null) {
			listTask.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshFromFirstPage();
	}

	private class GoodsAdapter extends BaseListAdapter<BusinessGoodsInfo> {

		public GoodsAdapter(List<BusinessGoodsInfo> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GoodsViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_business_goods, parent, false);
				holder = new GoodsViewHolder();

				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.salesText = (TextView) convertView
						.findViewById(R.id.tv_sale);
				holder.remainText = (TextView) convertView
						.findViewById(R.id.tv_remain);

				holder.photoView = (RoundedImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.statueButton = (ImageButton) convertView
						.findViewById(R.id.ib_statue);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}

			BusinessGoodsInfo goodsInfo = list.get(position);

			holder.titleText.setText(goodsInfo.title);
			holder.priceText.setText("¥ " + goodsInfo.price);
			ImageOptions.imageLoader.displayImage(goodsInfo.b_pic, holder.photoView,
					ImageOptions.rgbOptions);

			holder.salesText.setText("已售 " + goodsInfo.sale_num);
			holder.remainText.setText("剩余 " + goodsInfo.totale_num);

			if (goodsInfo.statue == 0) {
				holder.statueButton.setSelected(true);
			} else {
				holder.statueButton.setSelected(false);
			}

			holder.statueButton
					.setOnClickListener(new StatueClickListener("" + goodsInfo
							.ydsp_id, goodsInfo.statue, position));

			return convertView;
		}

		private class GoodsViewHolder {
			public TextView titleText, priceText, salesText, remainText;
			private RoundedImageView photoView;
			public ImageButton statueButton;
		}

		private class StatueClickListener implements OnClickListener {
			private String goodsId = "";
			private int statue, position;

			public StatueClickListener(String goodsId, int statue, int position) {
				this.goodsId = goodsId;
				this.statue = statue;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (statue == 0) {
					loadGoods(goodsId, 1);

				} else {
					loadGoods(goodsId, 0);
				}
				clickedPosition = position;
			}

		}

	}
}
