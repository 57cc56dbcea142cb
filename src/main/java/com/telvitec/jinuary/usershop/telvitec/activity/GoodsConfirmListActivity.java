/*
 * Lists card-secret orders awaiting confirmation in a pull-to-refresh list with paging. Each
 * onResume or pull-down resets pageNo to 1 and calls reload, which cancels the previous list
 * request and asks requestService for that page. GoodsListCallback merges the reply into
 * goodsList, the list the adapter wraps, and advances pageNo only when a page comes back
 * non-empty. Scrolling to the end triggers onLoadMore, which reloads using the pageNo the callback
 * already advanced. Tapping a row opens GoodsConfirmInfoActivity with the row's id under the extra
 * key that screen reads.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.ConfirmGoodsList;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 卡密确认列表
 * 
 */
public class GoodsConfirmListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private YPullToRefreshListView refreshView;
	private View loadingView;
	private GoodsListAdapter adapter;
	/**
	 * Handed to the adapter, so the callback changes it in place and then notifies the adapter.
	 */
	private List<ConfirmGoodsList> goodsList;
	private String pageSize = "10";
	/**
	 * Next page to request, starting at 1; GoodsListCallback increments it after each non-empty
	 * page.
	 */
	private int pageNo = 1;
	private ShopApi requestService;
	private GoodsListCallback listCallback;
	private RequestHandle<?> listRequest;
	private ListView listView;
	private Dialog dialog;
	private ListActionCallback actionCallback;
	/**
	 * Cancelled by the dialog's back key and in onDestroy.
	 */
	private RequestHandle<?> backRequest;

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("卡密确认");
		findViewById(R.id.ib_back).setOnClickListener(this);

		refreshView = (YPullToRefreshListView) findViewById(R.id.ptr_lv);
		// Reaching the end of the list fires onLoadMore by itself.
		refreshView.setAutoLoadmore(true);
		refreshView.setListener(new YPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down restarts from page 1, and the callback clears the old rows when that
				// page arrives.
				pageNo = 1;
				reload();
			}

			@Override
			public void onLoadMore() {
				// No reset, so the request uses the page after the last non-empty one.
				reload();
			}

		});
		loadingView = findViewById(R.id.fl_loading);
		loadingView.setVisibility(View.VISIBLE);
		listView = refreshView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		// Only pull from the top is enabled; later pages come from auto load-more.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new GoodsListAdapter(goodsList, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void reload() {
		// Only the latest list request is kept; a refresh during a load-more cancels the earlier
		// one.
		if (listRequest != null) {
			listRequest.cancel();
		}
		listRequest = requestService.getConfirmGoodsList(listCallback, pageNo);
		requestService.addToQueue(listRequest);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_manager);
		adjustTitleHeight(findViewById(R.id.ll_title));
		dialog = new DialogFactory(this).createDiyDialog();
		// Back on the dialog dismisses it and cancels backRequest; returning false leaves the
		// default key handling in place.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if(backRequest!=null){
						backRequest.cancel();
					}
				}
				return false;
			}
		});
		requestService = ((BaseApplication) this.getApplication()).appState;
		Type typeOfT = new TypeToken<Group<ConfirmGoodsList>>() {
		}.getType();
		listCallback = new GoodsListCallback(this, typeOfT);
		actionCallback= new ListActionCallback(new CancelOrderApi(), this);
		// Must exist before initViews, which hands this same list to the adapter.
		goodsList = new ArrayList<ConfirmGoodsList>();
		pageNo = 1;
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(backRequest!=null){
			backRequest.cancel();
		}
		if (listRequest != null) {
			listRequest.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row object comes from the parent view, and a null result opens nothing.
		ConfirmGoodsList info = (ConfirmGoodsList) parent.getItemAtPosition(position);
		if (info != null) {
			Intent intent = new Intent(this, GoodsConfirmInfoActivity.class);
			// The id is sent as text under the key GoodsConfirmInfoActivity reads in onCreate.
			intent.putExtra("XDOrderEditActivity_info", info.ydsp_id + "");// 卡密id
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts from page 1 on every resume, so the list refreshes when the user returns from
		// the detail screen.
		pageNo = 1;
		reload();
	}

	/**
	 * Holds a row's views in the row tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		public TextView statueView;// 状态
		public TextView priceView;// 价格
		public TextView countView;
		public TextView nameView;// 名字
		private LinearLayout attrLayout;// 属性
		public TextView goodsTypeView;// 类型
		private RoundedImageView photoView;// 商品图片
	}

	/**
	 * 自定义Adapter
	 */
	private class GoodsListAdapter extends BaseListAdapter<ConfirmGoodsList> {

		public GoodsListAdapter(List<ConfirmGoodsList> itemList, Context context) {
			super(itemList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_trans_order_list, parent, false);
				holder = new ViewHolder();

				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.statueView = (TextView) convertView.findViewById(R.id.tv_statue);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				holder.attrLayout = (LinearLayout) convertView.findViewById(R.id.ll_attr);
				holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
				holder.goodsTypeView = (TextView) convertView.findViewById(R.id.tv_goods_type_name);
				holder.photoView = (RoundedImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ConfirmGoodsList info = list.get(position);

			holder.nameView.setText(info.title);
			ImageOptions.imageLoader.displayImage(info.b_pic, holder.photoView, ImageOptions.rgbOptions);

			holder.statueView.setText(info.statue_name);
			String price = "¥" + info.price;
			SpannableString s = new SpannableString(price);
			// Shrinks only the leading currency sign to 70% size, as on the detail screen.
			s.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.priceView.setText(s);
			// The count view shows the add date in this list.
			holder.countView.setText(info.add_date);
			holder.goodsTypeView.setText("  " + info.goods_type_name + "  ");
			return convertView;
		}
	}

	/**
	 * 列表数据
	 */
	private class GoodsListCallback extends StatusResponseHandler<ConfirmGoodsList> {

		public GoodsListCallback(Context context, Type clazz) {
			super(context, clazz);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// Hides the loading view and ends the refresh animation whatever the outcome.
			loadingView.setVisibility(View.GONE);
			refreshView.onRefreshComplete();
			if (response != null) {
				if (response instanceof Group<?>) {
					@SuppressWarnings("unchecked")
					Group<ConfirmGoodsList> cList = (Group<ConfirmGoodsList>) response;
					// Page 1 clears the old rows even when the new page is empty, so a refresh
					// that returns nothing empties the list.
					if (pageNo == 1) {
						goodsList.clear();
					}
					// Example: page 1 returns 10 rows and pageNo becomes 2, page 2 returns 3 rows
					// and pageNo becomes 3, page 3 returns none, so the no-more-data flag is set
					// and pageNo stays 3.
					if (!cList.isEmpty()) {
						pageNo++;
						refreshView.setNoMoreData(false);
					} else {
						refreshView.setNoMoreData(true);
					}
					goodsList.addAll(cList);
					adapter.notifyDataSetChanged();
				}
			}

			if (error != null) {
				// The failure view appears only when no rows are shown; an error on a later page
				// keeps the current rows.
				if (goodsList.isEmpty()) {
					showFailNet(R.id.fl_failNet, false);
				}
			}
		}
	}

	/**
	 * 提交
	 */
	private class ListActionCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public ListActionCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onResult(response, error);
			// Passes the reply to the base class's handleSuccess with false, unlike the detail
			// screen, which passes true.
			handleSuccess(response, false);
		}
	}
}
