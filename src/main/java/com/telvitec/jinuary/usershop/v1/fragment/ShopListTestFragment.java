/*
 * Shows a paged, pull-to-refresh list of shops with the distance from the device to each one.
 * Every refresh first asks the application's shared location client for a single fix.
 * onReceiveLocation stores that fix, or toasts on failure, removes its listener and only then
 * calls loadData, so a list request always follows a location attempt. ShopListResponseHandler
 * merges each reply into the shared shopList and advances page, and ShopListAdapter reads shopList
 * and currentLocation to draw rows. Location starts once on first visibility, then again on
 * pull-down refresh and on the retry button.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.activity.ShopDetailActivity;
import com.telvitec.jinuary.usershop.v1.parser.ShopListParser;
import com.telvitec.jinuary.usershop.v1.type.ShopListInfo;

import java.text.DecimalFormat;
import java.util.List;

public class ShopListTestFragment extends BaseFragment implements AdapterView.OnItemClickListener, BDLocationListener, PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Backing list shared with the adapter; the response handler clears it and appends to it, then
	 * notifies the adapter.
	 */
	private Group<ShopListInfo> shopList;
	
	/**
	 * The latest queued list request, kept so it can be cancelled before a new load or a refresh.
	 */
	private RequestHandle<?> loadCall;
	private ShopListResponseHandler listCallback;
	
	private YPullToRefreshListView pullToRefreshList;
	private ListView listView;
	private ShopListAdapter adapter;
	
	private LocationClient locationClient;
	/**
	 * Stays null until a fix with an accepted type arrives; while it is null, rows hide the
	 * distance.
	 */
	private LatLng currentLocation = null;
	/**
	 * Next page to request, starting at 1; a refresh resets it and a non-empty reply advances it.
	 */
	private int page = 1;
	/**
	 * Guards the first automatic location start; onViewCreated and setUserVisibleHint both check
	 * and clear it, so only one of them fires it.
	 */
	private boolean firstLoad = true;
	
	
	/**
	 * Full-screen loading and network-failure overlays from the layout; loading shows until the
	 * first reply, and failure shows only when a request fails while nothing is listed.
	 */
	protected View loadingView8,failNetView6; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopList = new Group<ShopListInfo>();
		listCallback = new ShopListResponseHandler(new ShopListParser(), getActivity());
		// The client belongs to the application object, not to this fragment.
		locationClient= ((BaseApplication)getActivity().getApplication()).locationClient;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shoplist_test, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Covers a fragment that is already visible when its view is made; otherwise
		// setUserVisibleHint starts location later.
		if(getUserVisibleHint()&&firstLoad){
			startLocation();
			firstLoad=false;
		}
	}

	@Override
	public void onDestroy() {
		// Only this fragment's listener is removed before the shared client is stopped.
		if (locationClient != null){
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * Configures and starts one location request. The listener is registered here and removed
	 * again when a fix arrives in onReceiveLocation, which then calls loadData.
	 */
	private void startLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		// A scan span of 0 asks for a single fix, not periodic updates.
		option.setScanSpan(0);//设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//设置是否使用gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this);
		locationClient.start();
	}

	private void initViews(View view) {
		pullToRefreshList = (YPullToRefreshListView) view.findViewById(R.id.ptr_lv);
		pullToRefreshList.setAutoLoadmore(true);
		pullToRefreshList.setListener(new YPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Drops the pending request for an older page before page is reset to 1 and
				// location is retried.
				if(loadCall!=null)
					loadCall.cancel();
				page = 1;
				startLocation();
			}
			@Override
			public void onLoadMore() {
				// Requests the current page value, which the handler advanced after the previous
				// non-empty page.
				loadData();
			}
		});
		listView = pullToRefreshList.getRefreshableView();
		adapter = new ShopListAdapter(shopList, getActivity());

		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		
		// Shown at once so the first load has a visible progress state; the response handler hides
		// it.
		loadingView8 = view.findViewById(R.id.fl_loading);
		loadingView8.setVisibility(View.VISIBLE);
		failNetView6 = view.findViewById(R.id.fl_failNet);
	}

	@Override
	protected void loadData() {
		
		// Only one list request is kept; a pending one is cancelled before the next is queued.
		if(loadCall!=null)
			loadCall.cancel();
		
		loadCall = appState.getShopList(listCallback, page);
		appState.addToQueue(loadCall);
	}
	
	

	/**判断请求是否成功 */
	private class ShopListResponseHandler extends com.telvitec.jinuary.usershop.callback.ResponseParser {
		public ShopListResponseHandler(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// The loading overlay and the pull state end on every reply, success or failure.
			loadingView8.setVisibility(View.GONE);
			
			pullToRefreshList.onRefreshComplete();
			super.onResult(response, error);
			// Only a Group reply is merged; anything else leaves the list as it was.
			if (response != null && response instanceof Group<?>) {
				List<ShopListInfo> list = (Group<ShopListInfo>) response;
				// Page 1 replaces the list, as after a refresh, and later pages append. For
				// example, a first page of 10 shops clears the list, adds 10 and sets page to 2.
				if(page==1){
					shopList.clear();
				}
				// An empty page stops further load-more and leaves page unchanged.
				if(!list.isEmpty()){
					page++;
				}else{
					pullToRefreshList.setNoMoreData(true);
				}
				shopList.addAll(list);
				adapter.notifyDataSetChanged();
			}
			// The failure overlay appears only when nothing is listed; a failed later page keeps
			// the rows already shown.
			if (error != null && shopList.isEmpty()) {
				showNetError(R.id.fl_failNet, false);
			}
		}
	}

	/**
	 * Binds each shop row with its name, address, phone and avatar, and with the distance in
	 * kilometres when a location is known.
	 */
	private class ShopListAdapter extends BaseListAdapter<ShopListInfo> {
		public ShopListAdapter(List<ShopListInfo> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are cached in a ViewHolder stored as the row's tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_shop_list, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
				holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.faceView = (ImageView) convertView.findViewById(R.id.iv_face);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// data with position
			ShopListInfo shopInfos = list.get(position);
			holder.nameView.setText(shopInfos.name);
			holder.addressView.setText(shopInfos.address);
			if(currentLocation!=null){
				
				// Distance is computed once per shop and written back into dis; the
				// DEFAULT_DIATANCE value marks a shop whose distance is not yet computed.
				if(shopInfos.dis==ShopListInfo.DEFAULT_DIATANCE){
					// xy is read as longitude then latitude, so "120.5,30.25" becomes
					// LatLng(30.25, 120.5). A value that does not split into exactly two parts
					// hides the distance.
					String[] locations=shopInfos.xy.split(",");
					if(locations!=null&&locations.length==2){
						try{
							LatLng target = new LatLng(Double.parseDouble(locations[1]), 
									Double.parseDouble(locations[0]));
							// DistanceUtil returns metres, so dividing by 1000 gives kilometres:
							// 2345 m becomes 2.345.
							shopInfos.dis=DistanceUtil.getDistance(currentLocation, target)/1000;//KM
							holder.distanceView.setVisibility(View.VISIBLE);
							// Two decimals are kept, so 2.5 shows as "2.50KM".
							holder.distanceView.setText(new DecimalFormat("0.00").format(shopInfos.dis)+"KM");
						}catch(Exception e){
							// A coordinate that does not parse hides the distance for this row,
							// and dis keeps its default, so the next bind tries again.
							holder.distanceView.setVisibility(View.GONE);
						}
					}else{
						holder.distanceView.setVisibility(View.GONE);						
					}
				
				}else{
					holder.distanceView.setVisibility(View.VISIBLE);
					holder.distanceView.setText(new DecimalFormat("0.00").format(shopInfos.dis)+"KM");
				}
			}else{
				holder.distanceView.setVisibility(View.GONE);
			}
			ImageLoaderUtil.loadImage(null,shopInfos.url,holder.faceView);
			holder.phoneView.setText(shopInfos.mobile);
			return convertView;
		}

		private class ViewHolder {
			private TextView nameView;
			private TextView distanceView;
			private ImageView faceView;
			private TextView addressView;
			private TextView phoneView;
		}

	}

	/**
	 * Shows the failure overlay and sets its button to hide the overlay, show loading and restart
	 * location, which leads on to loadData.
	 */
	protected void showNetError(int viewId, boolean isEmpty) {
	    failNetView6.setVisibility(View.VISIBLE);
	    Button button = (Button) failNetView6.findViewById(R.id.btn_failNet);
	    button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingView8 != null) {
					loadingView8.setVisibility(View.VISIBLE);
				}
				failNetView6.setVisibility(View.GONE);
				startLocation();
			}
		});
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Location starts only once, the first time the fragment is visible with its client ready.
		// Later visibility changes do nothing here.
		if(isVisibleToUser&&firstLoad&&locationClient!=null){
			startLocation();
			firstLoad=false;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Opens the shop's detail screen, passing shop_id under the key "ShopDetailActivity_id".
		ShopListInfo shop = (ShopListInfo) parent.getItemAtPosition(position);
		Intent intent=new Intent(getActivity(), ShopDetailActivity.class);
		intent.putExtra("ShopDetailActivity_id", shop.shop_id);
		startActivity(intent);
	}

	/**
	 * Handles one fix. The listener is removed and the client stopped first, so each startLocation
	 * produces a single callback.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (locationClient != null){
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
		
		// Only the two accepted location type codes set currentLocation; a null or any other
		// result shows a toast and keeps the previous value.
		if (location == null
				|| (location.getLocType() != 61 && location.getLocType() != 161)) {
			ToastUtils.showToast(getActivity(), "定位失败", 1000);
		}else{
			currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		}
		// The list loads whether or not location succeeded; without a location the rows hide their
		// distances.
		loadData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Works like the list view's own refresh callback, except that no pending request is
		// cancelled here.
		page = 1;
		startLocation();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
}
