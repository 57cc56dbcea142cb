/*
 * Shows a paged list of shops in a pull-to-refresh list, in the order the server returns them,
 * with each shop's straight-line distance from the device when a location fix exists. The first
 * time the fragment becomes visible it asks the shared Baidu location client for one fix, and
 * onReceiveLocation then calls loadData whether or not the fix succeeded. ShopListCallback
 * receives each page, appends it to shopList (the same object the adapter reads) and advances
 * page. Scrolling to the last row fetches the next page, while pulling down resets to page 1 and
 * locates again before reloading.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.activity.ShopDetailActivity;
import com.telvitec.jinuary.usershop.v1.parser.ShopListParser;
import com.telvitec.jinuary.usershop.v1.type.ShopListInfo;

import java.text.DecimalFormat;
import java.util.List;

public class ShopListFragment extends BaseFragment implements AdapterView.OnItemClickListener, BDLocationListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView pullRefreshView;
	private ListView listView;

	/**
	 * Handle of the request most recently queued; loadData and pull-down cancel it before
	 * replacing it, so only the latest page request is kept.
	 */
	private RequestHandle<?> requestTask;

	private ShopListAdapter adapter;

	/**
	 * Backing list shared with the adapter, which is built over this same object; callbacks change
	 * it in place and then call notifyDataSetChanged.
	 */
	private Group<ShopListInfo> shopList;

	private ShopListCallback callback;

	/**
	 * Next page number to request, starting at 1; it grows only when a page comes back non-empty,
	 * and pull-down resets it to 1, which also makes the next result replace the list instead of
	 * appending.
	 */
	private int page = 1;
	private View footerView;
	/**
	 * loading is true from loadData until the callback runs, and hasMore turns false once a page
	 * comes back empty; together they keep the last-row listener from sending duplicate or
	 * pointless page requests.
	 */
	private boolean loading = false;
	private boolean hasMore = true;

	// 首次可见时才开始定位并加载数据
	private boolean needsLoad = true;

	protected View loadingView;
	protected View failView;

	// 定位的客户端
	private LocationClient locationClient;
	/**
	 * Position from the last successful fix in bd09ll coordinates; it stays null after a failed
	 * fix, and the adapter then hides distances.
	 */
	private LatLng location = null;

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// Single-shot request: scan span 0 makes the client report once, and onReceiveLocation
		// unregisters and stops it, so each call here must register this listener again on the
		// client shared through BaseApplication.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(0);// 设置发起定位请求的间隔时间为0ms,单次定位
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);// 停止定位时杀死定位进程
		option.SetIgnoreCacheException(false);// 设置是否收集Crash信息，默认收集，即参数为false

		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this); // 注册监听函数
		locationClient.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shoplist, container, false);
	}

	private void initViews(View view){
		pullRefreshView = (PullToRefreshListView) view.findViewById(R.id.ptr_lv);
		pullRefreshView.setOnRefreshListener(this);

		//自定义提前刷新事件
		pullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The empty-list check keeps this from firing before the first page is in, while
				// the first location-driven load is still pending.
				if(!loading && hasMore && !shopList.isEmpty()) {
					footerView.setVisibility(View.VISIBLE);
					loadData();
				}
			}
		});

		listView = pullRefreshView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);

		pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new ShopListAdapter(shopList, getActivity());

		listView.setOnItemClickListener(this);

		//添加FooterView
		View view2 = View.inflate(getActivity(), R.layout.footer_loading, null);
		footerView = view2.findViewById(R.id.tv_footer);
		listView.addFooterView(view2);

		listView.setAdapter(adapter);

		loadingView = view.findViewById(R.id.fl_loading);
		loadingView.setVisibility(View.VISIBLE);
		failView = view.findViewById(R.id.fl_failNet);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shopList = new Group<ShopListInfo>();
		callback = new ShopListCallback(new ShopListParser(), getActivity());
		// The client belongs to the application, so this fragment only registers and removes its
		// listener and starts or stops the client.
		locationClient = ((BaseApplication)getActivity().getApplication()).locationClient;
	}

	@Override
	public void onDestroy() {
		if(locationClient != null) {
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	protected void loadData() {
		// hasMore is reset here so a pull-down after the list ran out can page again; the callback
		// sets it false if this page comes back empty.
		loading = true;
		hasMore = true;

		if(requestTask != null){
			requestTask.cancel();
		}
		// Requests the current page; the reply arrives later in ShopListCallback.onResult, which
		// advances page.
		requestTask = appState.getShopList(callback, page);
		appState.addToQueue(requestTask);
	}

	protected void showFailView(int resId, boolean retry) {
		failView.setVisibility(View.VISIBLE);
		((Button) failView.findViewById(R.id.btn_failNet)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
				failView.setVisibility(View.GONE);

				// Retry goes back through location rather than loadData, and the fix then triggers
				// the load.
				startLocation();
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// needsLoad makes this lazy and once-only: the first time the fragment is shown it starts
		// locating, and later visibility changes do nothing.
		if(isVisibleToUser && needsLoad) {
			startLocation();

			needsLoad = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShopListInfo shopListInfo = (ShopListInfo)parent.getItemAtPosition(position);
		// Null for the footer row, which has no data item.
		if(shopListInfo == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
		intent.putExtra("ShopDetailActivity_id", shopListInfo.shop_id);
		startActivity(intent);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopping after the first report keeps this a one-shot fix; startLocation registers again
		// before the next one.
		if(locationClient != null) {
			locationClient.unRegisterLocationListener(this); //注销掉监听
			locationClient.stop();//关闭定位服务
		}

		StringBuffer sb = new StringBuffer(256);
		if(location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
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

			this.location = new LatLng(location.getLatitude(), location.getLongitude());
		} else {
			ToastUtils.showToast(getActivity(), "定位失败", 1000);
		}
		// Loading goes ahead even when locating fails, so the list still appears, only without
		// distances.
		loadData();

		if(AppConstants.debugMode) Log.e("BaiduLocationApiDem", sb.toString());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting page to 1 makes the next result clear the list before adding; the new request
		// is sent only once a fresh fix arrives.
		page = 1;
		if(requestTask != null){
			requestTask.cancel();
		}
		startLocation();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	private class ShopListAdapter extends BaseListAdapter<ShopListInfo> {

		public ShopListAdapter(List<ShopListInfo> data, Context context) {
			super(data, context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShopViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_list, parent, false);
				holder = new ShopViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
				holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.faceView = (ImageView) convertView.findViewById(R.id.iv_face);
				convertView.setTag(holder);
			} else {
				holder = (ShopViewHolder) convertView.getTag();
			}

			ShopListInfo shopListInfo = list.get(position);

			holder.nameView.setText(shopListInfo.name);
			holder.addressView.setText(shopListInfo.address);

			if(location != null){
				// Distance is worked out once per shop and stored in dis, so rebinding a recycled
				// row reuses it; DEFAULT_DIATANCE marks a shop not yet measured.
				if(shopListInfo.dis == ShopListInfo.DEFAULT_DIATANCE) {
					// xy holds longitude then latitude: "116.40,39.90" becomes LatLng(39.90,
					// 116.40). A value that does not split into exactly two parts, or does not
					// parse, hides the distance.
					String[] str = shopListInfo.xy.split(",");
					if(str != null && str.length == 2) {
						try {
							LatLng latLng = new LatLng(Double.parseDouble(str[1]), Double.parseDouble(str[0]));
							// Metres divided by 1000 gives kilometres: 1530 m becomes 1.53 and
							// shows as "1.53KM".
							shopListInfo.dis = DistanceUtil.getDistance(location, latLng) / 1000;//计算两点间的直线距离，获取以米为单位的距离

							holder.distanceView.setVisibility(View.VISIBLE);
							holder.distanceView.setText(new DecimalFormat("0.00").format(shopListInfo.dis) + "KM");
						} catch (Exception e) {
							holder.distanceView.setVisibility(View.GONE);
						}
					} else {
						holder.distanceView.setVisibility(View.GONE);
					}
				} else {
					holder.distanceView.setVisibility(View.VISIBLE);
					holder.distanceView.setText(new DecimalFormat("0.00").format(shopListInfo.dis) + "KM");
				}
			} else {
				holder.distanceView.setVisibility(View.GONE);
			}

			ImageLoaderUtil.loadImage(null, shopListInfo.url, holder.faceView);
			holder.phoneView.setText(shopListInfo.mobile);

			return convertView;
		}

		private class ShopViewHolder {
			private TextView nameView; //名称
			private TextView distanceView; //距离
			private TextView addressView; //地址
			private TextView phoneView; //电话
			private ImageView faceView; //头像
		}
	}

	/**
	 * 商户列表回调
	 *
	 */
	private class ShopListCallback extends ResponseParser {
		public ShopListCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo error) {
			// UI state is reset first so the spinner, refresh header and footer clear on both
			// success and failure, and loading is released for the next page.
			loadingView.setVisibility(View.GONE);
			pullRefreshView.onRefreshComplete();
			loading = false;
			footerView.setVisibility(View.GONE);

			super.onResult(result, error);

			if(result != null && result instanceof Group) {
				@SuppressWarnings("unchecked")
				Group<ShopListInfo> g = (Group<ShopListInfo>)result;

				// A page-1 result replaces the list; later pages append.
				if (page == 1) {
					shopList.clear();
				}

				// An empty page stops paging until the next loadData resets hasMore.
				if (!g.isEmpty()) {
					page++;
				} else {
					hasMore = false;
				}

				shopList.addAll(g);
				adapter.notifyDataSetChanged();
			}

			// The fail view appears only when nothing is listed; an error on a later page leaves
			// the loaded rows in place.
			if(error != null && shopList.isEmpty()) {
				showFailView(R.id.fl_failNet, false);
			}
		}
	}
}
