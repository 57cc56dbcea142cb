/*
 * Lists the user's saved receiving addresses in a pull-to-refresh list. onCreate creates an empty
 * addrList and the callback, builds the views and calls reload. reload queues an address request
 * whose AddrListCallback refills addrList in place and notifies the adapter, which holds that same
 * Group instance. Pulling in either direction reloads the whole list. The add button opens
 * ReceiveAddrNewActivity but is hidden when the views are built.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.widget.pulltorefresh.LoadingLayoutProxy;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.ReceiverAddrListParser;
import com.telvitec.jinuary.usershop.v1.type.ReceiverAddrInfo;

import java.util.List;

public class ReceiveAddrActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageButton backButton;
	private TextView titleView;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private AddrAdapter addrAdapter;
	private Group<ReceiverAddrInfo> addrList;
	private AddrListCallback listCallback;
	private RequestHandle<?> pendingRequest;
	private Button addButton;
	private View loadingView;
	private void initViews(){
		backButton = (ImageButton)findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.receive_addr_manager));
		
		pullListView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
		listView = pullListView.getRefreshableView();
		// Both pull directions call reload, so pulling up refetches the full list rather than
		// loading another page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}
		});
		LoadingLayoutProxy pullProxy = pullListView.getLoadingLayoutProxy();
		// Empty labels and a null drawable leave the pull header and footer without text or icon.
		pullProxy.setLastUpdatedLabel("");
		pullProxy.setLoadingDrawable(null);
		pullProxy.setPullLabel("");
		pullProxy.setRefreshingLabel("");
		pullProxy.setReleaseLabel("");
		// The adapter shares addrList with the callback, which changes it in place. Assigning a
		// new Group to the field would leave the adapter showing the old one.
		addrAdapter = new AddrAdapter(addrList, this);
		listView.setAdapter(addrAdapter);
		listView.setOnItemClickListener(this);
		loadingView = findViewById(R.id.fl_loading);
		// The loading overlay stays up until AddrListCallback runs, or until reload finds the user
		// not logged in.
		loadingView.setVisibility(View.VISIBLE);
		
		addButton = (Button)findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
		// The add button starts hidden, so its branch in onClick only runs if it is shown
		// elsewhere.
		addButton.setVisibility(View.GONE);
	}
	private class AddrAdapter extends BaseListAdapter<ReceiverAddrInfo>{
		public AddrAdapter(List<ReceiverAddrInfo> items, Context context) {
			super(items, context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddrViewHolder viewHolder = null;
			if (convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.rece_addr_listitem, parent,false);
				viewHolder = new AddrViewHolder();
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
				viewHolder.phoneView = (TextView)convertView.findViewById(R.id.tv_phone);
				viewHolder.addressView = (TextView)convertView.findViewById(R.id.tv_address);
				viewHolder.defaultView = (TextView)convertView.findViewById(R.id.tv_default);
				viewHolder.defaultIcon = (ImageView)convertView.findViewById(R.id.iv_default);
				convertView.setTag(viewHolder); 
					
				
			}else{
				viewHolder = (AddrViewHolder) convertView.getTag();
			}
			ReceiverAddrInfo addrInfo = list.get(position);
			viewHolder.addressView.setText(addrInfo.addr);
			viewHolder.nameView.setText(addrInfo.username);
			viewHolder.phoneView.setText(addrInfo.mobile);
			// The default-address label and icon are hidden on every row, whatever the data holds.
			viewHolder.defaultView.setVisibility(View.GONE);
			viewHolder.defaultIcon.setVisibility(View.GONE);
			return convertView;
		}
		private class AddrViewHolder{
			public TextView nameView;
			public TextView phoneView;
			public TextView addressView;
			public TextView defaultView;
			public ImageView defaultIcon;
		}
	}
	@Override
	protected void reload() {
		// Cancels any request in flight before starting another. When not logged in no request is
		// sent, so the loading overlay and the pull refresh end here.
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		
		if (LoginHelper.isLoggedIn(this)) {
			// The request is built with AppConstants.nickname and answered through listCallback.
			pendingRequest = appState.getUserAddress(listCallback,AppConstants.nickname) ;
			appState.addToQueue(pendingRequest);
		} else {
			loadingView.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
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
			// Opens the new-address screen with startActivity rather than for a result. Nothing
			// here reloads the list when that screen returns.
			Intent intent = new Intent(this,ReceiveAddrNewActivity.class) ;
			startActivity(intent);
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_addr);
		// addrList and listCallback must exist before initViews builds the adapter and before
		// reload queues a request.
		addrList = new Group<ReceiverAddrInfo>();
		listCallback = new AddrListCallback(new ReceiverAddrListParser(), this) ;
		initViews();
		adjustTitleHeight(findViewById(R.id.in_title));
		reload() ;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	private class AddrListCallback extends ResponseParser{
		public AddrListCallback(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser,
				Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo error) {
			// The overlay and the pull refresh are ended before any parsing, so they stop on both
			// success and error.
			loadingView.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			super.onResult(result, error);
			if (result != null){
				// Only a Group result replaces the list; any other non-null result leaves it
				// unchanged.
				if (result instanceof Group<?>){
					addrList.clear();
					addrList.addAll((Group<ReceiverAddrInfo>)result);
					addrAdapter.notifyDataSetChanged();
					if (addrList.isEmpty()){
						// The toast fires when a successful reply contains no addresses.
						ToastUtils.showToast(context, "暂无数据", 1000);
					}
				}
				
			}
			// The failure view appears only when there is an error and the list is empty. After an
			// error, earlier rows stay visible.
			if ((error != null) && addrList.isEmpty()) {
					showFailNet(R.id.fl_failNet, false) ;
			}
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
		JPushInterface.onResume(this);
	}
}
