/*
 * Shows the goods shared with the user in a pull-to-refresh list. onResume and a pull-down both
 * call reload, which cancels any request still in flight and queues a fresh goods request.
 * GoodsListCallback refills the shared goods list in place, notifies the adapter, and switches the
 * loading, no-data and failed-network views. onCreate must create requestManager, goodsCallback
 * and goods before initViews, because the adapter wraps that same list. Tapping a row opens
 * GoodsInfoActivity with the item's ydsp_id as the "id" extra.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.adapter.GoodsAdapter;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShareReciveActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	// ===========================================================
	// Fields
	// ===========================================================

	private RequestHandle<?> request;
	private Dialog loadingDialog;
	/**
	 * Cancelled by loadingDialog's back-key listener when the user presses back while the dialog
	 * is up.
	 */
	private RequestHandle<?> dismissRequest;  //关闭正在加载中的progrossDialog，停止请求

	/**
	 * App-wide request manager taken from BaseApplication.appState in onCreate and used to build
	 * and queue every request.
	 */
	private ShopApi requestManager;
	private GoodsListCallback goodsCallback;
	/**
	 * The adapter holds this exact list, so the callback must clear and refill it in place;
	 * assigning a new list would leave the adapter showing stale rows.
	 */
	private List<GoodsInfo> goods;
	private GoodsAdapter adapter;
	/**
	 * Reset to 1 on every resume and pull-down refresh.
	 */
	private int page = 1;
	private ListView listView;
	private View loadingView;
	private YPullToRefreshListView refreshListView;

	// ===========================================================
	// Methods
	// ===========================================================

	private void initViews()
	{
		((TextView)findViewById(R.id.tv_title)).setText("收到的分享");
		
		// Back taps go to onClick, whose switch has no case of its own and relies on
		// BaseActivity.onClick.
		findViewById(R.id.ib_back).setOnClickListener(this);
		
		refreshListView = (YPullToRefreshListView)findViewById(R.id.ptr_lv);
		
		refreshListView.setAutoLoadmore(false);  //关闭自动加载更多
		refreshListView.setListener(new RefreshListener());
		
		loadingView = findViewById(R.id.fl_loading);
		// Covers the screen until the first callback hides it, on success or on error.
		loadingView.setVisibility(View.VISIBLE);
		
		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		// Only pulling down from the top is enabled, so the list offers no pull-up gesture.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// Depends on goods already being set, which is why onCreate creates the list before
		// calling initViews.
		adapter = new GoodsAdapter(goods, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void reload()
	{
		// Cancelling the older request keeps a late response from overwriting newer results when a
		// resume and a refresh overlap.
		if(request != null)
		{
			request.cancel();
		}
		request = requestManager.getNearbyGoods(goodsCallback, "1", "1");
		requestManager.addToQueue(request);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch(v.getId())
		{
		default:
			
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_business_manager);
		adjustTitleHeight(findViewById(R.id.ll_title));
		
		loadingDialog = new DialogFactory(this).createDiyDialog();
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
					if (dismissRequest != null)
						dismissRequest.cancel();
				}
				// Returning false lets the back key go on to its default handling after the dialog
				// is dismissed.
				return false;
			}
		});
		
		requestManager = ((BaseApplication)getApplication()).appState;
		
		// The anonymous TypeToken subclass keeps the generic type Group<GoodsInfo> at runtime so
		// the handler can parse the response into it.
		goodsCallback = new GoodsListCallback(this, new TypeToken<Group<GoodsInfo>>()
		{
		}.getType());
		goods = new ArrayList<GoodsInfo>();
		
		page = 1;
		
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		GoodsInfo info = (GoodsInfo)parent.getItemAtPosition(position);
		// A position with no item is ignored.
		if (info != null)
		{
			Intent intent = new Intent(this, GoodsInfoActivity.class);
			intent.putExtra("id", ""+info.ydsp_id);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// onResume also runs after onCreate, so the first load happens here.
		page = 1;  //每次重新获取第一页
		
		reload();
	}
	
	class RefreshListener implements YPullToRefreshListView.OnRefreshListener
	{

		@Override
		public void onRefresh() 
		{
			page = 1;
			reload();
		}
		
		@Override
		public void onLoadMore()
		{
		}
		
	}
	
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	private class GoodsListCallback extends StatusResponseHandler<GoodsInfo>
	{
		public GoodsListCallback(Context context, Type type)
		{
			super(context, type);
		}
		
		@Override
		protected void onResult(final ResponseObject info, final ErrorInfo error)
		{
			// These steps run for every response, so the spinner and loading view clear even on
			// error, and the no-data hint starts hidden.
			loadingView.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
			showNoData(false); //加载完成后默认隐藏无数据提示
			
			// Only a Group result replaces the list; a null or other result keeps the previous
			// rows.
			if(info != null && info instanceof Group)
			{
				@SuppressWarnings("unchecked")
				Group<GoodsInfo> group = (Group<GoodsInfo>)info;
				goods.clear();
				goods.addAll(group);
				adapter.notifyDataSetChanged();
				
				if(goods.isEmpty())  //如果当前数据为空，则显示无数据提示
				{
					showNoData(true);
				}
			}
			
			if(error != null)
			{
				// The failure view appears only when there is nothing to show, so an error after a
				// good load leaves the old rows on screen.
				if(goods.isEmpty())
				{
					//当出现网络错误并且当前数据为空时，添加并显示异常界面
					showFailNet(R.id.fl_failNet, false);
				}
			}
		}
	}

}
