/*
 * Lists the user's coupons with status "2" in a pull-to-refresh list, paging from the server the
 * same way as the current-coupon list, but without a footer. reload() resets page to 1 and calls
 * loadCoupons(), which cancels any earlier handle and queues a request for the current page.
 * OldCouponCallback hides the loading view, clears the shared list on page 1, appends the results
 * and advances page on non-empty replies. OldCouponAdapter renders that list and chooses a status
 * label and stamp image for each row.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.telvitec.jinuary.usershop.v1.parser.CouponInfoParser;
import com.telvitec.jinuary.usershop.v1.type.CouponListInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CouponOldListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	// ============================================================================================
	// 内部类
	private class OldCouponCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public OldCouponCallback(final ResponseParser<? extends ResponseObject> parser,
								 final Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(final ResponseObject data, final ErrorInfo exception) {
			// Hidden on every result so the loading overlay covers only the wait for the first
			// response.
			contentView.setVisibility(View.GONE);
			// Ends the refresh indicator for both pull directions.
			refreshList.onRefreshComplete();
			super.onResult(data, exception);
			// A null result or a result that is not a Group skips the list update.
			if (data != null && (data instanceof Group)) {
				Group<CouponListInfo> coupons = (Group<CouponListInfo>) data;
				// On page 1, a first load or pull-down, the old rows are replaced. On later pages
				// the new rows are appended.
				if (page == 1) {
					CouponOldListActivity.this.coupons.clear();
				}
				// A non-empty page moves page forward by one, for example from 3 to 4. An empty
				// page keeps it, so the next pull-up retries the same page.
				if (!coupons.isEmpty()) {
					page++;
				}else{
					ToastUtils.showToast(context,"没有更多数据",1000);
				}
				CouponOldListActivity.this.coupons.addAll(coupons);
				couponAdapter.notifyDataSetChanged();
			}
			// The failure view appears only when an error came back and no rows are on screen;
			// existing rows survive a failed load-more.
			if (exception != null && CouponOldListActivity.this.coupons.isEmpty()){
				showFailNet(R.id.fl_failNet,false);
			}
		}
	}

	private class OldCouponAdapter extends BaseListAdapter<CouponListInfo> {

		public OldCouponAdapter(final List<CouponListInfo> data, final Context context) {
			super(data, context);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			OldCouponViewHolder viewHolder = null;
			View view = convertView;
			// Inflates and caches the row's views only for a new row. Recycled rows take their
			// holder from the tag.
			if (view == null) {
				view = LayoutInflater.from(context)
						.inflate(R.layout.item_coupon_old, parent, false);
				viewHolder = new OldCouponViewHolder();
				viewHolder.manjianView = (TextView) view.findViewById(R.id.tv_manjian);
				viewHolder.moneyView = (TextView) view.findViewById(R.id.tv_money);
				viewHolder.dateView = (TextView) view.findViewById(R.id.tv_date);
				viewHolder.descriptionView = (TextView) view.findViewById(R.id.tv_descripion);
				viewHolder.statusView = (TextView) view.findViewById(R.id.tv_statue);
				viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_coupon);
				view.setTag(viewHolder);
			} else {
				viewHolder = (OldCouponViewHolder) view.getTag();
			}
			CouponListInfo couponInfo = list.get(position);
			viewHolder.manjianView.setText("满" + couponInfo.limit_money + "元使用");
			// Only index 0, the currency sign, is drawn at half size. A balance of 5 becomes "¥5",
			// with "¥" shrunk.
			String text = "¥" + couponInfo.balance;
			SpannableString ss = new SpannableString(text);
			ss.setSpan(new RelativeSizeSpan((float) 0.5), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.moneyView.setText(ss);
			// An indate of 0 means no expiry. Otherwise enable_time is reparsed from "yyyy-MM-dd
			// HH:mm:ss" and shown as "yyyy-MM-dd HH:mm" followed by the expiry word.
			if (couponInfo.indate == 0) {
				viewHolder.dateView.setText("长期有效");
			}
			else {
				SimpleDateFormat prevSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat afterSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					String dateString = afterSdf.format(prevSdf.parse(couponInfo.enable_time));
					viewHolder.dateView.setText(dateString + "过期");
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// A status of exactly "2" shows the used label and used stamp. Every other value shows
			// the expired label and expired stamp.
			if (couponInfo.status.equals("2")) {
				viewHolder.statusView.setText("已使用");
				viewHolder.imageView.setImageResource(R.drawable.ic_coupon_used);
			}else{
				viewHolder.statusView.setText("已过期");
				viewHolder.imageView.setImageResource(R.drawable.ic_coupon_old);
			}
			viewHolder.descriptionView.setText(couponInfo.name);

			return view;
		}

		/**
		 * Caches the row's text views and stamp image for reuse when rows are recycled.
		 */
		private class OldCouponViewHolder {

			private TextView manjianView,
							 moneyView,
							 dateView,
							 descriptionView,
							 statusView;
			private ImageView imageView;
		}
	}

	// ============================================================================================
	// 变量
	private RequestHandle<?> loadTask;
	/**
	 * Built once in onCreate and shared by all page requests.
	 */
	private OldCouponCallback couponCallback;
	// 控件参数类
	private PullToRefreshListView refreshList;

	private ListView listView;
	private OldCouponAdapter couponAdapter;

	private TextView titleView;
	// 数据类
	private List<CouponListInfo> coupons = new ArrayList<CouponListInfo>();
	/**
	 * The next 1-based page. reload() resets it, and the callback increments it after non-empty
	 * replies.
	 */
	private int page = 1;

	/**
	 * Sent as the status parameter on every request from this screen.
	 */
	private String status = "2";

	// ============================================================================================
	// 操作函数
	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("过期优惠券");
		refreshList = (PullToRefreshListView) findViewById(R.id.ptr_lv);
		refreshList.setBackgroundColor(getResources().getColor(R.color.bg_f6));
		listView = refreshList.getRefreshableView();
		// BOTH routes pull-down to reload() and pull-up to loadCoupons() for the next page.
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.setOnRefreshListener(this);
		// A transparent divider of pad_10 height spaces out the cards.
		listView.setDivider(new ColorDrawable(0x00000000));
		listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.pad_10));
		couponAdapter = new OldCouponAdapter(coupons, this);
		listView.setAdapter(couponAdapter);
		// contentView is the loading overlay, shown until the first callback hides it.
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
	}

	private void loadCoupons() {
		// Cancels the earlier handle before a new request is queued.
		if (loadTask != null) {
			loadTask.cancel();
		}
		loadTask = appState.getCouponList(couponCallback, status, page);
		appState.addToQueue(loadTask);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		reload();

	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// Uses page as it stands, so the next page is appended.
		loadCoupons();

	}

	@Override
	protected void reload() {
		// Without a login nothing is requested.
		if (LoginHelper.isLoggedIn(this)) {
			page = 1;
			loadCoupons();
		}
	}

	// ============================================================================================
	// 系统函数
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the same layout as the current-coupon list; only the title, adapter and status
		// differ.
		setContentView(R.layout.activity_couponlist);
		// Must be set before reload() queues its first request.
		couponCallback = new OldCouponCallback(new CouponInfoParser(),this);
		initViews();
		adjustTitleHeight(findViewById(R.id.ll_title));
		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells JPush about the pause; onResume sends the matching resume.
		JPushInterface.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
