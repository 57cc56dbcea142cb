/*
 * Shows a pull-to-refresh goods list whose header holds an article ticker, a banner pager and a
 * row of brand tabs, and fills it through a chain of queued requests. loadData resets paging and
 * fetches banners. The banner callback binds the header and then requests brands. The brand
 * callback rebuilds the tabs and checks the first one, whose listener requests the first goods
 * page. The goods callback fills goodsList, which the adapter reads, and advances pageIndex. The
 * top tab switches goodsType and restarts from the brand request, pull-down restarts from the
 * banners, and load-more fetches the next goods page.
 */
package com.telvitec.jinuary.usershop.telvitec.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.activity.GoodsInfoActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.SearchGoodsActivity;
import com.telvitec.jinuary.usershop.telvitec.adapter.GoodsAdapter;
import com.telvitec.jinuary.usershop.telvitec.type.BrandTypeInfo;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;
import com.telvitec.jinuary.usershop.v1.activity.ArticleActivity;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;
import com.telvitec.jinuary.usershop.v1.adapter.CircleViewPagerAdapter;
import com.telvitec.jinuary.usershop.v1.type.BannerInfo;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;
import com.telvitec.jinuary.usershop.v1.type.HotGroupHeadInfo;
import com.telvitec.jinuary.usershop.v1.view.AutoHeightViewPager;
import com.telvitec.jinuary.usershop.v1.view.AutoVerticalTextLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BuyGoodsFragment extends BaseFragment implements View.OnClickListener {

	private YPullToRefreshListView refreshListView;
	private ListView listView;
	private RelativeLayout receiveLayout;
	private FrameLayout shareLayout;
	private LinearLayout pointContainer;
	private ViewPager bannerPager;
	private TextView receiveCountView;
	private AutoVerticalTextLayout articleTextLayout;
	private HorizontalScrollView brandTabScroll;
	private RadioGroup brandTabGroup;

	private GoodsAdapter goodsAdapter;
	private CircleViewPagerAdapter bannerAdapter;
	private BannerCallback bannerCallback;
	private RequestHandle<?> bannerTask;
	private RequestHandle<?> goodsTask;
	private RequestHandle<?> brandTask;

	private Dialog loadingDialog;

	private List<BrandTypeInfo> brandList = new ArrayList<>();
	private List<GoodsInfo> goodsList = new ArrayList<>();
	private View headerView;
	/**
	 * Sent as the goods type with every goods request; it starts at 3, and the top tab sets it to
	 * 3 when rb_shangjia is checked and to 0 otherwise.
	 */
	private int goodsType = 3;
	/**
	 * Brand filter sent with each goods request; it starts as "0" and is replaced by the tag of
	 * the checked brand tab.
	 */
	private String brandTypeId = "0";
	/**
	 * Next goods page to request, counted from 1; every reload resets it to 1, and it advances
	 * only when a page comes back non-empty.
	 */
	private int pageIndex = 1;
	/**
	 * Pages shown by the banner adapter; for n > 1 banners it holds n + 2 views, with wraparound
	 * copies at both ends.
	 */
	private List<View> bannerViews = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_buy_goods, container, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_more) {
			Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Any pending brand request is cancelled before a new one is queued, so only the latest
	 * request stays pending.
	 */
	private void loadBrands() {
		if (brandTask != null) {
			brandTask.cancel();
		}
		Type type = new TypeToken<Group<BrandTypeInfo>>() {
		}.getType();
		brandTask = appState.getBrandTypeList(new BrandListCallback(getActivity(), type));
		appState.addToQueue(brandTask);
	}

	/**
	 * Reuses the single bannerCallback built in onCreate, so this may only run after onCreate.
	 */
	private void reloadBanners() {
		if (bannerAdapter != null) {
			bannerAdapter.stopAutoScroll();
		}
		if (bannerTask != null) {
			bannerTask.cancel();
		}
		bannerTask = appState.getBanner(bannerCallback);
		appState.addToQueue(bannerTask);
	}

	/**
	 * Adds one indicator dot 10dp square with 5dp margins on each side; at density 3.0 that is a
	 * 30 px square with 15 px margins.
	 */
	private void addPointView(LinearLayout pointContainer, float density) {
		ImageView iv = new ImageView(getActivity());
		iv.setEnabled(false);
		iv.setImageResource(R.drawable.imagecircle);
		iv.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (density * 10), (int) (density * 10));
		params.leftMargin = (int) (5 * density);
		params.rightMargin = (int) (5 * density);
		pointContainer.addView(iv, params);
	}

	private void bindHeader(HotGroupHeadInfo headInfo) {
		FindArticleInfo sampleInfo = new FindArticleInfo();
		sampleInfo.content = "示例购物平台未用户提供";
		// The fixed sample article is appended before the check, so the emptiness check below
		// always passes and the ticker always starts.
		headInfo.articles.add(sampleInfo);
		if (!headInfo.articles.isEmpty()) {
			articleTextLayout.setArticles(headInfo.articles);
			articleTextLayout.startAutoScroll();
		}
		Group<BannerInfo> list = headInfo.banners;
		// The loaded banners are discarded, so the banner area always stays hidden.
		list = null;
		if (list == null || list.isEmpty()) {
			bannerPager.setVisibility(View.GONE);
			setBannerVisible(false);
			pointContainer.removeAllViews();
		} else {
			setBannerVisible(true);
			bannerPager.setVisibility(View.VISIBLE);
			pointContainer.removeAllViews();
			bannerViews.clear();

			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (list.size() == 1) {
				iv.setTag(list.get(0));
				bannerViews.add(iv);
				addPointView(pointContainer, getResources().getDisplayMetrics().density);
			} else {
				iv.setTag(list.get(list.size() - 1));
				bannerViews.add(iv);

				for (BannerInfo bannerInfo : list) {
					ImageView iv2 = new ImageView(getActivity());
					iv2.setTag(bannerInfo);
					addPointView(pointContainer, getResources().getDisplayMetrics().density);
					bannerViews.add(iv2);
				}

				ImageView iv3 = new ImageView(getActivity());
				iv3.setTag(list.get(0));
				bannerViews.add(iv3);
			}

			for (View imageView : bannerViews) {
				((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Every page, copies included, opens the URL of the banner stored in its tag in
				// WebActivity.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("WebActivity_url", ((BannerInfo) v.getTag()).url);
						startActivity(intent);
					}
				});
			}

			bannerAdapter = new CircleViewPagerAdapter(bannerViews, bannerPager, pointContainer, true);
			bannerPager.setAdapter(bannerAdapter);
			// A single banner starts on page 0; otherwise page 1, the first real banner, is shown,
			// so the copy at page 0 stays off screen.
			if (list.size() == 1) {
				bannerPager.setCurrentItem(0, false);
			} else {
				bannerPager.setCurrentItem(1, false);
			}
		}
	}

	private void setBannerVisible(boolean isVisible) {
		if (isVisible) {
			// The visible height is 0.392 of the screen width; on a screen 1080 px wide that is
			// 423 px, while height 0 collapses the pager inside the header.
			bannerPager.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.392);
		} else {
			bannerPager.getLayoutParams().height = 0;
		}
		bannerPager.requestLayout();
	}

	private class BannerCallback extends StatusResponseHandler<BannerInfo> {
		public BannerCallback(Context context, Type type) {
			super(context, type);
		}

		@Override
		protected ResponseObject parseResult(String result) {
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// Only a Group result binds the header, and brands are requested only after that, so
			// the goods list is reached only through a successful banner load.
			if (response != null && response instanceof Group<?>) {
				HotGroupHeadInfo headerInfo = new HotGroupHeadInfo();
				headerInfo.banners = (Group<BannerInfo>) response;
				bindHeader(headerInfo);
				loadBrands();
			}
			// On error the loading dialog is dismissed and the fail-net view is shown, and no
			// brand request follows.
			if (error != null) {
				loadingDialog.dismiss();
				contentView.setVisibility(View.GONE);
				showFailNet();
			}
		}
	}

	private class BrandListCallback extends StatusResponseHandler<BrandTypeInfo> {
		public BrandListCallback(Context context, Type type) {
			super(context, type);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// The refresh and the dialog are finished before the result is checked, so they end on
			// success and error alike.
			refreshListView.onRefreshComplete();
			loadingDialog.dismiss();
			if (response != null && response instanceof Group<?>) {
				Group<BrandTypeInfo> result = (Group<BrandTypeInfo>) response;
				// The tabs are rebuilt on each result; each button's tag carries its brand's
				// type_id, which the group listener reads to load goods.
				brandTabGroup.removeAllViews();
				for (int i = 0; i < result.size(); i++) {
					BrandTypeInfo info = result.get(i);
					RadioButton btn = (RadioButton) View.inflate(getActivity(), R.layout.sale_goods_radiobutton, null);
					btn.setTag(info.type_id);
					btn.setText(info.name);
					brandTabGroup.addView(btn);
				}
				// Checking the first tab fires the group's check-change listener, which requests
				// page 1 for that brand; an empty brand list leaves the goods list as it was.
				if (brandTabGroup.getChildCount() > 0) {
					((RadioButton) brandTabGroup.getChildAt(0)).setChecked(true);
				}
			}
			if (error != null) {
				contentView.setVisibility(View.GONE);
				refreshListView.onRefreshComplete();
				showFailNet();
			}
		}
	}

	/**
	 * Any pending goods request is cancelled first; the request sends the fields brandTypeId,
	 * goodsType and pageIndex as strings, e.g. "0", "3" and "1" on the first load.
	 */
	private void loadGoods(String brandId) {
		if (goodsTask != null) {
			goodsTask.cancel();
		}
		Type type = new TypeToken<Group<GoodsInfo>>() {
		}.getType();
		goodsTask = appState.getGoodsByBrandType(new GoodsListCallback(getActivity(), type), brandTypeId, goodsType + "", pageIndex + "", "", "");
		appState.addToQueue(goodsTask);
	}

	private class GoodsListCallback extends StatusResponseHandler<GoodsInfo> {
		public GoodsListCallback(Context context, Type type) {
			super(context, type);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// The loading overlay and the no-data view are hidden on every result; the no-data
			// view is shown again below only when page 1 is empty.
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
			loadingDialog.dismiss();
			if (response != null && response instanceof Group<?>) {
				Group<GoodsInfo> result = (Group<GoodsInfo>) response;
				// Page 1 replaces the list contents, and later pages append to them.
				if (pageIndex == 1) {
					goodsList.clear();
				}
				// A non-empty page moves on to the next page number, and an empty one marks the
				// end; pages 1 and 2 filled and page 3 empty leave pageIndex at 3 with no more
				// data.
				if (!result.isEmpty()) {
					pageIndex++;
				} else {
					refreshListView.setNoMoreData(true);
					if (pageIndex == 1) {
						refreshListView.hideLoadMore();
						loadingView.setVisibility(View.VISIBLE);
					}
				}
				goodsList.addAll(result);
				goodsAdapter.notifyDataSetChanged();
			}
			if (error != null) {
				showFailNet();
			}
		}
	}

	private void initViews(View rootView) {
		rootView.findViewById(R.id.ib_back).setVisibility(View.GONE);
		TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);

		// 下拉刷新
		refreshListView = (YPullToRefreshListView) rootView.findViewById(R.id.ptr_lv);
		listView = refreshListView.getRefreshableView();
		// contentView is the loading overlay and loadingView the no-data view; both are inherited
		// fields that the callbacks toggle.
		contentView = rootView.findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
		failNetView = rootView.findViewById(R.id.fl_failNet);
		loadingView = rootView.findViewById(R.id.no_data);
		initHeaderViews(rootView);
		listView.setVerticalScrollBarEnabled(false);
		// Load-more fetches the page held in pageIndex; pull-down resets it to 1 and reloads from
		// the banners.
		refreshListView.setListener(new YPullToRefreshListView.OnRefreshListener() {

			@Override
			public void onLoadMore() {// 加载更多
				loadGoods(brandTypeId);
			}

			@Override
			public void onRefresh() {// 下拉刷新
				pageIndex = 1;
				loadData();
			}
		});

		// Only pull-from-start is enabled; further pages come from the automatic load-more at the
		// bottom.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setAutoLoadmore(true);

		goodsAdapter = new GoodsAdapter(goodsList, getActivity());

		// The header is added before setAdapter, which older platform versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(goodsAdapter);

		// 切换 尚家 个人切换
		RadioGroup rg_tab = (RadioGroup) rootView.findViewById(R.id.rg_tab);
		// Switching this tab resets paging, scrolls the brand tabs back to the start and reloads
		// brands, whose callback checks the first brand again and so reloads goods.
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_shangjia) {
					goodsType = 3;
				} else {
					goodsType = 0;
				}
				pageIndex = 1;
				loadingDialog.show();
				brandTabScroll.scrollTo(0, 0);
				loadBrands();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the header row, so it is resolved through the parent rather
				// than by indexing goodsList.
				GoodsInfo info = (GoodsInfo) parent.getItemAtPosition(position);
				// The list header has no goods item behind it.
				if (info == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
				intent.putExtra("id", info.ydsp_id + "");
				startActivity(intent);
			}
		});

		rootView.findViewById(R.id.ib_more).setOnClickListener(this);
	}

	private void initHeaderViews(View rootView) {
		headerView = View.inflate(getActivity(), R.layout.header_banner, null);
		bannerPager = (AutoHeightViewPager) headerView.findViewById(R.id.vp);
		articleTextLayout = (AutoVerticalTextLayout) headerView.findViewById(R.id.autoVerticalTextLayout);
		articleTextLayout.setOnItemClick(new AutoVerticalTextLayout.OnItemClickListener() {
			@Override
			public void click(View v, FindArticleInfo info) {
				if (info != null) {
					Intent intent = null;
					if (TextUtils.isEmpty(info.url)) {
						intent = new Intent(getActivity(), ArticleActivity.class);
						intent.putExtra("article_id", info.id);
					} else {
						intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("WebActivity_url", info.url);
					}
					startActivity(intent);
				}
			}
		});

		headerView.findViewById(R.id.ll_share).setVisibility(View.GONE);
		pointContainer = (LinearLayout) headerView.findViewById(R.id.ll_point);

		// This first adapter starts with an empty view list and is the one registered as the
		// pager's page-change listener.
		bannerAdapter = new CircleViewPagerAdapter(bannerViews, bannerPager, pointContainer, true);
		bannerPager.addOnPageChangeListener(bannerAdapter);
		bannerPager.setAdapter(bannerAdapter);
		receiveLayout = (RelativeLayout) headerView.findViewById(R.id.fl_receive);
		shareLayout = (FrameLayout) headerView.findViewById(R.id.fl_share);
		receiveLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		receiveCountView = (TextView) headerView.findViewById(R.id.tv_renum);

		headerView.findViewById(R.id.hsv_tab).setVisibility(View.VISIBLE);
		brandTabScroll = (HorizontalScrollView) headerView.findViewById(R.id.hsv_tab);
		brandTabGroup = (RadioGroup) headerView.findViewById(R.id.ll_tab);
		brandTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The dialog is shown for every check change, but only a button with a tag, as
				// every button built by the brand callback has, starts a goods load.
				loadingDialog.show();
				View radioButton = group.findViewById(checkedId);
				if (radioButton.getTag() != null) {
					pageIndex = 1;
					brandTypeId = (String) radioButton.getTag();
					loadGoods(brandTypeId);
				}
			}
		});
	}

	/**
	 * Only the scroll, the page reset and the banner request happen here; the brand and goods
	 * loads follow from the banner callback.
	 */
	@Override
	protected void loadData() {
		brandTabScroll.scrollTo(0, 0);
		pageIndex = 1;
		reloadBanners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once here and reused for every banner request made by reloadBanners.
		bannerCallback = new BannerCallback(getActivity(), new TypeToken<Group<BannerInfo>>() {
		}.getType());
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		initViews(rootView);

		adjustTitleHeight(rootView.findViewById(R.id.ll_title));
		contentView.setVisibility(View.VISIBLE);
		// The dialog is created before loadData runs, since every callback in the request chain
		// dismisses it.
		loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
		loadData();
	}
}
