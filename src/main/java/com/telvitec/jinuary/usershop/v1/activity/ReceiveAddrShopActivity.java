/*
 * Shows a pick-list of receiver addresses passed in by the caller and returns the tapped one as
 * the activity result. The list arrives as a serializable extra under "group" and is written back
 * under the same key in onSaveInstanceState, so a recreated activity rebuilds from the saved copy
 * instead of the intent. AddrAdapter renders that list, and onItemClick returns the chosen
 * ReceiverAddrInfo under "info" with RESULT_OK. reload cancels any earlier address request and
 * queues a new one only for a logged-in user, and AddrCallback handles the reply.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.widget.pulltorefresh.LoadingLayoutProxy;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.ReceiverAddrListParser;
import com.telvitec.jinuary.usershop.v1.type.ReceiverAddrInfo;

import java.util.ArrayList;
import java.util.List;

public class ReceiveAddrShopActivity extends BaseActivity implements
		OnItemClickListener {

	/**
	 * Address rows to display. onCreate must fill this from the intent or saved state before
	 * initViews builds the adapter from it.
	 */
	private ArrayList<ReceiverAddrInfo> receiverAddrs;

	private PullToRefreshListView pullListView;
	private ListView listView;
	private AddrAdapter addrAdapter;
	private AddrCallback addrCallback;

	/**
	 * Last queued address request, kept so reload can cancel it before it queues the next one.
	 */
	private RequestHandle<?> loadRequest;

	private TextView titleView;
	private ImageButton backButton;
	private Button addButton;

	/**
	 * Wires the title bar, the pull-to-refresh list and the add button. Every refresh label is
	 * blanked and the loading drawable is cleared, so pulling shows no text.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.receive_addr_manager));
		pullListView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
		listView = pullListView.getRefreshableView();
		// 设置刷新类型，拉下刷新，拉上加载
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置拉动文字说明语
		LoadingLayoutProxy label = pullListView.getLoadingLayoutProxy();
		label.setLastUpdatedLabel("");
		label.setLoadingDrawable(null);
		label.setPullLabel("");
		label.setRefreshingLabel("");
		label.setReleaseLabel("");
		// The adapter is built from receiverAddrs, so onCreate has to load that list before it
		// calls this method.
		addrAdapter = new AddrAdapter(receiverAddrs, this);
		listView.setAdapter(addrAdapter);
		listView.setOnItemClickListener(this);
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
	}

	@Override
	protected void reload() {
		// The earlier request is cancelled first. When the user is not logged in, nothing new is
		// queued and the cancelled request is not replaced.
		if (loadRequest != null) {
			loadRequest.cancel();
		}
		if (LoginHelper.isLoggedIn(this)) {
			loadRequest = appState.getUserAddress(addrCallback, AppConstants.nickname);
			appState.addToQueue(loadRequest);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_add:
			Intent intent = new Intent(this, ReceiveAddrNewActivity.class);
			startActivity(intent);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_addr);
		addrCallback = new AddrCallback(new ReceiverAddrListParser(), this);
		// A first start reads the list from the intent extras. A recreated activity reads the copy
		// stored by onSaveInstanceState.
		if (savedInstanceState == null) {
			receiverAddrs = (ArrayList<ReceiverAddrInfo>) this.getIntent()
					.getExtras().getSerializable("group");
		} else {
			receiverAddrs = (ArrayList<ReceiverAddrInfo>) savedInstanceState
					.getSerializable("group");
		}
		// Without an address list there is nothing to pick from, so the activity closes at once
		// and skips view setup.
		if (receiverAddrs == null) {
			finish();
			return;
		}
		initViews();
		// The loading overlay that initViews made visible is hidden again, because the data is
		// already in hand.
		if (this.contentView != null) {
			this.contentView.setVisibility(View.GONE);
		}
		// The add button is hidden here even though initViews gave it a click listener, so this
		// screen does not offer adding an address.
		addButton.setVisibility(View.GONE);
		adjustTitleHeight(findViewById(R.id.in_title));
		addrAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's row id, not the raw position, is used as the index into receiverAddrs, so
		// the lookup depends on those ids matching list indexes.
		int index = (int) parent.getItemIdAtPosition(position);
		ReceiverAddrInfo info = receiverAddrs.get(index);
		Intent it = new Intent();
		it.putExtra("info", info);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(ReceiveAddrShopActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(ReceiveAddrShopActivity.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("group", this.receiverAddrs);
	}

	private class AddrAdapter extends BaseListAdapter<ReceiverAddrInfo> {

		public AddrAdapter(List<ReceiverAddrInfo> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddrViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.rece_addr_listitem, parent, false);
				holder = new AddrViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.phoneView = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.defaultView = (TextView) convertView
						.findViewById(R.id.tv_default);
				holder.defaultIcon = (ImageView) convertView
						.findViewById(R.id.iv_default);
				convertView.setTag(holder);
			} else {
				holder = (AddrViewHolder) convertView.getTag();
			}

			ReceiverAddrInfo info = list.get(position);
			holder.addressView.setText(info.addr);

			holder.nameView.setText(info.username);

			holder.phoneView.setText(info.mobile);

			holder.defaultView.setVisibility(View.GONE);
			holder.defaultIcon.setVisibility(View.GONE);

			return convertView;
		}

		private class AddrViewHolder {
			public TextView nameView;
			public TextView phoneView;
			public TextView addressView;
			public TextView defaultView;
			public ImageView defaultIcon;
		}

	}

	private class AddrCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public AddrCallback(ResponseParser<? extends ResponseObject> parser,
				Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject t, ErrorInfo error) {
			contentView.setVisibility(View.GONE);
			if (error != null && receiverAddrs.isEmpty()) {
				showFailNet(R.id.fl_failNet, false);
			}
		}
	}

}
