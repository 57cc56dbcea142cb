/*
 * Shows the account's transaction log as a paged pull-to-refresh list. reload, run at start and on
 * pull-down, resets page to 1 and requests the log. Pull-up requests the current page without
 * resetting it. DealDetailCallback clears the rows on page 1, appends each page it gets, advances
 * page only when a page has rows, and shows the network failure view only when an error leaves the
 * list empty. Rows live in deals, which the adapter is built from and which the callback changes
 * in place before calling notifyDataSetChanged.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.DealDetailParser;
import com.telvitec.jinuary.usershop.v1.type.XDDealDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class XDDealDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private RequestHandle<?> pendingRequest;

	private TextView titleView;
	private ListView listView;
	private PullToRefreshListView refreshList;
	private DealDetailAdapter adapter;
	private DealDetailCallback callback;
	private List<XDDealDetailInfo> deals=new ArrayList<XDDealDetailInfo>();
	/**
	 * Next page to fetch, starting at 1. Example: after pages 1 and 2 both return rows, page is 3
	 * and a pull-up asks for page 3; if that page is empty, page stays 3.
	 */
	private int page = 1;

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText("交易明细");
		refreshList=(PullToRefreshListView) findViewById(R.id.ptr_lv);
		listView=refreshList.getRefreshableView();
		// BOTH enables pull-down (reload) and pull-up (next page).
		this.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		this.refreshList.setOnRefreshListener(this);
		adapter=new DealDetailAdapter(deals, this);
		this.listView.setAdapter(adapter);
		// Loading overlay stays visible until the first response, or until reload finds the user
		// logged out.
		contentView=findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancels any earlier request first, so a pull-down during a pull-up leaves only the newer
	 * request in flight.
	 */
	private void requestDeals() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		pendingRequest = appState.getAccountsLog(
				callback, page);
		appState.addToQueue(pendingRequest);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.requestDeals();
	}

	@Override
	protected void reload() {
		if (LoginHelper.isLoggedIn(this)) {
			page = 1;
			requestDeals();
		} else {
			contentView.setVisibility(View.GONE);
			refreshList.onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xd_dealdetail);
		callback = new DealDetailCallback(new DealDetailParser(), this);
		
		initViews();
		adjustTitleHeight(findViewById(R.id.ll_title));
		reload();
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
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private class DealDetailAdapter extends BaseListAdapter<XDDealDetailInfo> {

		public DealDetailAdapter(List<XDDealDetailInfo> deals,
				Context context) {
			super(deals, context);
		}

		private class ViewHolder {
			private TextView dateView;
			private TextView descriptionView;
			private TextView moneyView;
			private TextView titleView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_xd_dealdetail, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.moneyView = (TextView) convertView
						.findViewById(R.id.tv_money);
				viewHolder.dateView = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewHolder.descriptionView = (TextView) convertView
						.findViewById(R.id.tv_descripion);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			XDDealDetailInfo deal = list.get(position);
			// Type and serial number are joined with no separator.
			viewHolder.titleView.setText(deal.type+deal.serialNo);
			viewHolder.dateView.setText(deal.date);
			viewHolder.moneyView.setText(deal.money);
			viewHolder.descriptionView.setText(deal.description);
			return convertView;
		}
	}

	private class DealDetailCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
		public DealDetailCallback(ResponseParser<? extends ResponseObject> responseParser,
				Context context) {
			super(responseParser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo e) {
			// The overlay and refresh animation are cleared before the result is handled, for
			// success and failure alike.
			XDDealDetailActivity.this.contentView.setVisibility(View.GONE);
			XDDealDetailActivity.this.refreshList.onRefreshComplete();
			super.onResult(result, e);
			if (result != null && result instanceof Group) {
				Group dealList = (Group) result;
				// Page 1 means a fresh load, so old rows are dropped. This check must run before
				// page is incremented below.
				if (page == 1) {
					deals.clear();
				}

				// An empty page only shows a toast and leaves page unchanged, so the next pull-up
				// asks for the same page again.
				if (dealList.isEmpty()) {
					ToastUtils.showToast(context, "没有更多数据", 1000);
				} else {
					page++;
				}
				deals.addAll(dealList);
				adapter.notifyDataSetChanged();
			}

			// On error, rows already shown stay in place; the failure view appears only when there
			// is nothing to show.
			if (e != null) {
				if (deals.isEmpty()) {
					showFailNet(R.id.fl_failNet, false);
				}
			}
		}
	}
}
