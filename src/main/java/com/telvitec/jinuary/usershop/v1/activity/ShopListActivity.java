/*
 * Shows a shop picker: it takes one Baidu location fix, requests the first page of the shop list,
 * sorts the shops by distance from that fix and shows them, and a tap on any row opens
 * MainTabActivity. Control runs from onCreate to startLocation; onReceiveLocation then either
 * calls requestShops or shows the network-failure view. ShopResponseHandler.onResult fills the
 * shops group that ShopListAdapter draws. currentLocation is set before the request is sent, so
 * sortByDistance can compute each shop's dis field. The failure view's retry button starts again
 * from location, not from the request.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.v1.parser.ReserveFromParser;
import com.telvitec.jinuary.usershop.v1.type.ReserveDQInfo;
import com.telvitec.jinuary.usershop.v1.type.ReserveFrom;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 选择店铺界面
 */
public class ShopListActivity extends Activity implements AdapterView.OnItemClickListener,BDLocationListener,
		PullToRefreshBase.OnRefreshListener2<ListView>
{
	/**
	 * Request in flight, kept so that a new requestShops call can cancel it before sending
	 * another.
	 */
	private RequestHandle<?> request;
	private ShopResponseHandler responseHandler;
	/**
	 * Taken from the application in onCreate; it builds and queues the shop list requests.
	 */
	protected ShopApi requestManager;
	private ShopListAdapter adapter;

	private ListView innerListView;
	private PullToRefreshListView listView;

	/**
	 * Backing data of the adapter; onResult clears and refills it, and whether it is empty decides
	 * if an error shows the failure view.
	 */
	private Group<ReserveDQInfo> shops;
	protected View	loadingView;
	/**
	 * Created on first use by showFailNet and reused after that.
	 */
	protected View 	failNetView; 

	private TextView 		titleView;
	private ImageButton 	backButton;

	/**
	 * Shared client from BaseApplication; this activity registers itself as its listener in
	 * startLocation and unregisters on the first fix or in onDestroy.
	 */
	private LocationClient locationClient;// 百度定位服务：定位SDK的核心类
	/**
	 * Set only on a GPS or network fix; while it is null, sortByDistance leaves the list in server
	 * order.
	 */
	private LatLng currentLocation;

	/** 计算距离，按距离排序 **/
	private void sortByDistance(List<ReserveDQInfo> list)
	{
		// ArrayList 两层循环 时间复杂度n^2 效率差

		if (currentLocation != null)
		{
			// Each distance is computed once and cached in dis, where -1 marks "not yet computed".
			// DistanceUtil gives metres, so dividing by 1000 stores kilometres to match the label.
			// With a single shop the inner loop never runs, so its dis stays -1.
			int size = list.size();
			for (int i = 0; i < size; i++)
			{
				for (int j = i+1; j < size; j++)
				{
					// Read again on every j, because a move below may have put a different shop at
					// index i.
					ReserveDQInfo shop1 = list.get(i);
					if (list.get(i).dis == -1)
					{
						LatLng p1 = new LatLng(shop1.poiy, shop1.poix);
						shop1.dis =(double) DistanceUtil.getDistance(currentLocation, p1)/1000;
					}

					ReserveDQInfo shop2 = list.get(j);
					if (list.get(j).dis == -1)
					{
						LatLng p2 = new LatLng(shop2.poiy, shop2.poix);
						shop2.dis = (double) DistanceUtil.getDistance(currentLocation, p2)/1000;
					}

					// When a closer shop appears after index i, it is moved to i and the rest
					// shift right, so index i holds the nearest shop seen so far. Example with dis
					// 3,1,2: at i=0, j=1 gives 1,3,2; at i=1, 2 moves ahead of 3, giving 1,2,3.
					// The list size never changes, so the cached size stays valid.
					if (shop1.dis > shop2.dis)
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
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("bd09ll");// 百度经纬度坐标
		option.setScanSpan(0);// 仅定位一次
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setOpenGps(true);// 设置使用gps
		option.setLocationNotify(true);// 设置当gps有效时输出GPS结果
		option.setIgnoreKillProcess(false);// 设置在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);// 设置收集CRASH信息

		locationClient.setLocOption(option);
		// onReceiveLocation undoes this registration after the single fix, so the retry button can
		// call this method again without leaving two registrations.
		locationClient.registerLocationListener(this);
		locationClient.start();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("选择店铺");

		listView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
		innerListView = listView.getRefreshableView();
		// BOTH enables pulling down and pulling up; pull-down reloads and pull-up only ends the
		// refresh. All labels and the loading drawable are blanked below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		LoadingLayoutProxy loadingLayout = listView.getLoadingLayoutProxy();
		loadingLayout.setLastUpdatedLabel("");
		loadingLayout.setLoadingDrawable(null);
		loadingLayout.setPullLabel("");
		loadingLayout.setRefreshingLabel("");
		loadingLayout.setReleaseLabel("");

		// The adapter gets the same shops group that onResult later clears and refills before
		// calling notifyDataSetChanged.
		adapter = new ShopListAdapter(shops, this);
		innerListView.setOnItemClickListener(this);
		innerListView.setAdapter(adapter);

		// The loading cover stays visible until the first response reaches onResult.
		loadingView = findViewById(R.id.fl_loading);
		loadingView.setVisibility(View.VISIBLE);
	}

	protected void requestShops() {
		// Any earlier request is cancelled before the new one is queued, so only the latest
		// request stays active.
		if (request != null)
			request.cancel();

		// Always page 1. Pull-up only ends its refresh, so only the first page is ever loaded.
		request = requestManager.getShopList(responseHandler, 1);
		request.setShouldCache(false);
		requestManager.addToQueue(request);
	}
	/** 显示网络失败页面，inflateFlag 为 true 时从 ViewStub 加载 */
	protected void showFailNet(int viewId, boolean inflateFlag)
	{
		// The view is resolved only once, because an inflated ViewStub leaves the layout and a
		// second findViewById of the same id would no longer return the stub.
		if (failNetView == null)
		{
			if (inflateFlag)
				failNetView = ((ViewStub) findViewById(viewId)).inflate();
			else
				failNetView = findViewById(viewId);
			failNetView.setVisibility(View.VISIBLE);
			Button fail = (Button) failNetView.findViewById(R.id.btn_failNet);
			fail.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					if (loadingView != null){
						loadingView.setVisibility(View.VISIBLE);				
					}
					failNetView.setVisibility(View.GONE);
					// Retry restarts from location, since both a failed fix and a failed request
					// end here; a new fix then sends the request.
					startLocation();
				}

			});
		} else {
			failNetView.setVisibility(View.VISIBLE);
		}
	}

	protected void adjustTitleHeight(View aView)
	{
		// From API 19 onward the title bar height becomes the status bar height plus title_height,
		// for example 25 px + 48 px = 73 px; older versions keep the layout height.
		if (Build.VERSION.SDK_INT >= 19)
		{
			aView.getLayoutParams().height = (int) (BaseApplication.statusBarHeight + getResources().getDimension(R.dimen.title_height));
			aView.requestLayout();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestShops();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only page 1 is ever loaded, so pull-up just closes the refresh indicator.
		refreshView.onRefreshComplete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: requestManager, shops and responseHandler must exist before initViews
		// builds the adapter and before startLocation can lead to requestShops.
		requestManager = ((BaseApplication) getApplication()).getAppState();
		setContentView(R.layout.activity_shoplist);
		shops = new Group<ReserveDQInfo>();
		responseHandler = new ShopResponseHandler(new ReserveFromParser(), this);
		locationClient = ((BaseApplication) getApplication()).locationClient;

		initViews();
		adjustTitleHeight(findViewById(R.id.ll_title));
		startLocation();
	}

	@Override
	protected void onDestroy() {
		// Drops the listener and stops any pending fix, so the shared client keeps no reference to
		// this finished activity.
		if(locationClient != null)
		{
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row leads to the same screen and position is not used; finish takes this picker
		// off the back stack.
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this); // 统计时长
	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		// Unregistering first keeps this a one-shot fix even if the client reports again.
		if (locationClient != null)
		{
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}

		StringBuffer sb = new StringBuffer(256);

		// Only GPS and network fixes count; null or any other type shows the toast and the failure
		// view instead. sb is filled only on success and logged only in debug mode.
		if (location != null
				&& (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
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
			// currentLocation must be set before requestShops, because the response is sorted by
			// it.
			currentLocation =new LatLng(location.getLatitude(), location.getLongitude());
			requestShops();
		} else {
			ToastUtils.showToast(this, "定位失败", 1000);
			showFailNet(R.id.fl_failNet, false);
		}
		if (AppConstants.debugMode) {
			Log.e("BaiduLocationApiDem", sb.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * 请求成功后adapter更新， 请求失败 负责处理错误 比如： toast 页面提示内容
	 * 
	 */
	private class ShopResponseHandler extends com.telvitec.jinuary.usershop.callback.ResponseParser
	{
		/**
		 * 
		 * @param parser
		 *            响应解析器
		 * @param context
		 *            当前所有这个handler的对象的行为都处于这个context 之中
		 */
		public ShopResponseHandler(ResponseParser<? extends ResponseObject> parser, Context context)
		{
			super(parser, context);
		}

		/** 请求返回后回调，隐藏加载页面并刷新列表 */
		@Override
		protected void onResult(ResponseObject response, ErrorInfo error)
		{
			// The loading cover and refresh indicator are cleared first, so both end on every
			// outcome, including the finish below.
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			
			super.onResult(response, error);
			
			if (response != null && response instanceof ReserveFrom)
			{
				ReserveFrom result = (ReserveFrom) response;
				List<ReserveDQInfo> tmp = result.dqpc;
				// An empty list closes the picker after a toast and leaves shops untouched.
				if (tmp.isEmpty()){
					ToastUtils.showToast(context, "没有小店信息", 1000);
					finish();
					return;
				}
				// Sorting fills in each shop's dis before the items reach the adapter.
				shops.clear();
				sortByDistance(tmp);
				shops.addAll(tmp);
				adapter.notifyDataSetChanged();
			}

			/** 失败情况处理 **/
			if (error != null && shops.isEmpty()){
				// An error shows the failure view only when nothing is listed; if shops already
				// holds a list, that list stays on screen.
				showFailNet(R.id.fl_failNet,false);
			}

		}
	}

	private class ShopListAdapter extends BaseListAdapter<ReserveDQInfo>
	{

		public ShopListAdapter(List<ReserveDQInfo> data, Context context)
		{
			super(data, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled: the three TextViews are looked up once per inflated row and kept
			// in its tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.shoplist_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			ReserveDQInfo shop = list.get(position);
			holder.nameView.setText(shop.pc_name);
			
			// The pattern keeps one integer digit. 3.2 shows as "3.20", 0.5 as "0.50", and an
			// uncomputed -1 as "-1.00".
			DecimalFormat df = new DecimalFormat("0.00");
			double rawDistance = shop.dis;
			String dis = df.format(rawDistance);
			// The label reads, for example, [距离：3.20公里], and the address goes in detailView.
			holder.distanceView.setText("[距离：" + dis + "公里]");
			holder.detailView.setText("注：" + shop.address);

			return convertView;
		}

		private class ViewHolder
		{

			private TextView nameView;
			private TextView distanceView;
			private TextView detailView;
		}

	}

}
