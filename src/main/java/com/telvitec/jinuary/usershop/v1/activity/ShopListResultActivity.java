/*
 * Runs the same shop-picker flow on top of BaseActivity: one Baidu location fix, then the first
 * page of the shop list, sorted by distance and shown through ResultListAdapter, where a tap on
 * any row opens MainTabActivity. onCreate calls startLocation, onReceiveLocation calls reload or
 * showFailNet, and ResultResponseHandler.onResult fills the shops group. The loading cover,
 * failure view and request queue are the inherited contentView, failNetView and appState. reload
 * and showFailNet override BaseActivity methods.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.widget.pulltorefresh.LoadingLayoutProxy;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.v1.parser.ReserveFromParser;
import com.telvitec.jinuary.usershop.v1.type.ReserveDQInfo;
import com.telvitec.jinuary.usershop.v1.type.ReserveFrom;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 选择店铺结果界面
 */
public class ShopListResultActivity extends BaseActivity implements AdapterView.OnItemClickListener,BDLocationListener,
	PullToRefreshBase.OnRefreshListener2<ListView>{
	
	/**
	 * Shared client from BaseApplication; registered in startLocation and released on the first
	 * fix or in onDestroy.
	 */
	private LocationClient locationClient;//百度定位服务：定位SDK的核心类
	/**
	 * Stays null until a GPS or network fix; while it is null, sortByDistance keeps server order.
	 */
	private LatLng currentLocation;
	
	/**
	 * Adapter data; onResult clears and refills it, and whether it is empty decides if an error
	 * shows the failure view.
	 */
	private Group<ReserveDQInfo>	shops;
	
	/**
	 * Kept so that reload can cancel it before queuing the next request.
	 */
	private RequestHandle<?> 		request;
	private ResultResponseHandler	responseHandler;
	private ResultListAdapter		adapter;

	private TextView 				titleView;
	private ImageButton 			backButton;

	private ListView          		innerListView;
	private PullToRefreshListView	listView;
	
	//计算距离，按距离排序
	private void sortByDistance(List<ReserveDQInfo> list)
	{
		if(currentLocation != null)
		{
			// Distances are computed at first comparison and cached in dis, where -1 means not yet
			// computed. They are stored in kilometres after dividing DistanceUtil's metres by
			// 1000. A one-item list never enters the inner loop, so its dis stays -1.
			int size = list.size();
			for(int i=0;i<size;i++)
			{
				for(int j=i+1;j<size;j++)
				{
					// Read again on each pass, since a move may have put another shop at index i.
					ReserveDQInfo shop1 = list.get(i);
					if(list.get(i).dis == -1)
					{
						LatLng p1 =new LatLng(shop1.poiy, shop1.poix);
						shop1.dis	=(double) DistanceUtil.getDistance(currentLocation, p1)/1000;
					}

					ReserveDQInfo shop2 = list.get(j);
					if(list.get(j).dis == -1)
					{
						LatLng p2 =new LatLng(shop2.poiy, shop2.poix);
						shop2.dis	=(double) DistanceUtil.getDistance(currentLocation, p2)/1000;
					}

					// A closer shop later in the list is moved to index i and the rest shift
					// right, so i ends up holding the nearest shop. Example with dis 2,3,1: at
					// i=0, j=2 moves 1 to the front, giving 1,2,3; i=1 changes nothing.
					if(shop1.dis >shop2.dis)
					{
						list.remove(shop2);
						list.add(i, shop2);
					}
				
				}
			}
		}
	}

	
	private void startLocation()
	{
		LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//百度经纬度坐标
        option.setScanSpan(0);//仅定位一次
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setOpenGps(true);//设置使用gps
        option.setLocationNotify(true);//设置当gps有效时输出GPS结果
        option.setIgnoreKillProcess(false);//设置在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//设置收集CRASH信息

       
        locationClient.setLocOption(option);
        // onReceiveLocation unregisters after the single fix, so the retry button can call this
        // again without a second registration.
        locationClient.registerLocationListener(this);
        locationClient.start();
	}
	
	private void initViews()
	{
		backButton = (ImageButton) findViewById(R.id.ib_back);
		// This activity takes the click through the View.OnClickListener it has by way of
		// BaseActivity; the button is hidden right after.
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.INVISIBLE);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("选择店铺");
		
		listView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
		innerListView = listView.getRefreshableView();
		// Both pull directions are on: pull-down calls reload and pull-up only ends the refresh;
		// the labels and drawable are blanked.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		LoadingLayoutProxy loadingLayout = listView.getLoadingLayoutProxy();
		loadingLayout.setLastUpdatedLabel("");
		loadingLayout.setLoadingDrawable(null);
		loadingLayout.setPullLabel("");
		loadingLayout.setRefreshingLabel("");
		loadingLayout.setReleaseLabel("");

		// The adapter receives the shops group that onResult refills before calling
		// notifyDataSetChanged.
		adapter = new ResultListAdapter(shops, this);
		innerListView.setOnItemClickListener(this);
		innerListView.setAdapter(adapter);
		
		// The inherited contentView serves as the loading cover here and is hidden in onResult.
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void showFailNet(int viewId, boolean inflateFlag){
		// Resolved only once, because an inflated ViewStub leaves the layout and finding the same
		// id again would not return the stub.
		if (failNetView == null) {
			if(inflateFlag)
				failNetView = ((ViewStub)findViewById(viewId)).inflate();
			else
				failNetView = findViewById(viewId);
			failNetView.setVisibility(View.VISIBLE);
			Button fail = (Button) failNetView.findViewById(R.id.btn_failNet);
			fail.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					if (contentView != null){
						contentView.setVisibility(View.VISIBLE);		
					}
					failNetView.setVisibility(View.GONE);
					// Retry goes back to location, since both a failed fix and a failed request
					// end here.
					startLocation();
				}
				
			});
		} else {
			failNetView.setVisibility(View.VISIBLE);
		}
	
		
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reload();
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only page 1 is ever requested, so pull-up just closes the indicator.
		refreshView.onRefreshComplete();
	}

	@Override
	protected void reload(){
		 // Any pending request is cancelled first, so only the newest one stays queued.
		 if (request != null) 
	            request.cancel();
		
		request = appState.getShopList(responseHandler, 1);
		request.setShouldCache(false);
		appState.addToQueue(request);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// shops and responseHandler must exist before initViews builds the adapter and before
		// startLocation can lead to reload; appState comes from BaseActivity.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shoplist);
		shops = new Group<ReserveDQInfo>();
		responseHandler = new ResultResponseHandler(new ReserveFromParser(), this);
		locationClient = ((BaseApplication) getApplication()).locationClient;
		
		initViews();
		adjustTitleHeight(findViewById(R.id.ll_title));
		startLocation();
	}

	@Override
	protected void onDestroy() {
		// Drops the listener and stops any pending fix, so the shared client keeps no reference to
		// this activity.
		if(locationClient != null)
		{
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {		
		// position is ignored: every row opens the same screen, and finish takes the picker off
		// the back stack.
		startActivity(new Intent(this,MainTabActivity.class));
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
       	JPushInterface.onPause(this); // 统计时长
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Unregistering first keeps this a one-shot fix.
		if(locationClient != null)
		{
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();	
		}
	
        StringBuffer sb = new StringBuffer(256);
        
        
        // Only GPS and network fix types count; null or any other type shows the toast and the
        // failure view. The log text is built only on success and written only in debug mode.
        if(location != null && (location.getLocType() == BDLocation.TypeGpsLocation || 
        		location.getLocType() == BDLocation.TypeNetWorkLocation))
        {
        	sb.append("time : ");
        	sb.append(location.getTime());
        	sb.append("\nerror code : ");
        	sb.append(location.getLocType());
        	sb.append("\nlatitude : ");
        	sb.append(location.getLatitude());
        	sb.append("\nlontitude : ");
        	sb.append(location.getLongitude());
        	sb.append("\nradius : ");
        	sb.append(location.getRadius());
        	sb.append("\n定位成功");
        	// Set before reload so that the response can be sorted by it.
        	currentLocation =new LatLng(location.getLatitude(), location.getLongitude());
        	reload();
        }else
        {
    		ToastUtils.showToast(this, "定位失败", 1000);
    		showFailNet(R.id.fl_failNet,false);
        }
        if(AppConstants.debugMode)
        	Log.e("BaiduLocationApiDem", sb.toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        JPushInterface.onResume(this);
	}
	
	
	/** 请求成功后adapter更新， 请求失败  负责处理错误  比如：  toast 页面提示内容 **/
	private class ResultResponseHandler extends com.telvitec.jinuary.usershop.callback.ResponseParser
	{
		/**
		 * 
		 * @param parser  响应解析器
		 * @param context 当前所有这个handler的对象的行为都处于这个context 之中
		 */
		public ResultResponseHandler(ResponseParser<? extends ResponseObject> parser,
			Context context) {
			super(parser, context);
		}
		
		
		/** 请求返回后回调，隐藏加载页面并刷新列表 **/
		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) 
		{
			// Cleared before anything else, so the cover and the indicator end on every outcome,
			// including the finish below.
			contentView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			
			super.onResult(response, error);
			
			// A ReserveFrom response replaces the list. After that, an error shows the failure
			// view only if shops is still empty, so a failed pull-down keeps the earlier list.
			if(response != null && response instanceof ReserveFrom)
			{
				ReserveFrom reFrom = (ReserveFrom)response;
				List<ReserveDQInfo> tmp = reFrom.dqpc;
				// With no shops, a toast is shown and the picker closes, leaving shops as it was.
				if(tmp.isEmpty()){
					ToastUtils.showToast(context, "没有小店信息", 1000);
					finish();
					return;
				}
				
				shops.clear();
				// Sorting sets each shop's dis before the adapter draws it.
				sortByDistance(tmp);
				shops.addAll(tmp);
				adapter.notifyDataSetChanged();
			}
			
			/** 失败情况处理  **/
			if (error != null && shops.isEmpty())
				showFailNet(R.id.fl_failNet,false);
			
		}
	}
	
	
	private class ResultListAdapter extends BaseListAdapter<ReserveDQInfo>
	{

		public ResultListAdapter(List<ReserveDQInfo> data, Context context)
		{
			super(data, context);
		}

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
			ResultViewHolder holder;
	        // Rows are recycled: the TextViews are looked up once per inflated row and kept in its
	        // tag.
	        if (convertView == null)
	        {
	            convertView = LayoutInflater.from(context).inflate(R.layout.shoplist_item, parent, false);
	            holder = new ResultViewHolder();
	            holder.nameView			= (TextView) convertView.findViewById(R.id.tv_name);
	            holder.distanceView		= (TextView) convertView.findViewById(R.id.tv_distance);
	            holder.detailView		= (TextView) convertView.findViewById(R.id.tv_detail);
	            convertView.setTag(holder);
	        }
	        else
	        	holder = (ResultViewHolder) convertView.getTag();
	        	
	        ReserveDQInfo shop = list.get(position);
	        holder.nameView.setText(shop.pc_name);
	        // "0.00" keeps one integer digit below one. For example, 0.8 becomes "0.80", 3.2 becomes
	        // "3.20" and -1 becomes "-1.00".
	        DecimalFormat df = new DecimalFormat("0.00");
	        double rawDistance = shop.dis;
	        String dis = df.format(rawDistance);
	        // The label reads, for example, [距离：3.20公里], and the address follows in detailView.
	        holder.distanceView.setText("["+"距离："+dis+"公里]");
	        holder.detailView.setText("注："+shop.address);
	        
	        return convertView;
		}
		
		private class ResultViewHolder
		{
			
			private TextView nameView;
			private TextView distanceView;
			private TextView detailView;
		} 
		
	}	

}
