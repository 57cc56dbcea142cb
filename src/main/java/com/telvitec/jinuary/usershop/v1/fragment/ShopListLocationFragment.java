/*
 * Lists shops nearest first, measured from the device's current position. One Baidu location fix
 * is requested as soon as the fragment is created; only a successful fix stores the position and
 * calls loadData, which always asks for page 1 without caching, while a failed fix shows the retry
 * view. ShopListLocationCallback takes the dqpc list from the ReserveFrom result, measures and
 * sorts it in place with sortByDistance, then replaces reserveList, which the adapter reads
 * directly. Pulling down reloads with the stored position; pulling up only closes the refresh
 * header.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.telvitec.jinuary.common.widget.pulltorefresh.ILoadingLayout;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.v1.parser.ReserveFromParser;
import com.telvitec.jinuary.usershop.v1.type.ReserveDQInfo;
import com.telvitec.jinuary.usershop.v1.type.ReserveFrom;

import java.text.DecimalFormat;
import java.util.List;

public class ShopListLocationFragment extends BaseFragment implements AdapterView.OnItemClickListener, BDLocationListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView pullRefreshView;
	private ListView listView;

	private RequestHandle<?> requestTask;

	private ShopListLocationAdapter adapter;

	private Group<ReserveDQInfo> reserveList;

	private ShopListLocationCallback callback;

	protected View loadingView;
	protected View failView;

	// 定位的客户端
	private LocationClient locationClient;
	/**
	 * Set only on a successful fix; sortByDistance does nothing while it is null.
	 */
	private LatLng location;// 定位的位置

	/**
	 * 开始定位
	 */
	private void startLocation() {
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

	/**
	 * 按距离排序
	 */
	private void sortByDistance(List<ReserveDQInfo> list) {
		// Entries are measured lazily, in kilometres, the first time a pair in the loop reaches
		// them, with -1 marking an entry not yet measured; the list is reordered in place.
		if(location != null) {
			int size = list.size();

			// For each slot i, any later entry nearer than the one now at i is moved into slot i,
			// pushing the others one place right. With distances [3, 1, 2]: i=0 moves 1 to the
			// front giving [1, 3, 2]; i=1 then moves 2 before 3, giving [1, 2, 3].
			for (int i = 0; i < size; i++) {
				for (int j = i + 1; j < size; j++) {
					// ai is read again for every j because a move below can put a nearer entry
					// into slot i.
					ReserveDQInfo ai = list.get(i);

					if(list.get(i).dis == -1) {
						// poiy is used as latitude and poix as longitude.
						LatLng aiLatLng = new LatLng(ai.poiy, ai.poix);
						// 2500 m is stored as 2.5.
						ai.dis = DistanceUtil.getDistance(location, aiLatLng) / 1000;//计算两点间的直线距离，获取以米为单位的距离
					}

					ReserveDQInfo aj = list.get(j);
					if(list.get(j).dis == -1) {
						LatLng ajLatLng = new LatLng(aj.poiy, aj.poix);
						aj.dis = DistanceUtil.getDistance(location, ajLatLng) / 1000;
					}

					if (ai.dis > aj.dis) {
						list.remove(aj);
						list.add(i, aj);
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shoplist, container, false);
	}

	private void initViews(View view){
		pullRefreshView = (PullToRefreshListView) view.findViewById(R.id.ptr_lv);
		listView = pullRefreshView.getRefreshableView();

		// BOTH enables pull-up too, though onPullUpToRefresh only ends the gesture; the blank
		// labels and null drawable remove the text and icon from the loading layouts.
		pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshView.setOnRefreshListener(this);
		ILoadingLayout layout = pullRefreshView.getLoadingLayoutProxy();
		layout.setLastUpdatedLabel("");
		layout.setLoadingDrawable(null);
		layout.setPullLabel("");
		layout.setRefreshingLabel("");
		layout.setReleaseLabel("");

		adapter = new ShopListLocationAdapter(reserveList, getActivity());

		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		loadingView = view.findViewById(R.id.fl_loading);
		loadingView.setVisibility(View.VISIBLE);
		failView = view.findViewById(R.id.fl_failNet);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		reserveList = new Group<ReserveDQInfo>();
		callback = new ShopListLocationCallback(new ReserveFromParser(), getActivity());
		locationClient = ((BaseApplication)getActivity().getApplication()).locationClient;

		// Locating starts at creation, before the views exist; the load is issued later from
		// onReceiveLocation.
		startLocation();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onDestroy() {
		// Both the location listener and any queued shop request are released when the fragment is
		// destroyed.
		if(locationClient != null) {
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
		if(requestTask != null) {
			requestTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void loadData() {
		if(requestTask != null){
			requestTask.cancel();
		}
		// Always page 1 with caching turned off, so each load fetches the whole list again; there
		// is no paging here.
		requestTask = appState.getShopList(callback, 1);
		requestTask.setShouldCache(false);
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

				// Retry locates again first, because the load is only issued after a successful
				// fix.
				startLocation();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopping after the first report keeps each start to a single fix.
		if(locationClient != null) {
			locationClient.unRegisterLocationListener(this);;//注销掉监听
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
			// The load is issued only after the position is stored, so the first result can be
			// sorted by distance.
			loadData();
		} else {
			ToastUtils.showToast(getActivity(), "定位失败", 1000);

			// A failed fix shows the retry view instead of loading a list that cannot be sorted.
			showFailView(R.id.fl_failNet, false);
		}
		if(AppConstants.debugMode) Log.e("BaiduLocationApiDem", sb.toString());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reuses the stored position and does not locate again.
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// There is no next page here, so pull-up just ends the gesture.
		refreshView.onRefreshComplete();
	}

	private class ShopListLocationAdapter extends BaseListAdapter<ReserveDQInfo> {

		public ShopListLocationAdapter(List<ReserveDQInfo> data, Context context) {
			super(data, context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShopLocationViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.shoplist_item, parent, false);

				holder = new ShopLocationViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
				convertView.setTag(holder);
			} else {
				holder = (ShopLocationViewHolder) convertView.getTag();
			}

			ReserveDQInfo reserveDQInfo = list.get(position);

			holder.nameView.setText(reserveDQInfo.pc_name);
			// The "0.00" pattern keeps the leading zero: 0.53 km shows as "[距离：0.53公里]". dis is
			// already filled here, because loading waits for a fix and the list is sorted with it.
			holder.distanceView.setText("[距离：" + new DecimalFormat("0.00").format(reserveDQInfo.dis) + "公里]");
			holder.detailView.setText("注：" + reserveDQInfo.address);

			return convertView;
		}

		private class ShopLocationViewHolder {
			private TextView nameView; //名称
			private TextView distanceView; //距离
			private TextView detailView; //地址
		}
	}

	/**
	 * 商户列表回调
	 *
	 */
	private class ShopListLocationCallback extends ResponseParser {
		public ShopListLocationCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo error) {
			// Cleared before parsing so the spinner and refresh header close on any outcome.
			loadingView.setVisibility(View.GONE);
			pullRefreshView.onRefreshComplete();

			super.onResult(result, error);

			if(result != null && result instanceof ReserveFrom) {
				ReserveFrom g = (ReserveFrom)result;
				List<ReserveDQInfo> findReserves = g.dqpc;
				// An empty dqpc list keeps the old rows, shows a toast and returns before the
				// error check below.
				if(findReserves.isEmpty()){
					ToastUtils.showToast(context, "没有小店信息", 1000);
					return;
				} else {
					reserveList.clear();

					// Sorting the parsed list before copying it in means the adapter sees rows
					// already ordered and measured.
					sortByDistance(findReserves);

					reserveList.addAll(findReserves);
					adapter.notifyDataSetChanged();
				}
			}

			// Shown only when nothing is listed, so a failed refresh keeps earlier rows visible.
			if(error != null && reserveList.isEmpty()) {
				showFailView(R.id.fl_failNet, false);
			}
		}
	}
}
