/*
 * Lists the signed-in user's coupons with status "1" in a pull-to-refresh list, fetched page by
 * page from the server. onCreate builds the callback and views and then calls reload(), which
 * resets page to 1 and calls loadCoupons(). loadCoupons() cancels any earlier handle and queues a
 * request for the current page. CouponCallback hides the loading view, replaces or extends the
 * shared coupons list, and advances page only when rows arrive. It then redraws through
 * CouponAdapter, which was built over that same list. A footer row opens CouponOldListActivity.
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
import android.view.Gravity;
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
import com.telvitec.jinuary.usershop.v1.parser.CouponInfoParser;
import com.telvitec.jinuary.usershop.v1.type.CouponListInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	// ============================================================================================
	// 内部类
	private class CouponCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public CouponCallback(final ResponseParser<? extends ResponseObject> parser,
							  final Context context) {
			super(parser, context);
		}


		@Override
		protected void onResult(final ResponseObject data, final ErrorInfo exception) {
			// Hidden on every result, success or failure, so the loading overlay stays up only
			// until the first response arrives.
			contentView.setVisibility(View.GONE);
			// Stops the refresh indicator whichever direction, pull-down or pull-up, started the
			// request.
			refreshList.onRefreshComplete();
			super.onResult(data, exception);
			// A result that is null or is not a Group leaves the list untouched; only the failure
			// check below runs.
			if (data != null && (data instanceof Group)) {
				Group<CouponListInfo> coupons = (Group<CouponListInfo>) data;
				// Page 1 means a first load or pull-down reload, so old rows are replaced. For
				// example, reload sets page to 1 and a reply of 10 rows clears the list, adds 10
				// and moves page to 2, so the next pull-up asks for page 2.
				if (page == 1) {
					CouponListActivity.this.coupons.clear();
				}
				// An empty page leaves page unchanged, so another pull-up requests the same page
				// again.
				if (!coupons.isEmpty()) {
					page++;
				}
				else {
					ToastUtils.showToast(context, "没有更多数据", 1000);
				}
				CouponListActivity.this.coupons.addAll(coupons);
				couponAdapter.notifyDataSetChanged();
			}
			// Here coupons is the activity's list, because the local one ended with the block
			// above. A failed load-more therefore keeps the rows already shown, and the failure
			// view appears only when the screen has nothing to show.
			if (exception != null && coupons.isEmpty()) {
				showFailNet(R.id.fl_failNet, false);

			}
		}
	}

	private class CouponAdapter extends BaseListAdapter<CouponListInfo> {

		public CouponAdapter(final List<CouponListInfo> data, final Context context) {
			super(data, context);
		}


		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			CouponViewHolder viewHolder = null;
			View view = convertView;
			// A null convertView means a fresh row, so the layout is inflated and its views are
			// looked up once and cached in the tag. Recycled rows reuse that holder.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
				viewHolder = new CouponViewHolder();
				viewHolder.manjianView = (TextView) view.findViewById(R.id.tv_manjian);
				viewHolder.moneyView = (TextView) view.findViewById(R.id.tv_money);
				viewHolder.dateView = (TextView) view.findViewById(R.id.tv_date);
				viewHolder.statusView = (TextView) view.findViewById(R.id.tv_statue);
				viewHolder.descriptionView = (TextView) view.findViewById(R.id.tv_descripion);
				view.setTag(viewHolder);
			}
			else {
				viewHolder = (CouponViewHolder) view.getTag();
			}
			CouponListInfo couponInfo = list.get(position);
			viewHolder.manjianView.setText("满" + couponInfo.limit_money + "元使用");
			// The span covers only index 0, the currency sign, drawing it at half size. For a
			// balance of 20 the text is "¥20", and only "¥" is shrunk.
			String text = "¥" + couponInfo.balance;
			SpannableString ss = new SpannableString(text);
			ss.setSpan(new RelativeSizeSpan((float) 0.5), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.moneyView.setText(ss);
			// An indate of 0 shows open-ended validity. Any other value shows enable_time with the
			// seconds dropped, from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm", followed by the
			// expiry word.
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
			viewHolder.descriptionView.setText(couponInfo.name);
			// Every row in this list gets the same status text, since the list requests status "1"
			// only.
			viewHolder.statusView.setText("未使用");

			return view;
		}

		/**
		 * Holds a row's text views so that recycled rows skip repeated findViewById calls.
		 */
		private class CouponViewHolder {

			private TextView manjianView,
							 moneyView,
							 dateView,
							 descriptionView,
							 statusView;
		}
	}
	// ============================================================================================
	// 变量
	private RequestHandle<?> loadTask;
	/**
	 * Created once in onCreate and passed with every page request.
	 */
	private CouponCallback couponCallback;
	// 控件参数类
	private PullToRefreshListView refreshList;

	private ListView listView;
	private CouponAdapter couponAdapter;

	private TextView titleView;
	// 数据类
	private List<CouponListInfo> coupons = new ArrayList<CouponListInfo>();
	/**
	 * The next 1-based page to request. reload() sets it to 1, and the callback increments it
	 * after each non-empty reply.
	 */
	private int page = 1;

	/**
	 * Sent as the status parameter with every request from this screen.
	 */
	private String status = "1";

	/**
	 * 初始化views
	 */
	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的优惠券");
		refreshList = (PullToRefreshListView) findViewById(R.id.ptr_lv);
		refreshList.setBackgroundColor(getResources().getColor(R.color.bg_f6));
		listView = refreshList.getRefreshableView();
		// BOTH enables pull-down, which goes to onPullDownToRefresh and reloads from page 1, and
		// pull-up, which goes to onPullUpToRefresh and loads the next page.
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.setOnRefreshListener(this);
		// A transparent divider with a pad_10 height leaves a blank gap between coupon cards.
		listView.setDivider(new ColorDrawable(0x00000000));
		listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.pad_10));
		couponAdapter = new CouponAdapter(coupons, this);
		// A footer that opens the used and expired coupon screen. It is added before setAdapter,
		// since older ListView versions accept footers only before an adapter is set.
		TextView loadOld = new TextView(this);
		loadOld.setText("查看过期优惠券");
		loadOld.setTextColor(getResources().getColor(R.color.text_gray_b0));
		loadOld.setGravity(Gravity.CENTER);
		loadOld.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.pad_15),0,getResources().getDimensionPixelOffset(R.dimen.pad_15));
		loadOld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponListActivity.this,CouponOldListActivity.class);
				startActivity(intent);
			}
		});
		listView.addFooterView(loadOld);
		listView.setAdapter(couponAdapter);
		// contentView is the loading overlay. It stays visible until the callback hides it.
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
	}

	private void loadCoupons() {
		// Cancels the previous handle so that a new page request replaces any still pending.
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
		// Requests the current value of page without resetting it, which appends the next page.
		loadCoupons();

	}

	@Override
	protected void reload() {
		// When the user is not logged in, no request is made and page is left as it was.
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
		setContentView(R.layout.activity_couponlist);
		// The callback must exist before reload() queues the first request that uses it.
		couponCallback = new CouponCallback(new CouponInfoParser(), this);
		initViews();
		adjustTitleHeight(findViewById(R.id.ll_title));
		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to JPush, paired with the onResume call below.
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
