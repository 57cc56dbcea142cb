/*
 * Shows a home screen of group-buy listings for a chosen city: a header with a looping banner
 * pager and a scrolling article ticker sits above a list of sections whose rows are either a
 * single group with a countdown or a horizontal strip of goods. onCreate restores the saved area
 * and builds the ApiClient callbacks, then onViewCreated wires the views and queues the group-list
 * request (only when an area is saved) and the header request. Each callback's onResult fills the
 * shared groups list or the header views, and pull-down refresh repeats both requests. Tapping the
 * city label swaps in a grid of areas; picking one saves it to the activity's preferences, reloads
 * the list and restores the home title. Clicks on banners, articles, rows and goods open web,
 * article or group screens with a custom enter animation.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshGridView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.ApiClient;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.activity.ArticleActivity;
import com.telvitec.jinuary.usershop.v1.activity.ShopGroupActivity;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;
import com.telvitec.jinuary.usershop.v1.adapter.CircleViewPagerAdapter;
import com.telvitec.jinuary.usershop.v1.network.CountdownHelper;
import com.telvitec.jinuary.usershop.v1.parser.GroupAreaParser;
import com.telvitec.jinuary.usershop.v1.parser.GroupListParser;
import com.telvitec.jinuary.usershop.v1.parser.HotGroupHeadParser;
import com.telvitec.jinuary.usershop.v1.type.BannerInfo;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupAreaInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupListInfo;
import com.telvitec.jinuary.usershop.v1.type.HotGroupHeadInfo;
import com.telvitec.jinuary.usershop.v1.view.AutoHeightViewPager;
import com.telvitec.jinuary.usershop.v1.view.AutoVerticalTextLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HotGroupFragment extends BaseFragment implements
		OnChildClickListener,OnClickListener,OnRefreshListener2<ExpandableListView> {
	/**
	 * Sections of the list: each inner Group is one section whose getType() is the section title
	 * and whose items are its rows; the same instance is shared with GroupListAdapter and is
	 * refilled in place by GroupListCallback.
	 */
	private Group<Group<GroupListInfo>> groups;
	private ExpandableListView expandableListView;
	private TextView titleView;
	private LinearLayout pointLayout;
	/**
	 * loadingView4 covers the list until the first group response arrives; failNetView5 is the
	 * retry screen shown only when a request fails and there is no data to show.
	 */
	private View headerView, loadingView4, failNetView5;
	private AutoVerticalTextLayout articleLayout;
	private PullToRefreshExpandableListView groupListView;
	private GroupListAdapter groupAdapter;
	private ViewPager bannerPager;
	private List<View> bannerViews;
	private CircleViewPagerAdapter bannerAdapter;
	/**
	 * Handles of the latest group-list and header requests, kept so a new load can cancel the one
	 * still pending.
	 */
	private RequestHandle<?> groupCall,headCall;
	private GroupListCallback groupListCallback;
	private HeadInfoCallback headInfoCallback;

	/* areaView */
	private AreaAdapter areaAdapter;
	private TextView cityView, backView;
	private PullToRefreshGridView areaGridView;
	private List<GroupAreaInfo> areas;
	/**
	 * The "1" default is replaced in onCreate by the saved id, which is an empty string until an
	 * area has been picked, and an empty id is what makes initView open the area picker.
	 */
	private String areaId = "1", areaName;
	private Dialog loadingDialog;
	private ApiClient requestService;
	private AreaListCallback areaListCallback;
	private RequestHandle<?> areaCall;

	/**
	 * Stops the current banner auto-scroll, cancels any pending header request and queues a fresh
	 * one; the response is bound by HeadInfoCallback.
	 */
	private void loadHead() {
		if (bannerAdapter != null) {
			bannerAdapter.stopAutoScroll();
		}
		if(headCall != null) headCall.cancel();
		headCall =  requestService.getBanner(headInfoCallback);
		requestService.addToQueue(headCall);
	}

	/**
	 * Adds one page-indicator dot sized in density-scaled pixels; for example density 3.0 gives a
	 * 30x30 px dot with 15 px margins on each side.
	 */
	private void addPointView(LinearLayout layout, float density) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setEnabled(false);
		imageView.setImageResource(R.drawable.imagecircle);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (10 * density), (int) (10 * density));
		params.leftMargin = (int) (5 * density);
		params.rightMargin = (int) (5 * density);
		layout.addView(imageView, params);
	}

	/**
	 * Fills the header from a response: the article ticker is started only when there are
	 * articles, and the banner pager is rebuilt from scratch or collapsed to zero height when
	 * there are no banners.
	 */
	private void bindHeadInfo(HotGroupHeadInfo headInfo) {
		// set article
		if (!headInfo.articles.isEmpty()) {
			articleLayout.setArticles(headInfo.articles);
			articleLayout.startAutoScroll();
		}
		// set banner
		Group<BannerInfo> banners = headInfo.banners;
		if (banners != null && !banners.isEmpty()) {
			setBannerHeight(true);
			bannerPager.setVisibility(View.VISIBLE);
			pointLayout.removeAllViews();
			bannerViews.clear();
			ImageView bigImgView = new ImageView(getActivity());// 大图跳转
			bigImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A single banner gets one page and one dot with no wrap-around copies, so the pager
			// starts at item 0.
			if (banners.size() == 1) {
				bigImgView.setTag(banners.get(0));
				bannerViews.add(bigImgView);
				float screenDensity = getResources().getDisplayMetrics().density;
				addPointView(pointLayout, screenDensity);

			} else {
				// For n banners the page list becomes [last, b0 ... b(n-1), first], n+2 pages with
				// only n dots; e.g. banners A,B,C give pages C,A,B,C,A, and the extra end copies
				// let CircleViewPagerAdapter loop from either end.
				bigImgView.setTag(banners.get(banners.size() - 1));
				bannerViews.add(bigImgView);
				for (BannerInfo bannerInfo : banners) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setTag(bannerInfo);
					addPointView(pointLayout,
							getResources().getDisplayMetrics().density);
					bannerViews.add(imageView);
				}
				ImageView bigImgView2 = new ImageView(getActivity());// 大图跳转
				bigImgView2.setTag(banners.get(0));
				bannerViews.add(bigImgView2);
			}

			// Every page, copies included, opens the BannerInfo stored in its tag, so a copy opens
			// the same URL as the banner it mirrors.
			for (View view : bannerViews) {
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								WebActivity.class);
						BannerInfo bannerInfo = (BannerInfo) v.getTag();
						intent.putExtra("WebActivity_url", bannerInfo.url);
						startActivity(intent);
					}
				});
			}
			// A fresh adapter is built for the new page list; the previous one was stopped in
			// loadHead.
			bannerAdapter = new CircleViewPagerAdapter(bannerViews, bannerPager, pointLayout,true);
			bannerPager.setAdapter(bannerAdapter);
			// With several banners item 1 is the first real banner because item 0 is the copy of
			// the last one.
			if (banners.size()==1) {
				bannerPager.setCurrentItem(0, false);
			} else {
				bannerPager.setCurrentItem(1, false);
			}
		} else {
			bannerPager.setVisibility(View.GONE);
			setBannerHeight(false);
			pointLayout.removeAllViews();
		}
	}

	/**
	 * Sizes the pager in proportion to screen width, or to zero height when there is no banner so
	 * the header takes no space; a 1080 px wide screen gives (int) 456.3 = 456 px.
	 */
	private void setBannerHeight(boolean hasBanner) {
		if (hasBanner) {
			bannerPager.getLayoutParams().height = (int) (0.42249240121580545 * ScreenUtils.getScreenWidth(getActivity()));
		} else {
			bannerPager.getLayoutParams().height = 0;
		}
		bannerPager.requestLayout();
	}

	private class HeadInfoCallback extends ResponseParser{
		public HeadInfoCallback(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser,
				Context context) {
			super(parser, context);
		}

		/**
		 * Binds the header only when the parsed result is a HotGroupHeadInfo; any other result or
		 * an error leaves the header as it is.
		 */
		@Override
		protected void onResult(ResponseObject result, ErrorInfo errorInfo) {
			if (result != null && result instanceof HotGroupHeadInfo) {
				HotGroupHeadInfo headInfo = (HotGroupHeadInfo) result;
				bindHeadInfo(headInfo);
			}
		}
	}


	/**
	 * Returns from the area picker to the normal title bar by showing the city label, hiding the
	 * back button and hiding the area grid.
	 */
	private void showHomeTitle() {// 显示首页title
		cityView.setVisibility(View.VISIBLE);
		titleView.setText("示例商城");
		backView.setVisibility(View.GONE);
		areaGridView.setVisibility(View.GONE);
	}

	/**
	 * Needs onCreate to have run first, because it reads areaId and areaName and passes
	 * bannerViews, groups and the callbacks' client into the adapters it creates.
	 */
	private void initView(View v) {
		cityView = (TextView) v.findViewById(R.id.tv_city);
		cityView.setOnClickListener(this);
		titleView = (TextView) v.findViewById(R.id.tv_title);
		titleView.setText("示例商城");
		initAreaView(v);
		// With no saved area the picker opens without a back button, so the user has to choose a
		// city before the list can load.
		if (TextUtils.isEmpty(areaId)) {
			showAreaList(false);
		}
		if(!TextUtils.isEmpty(areaName)){
			cityView.setText(areaName);
		}

		groupListView = (PullToRefreshExpandableListView) v
				.findViewById(R.id.refreshExpandableListView);
		loadingView4 = v.findViewById(R.id.fl_loading);
		loadingView4.setVisibility(View.VISIBLE);
		failNetView5 = v.findViewById(R.id.fl_failNet);

		// The banner pager and the article ticker live in a header view added to the expandable
		// list, so they scroll together with the sections.
		headerView = View.inflate(getActivity(), R.layout.header_banner, null);
		bannerPager = (AutoHeightViewPager) headerView.findViewById(R.id.vp);
		articleLayout = (AutoVerticalTextLayout) headerView
				.findViewById(R.id.autoVerticalTextLayout);
		articleLayout.setOnItemClick(new AutoVerticalTextLayout.OnItemClickListener() {
			@Override
			public void click(View view, FindArticleInfo article) {
				if (article != null) {
					Intent intent;
					// An article without a URL opens the native article screen by id; one with a
					// URL opens it in the web screen.
					if (TextUtils.isEmpty(article.url)) {
						intent = new Intent(getActivity(),
								ArticleActivity.class);
						intent.putExtra("article_id", article.id);
					} else {
						intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("WebActivity_url", article.url);
					}
					startActivity(intent);
				}
			}
		});
		pointLayout = (LinearLayout) headerView.findViewById(R.id.ll_point);
		// This first adapter runs over the still-empty bannerViews list and is the one registered
		// as page-change listener; bindHeadInfo later replaces the pager's adapter.
		bannerAdapter = new CircleViewPagerAdapter(bannerViews, bannerPager, pointLayout, true);
		bannerPager.addOnPageChangeListener(bannerAdapter);
		bannerPager.setAdapter(bannerAdapter);

		expandableListView = groupListView.getRefreshableView();
		expandableListView.setVerticalScrollBarEnabled(false);
		groupListView.setOnRefreshListener(this);
		// Only pull-down refresh is enabled, so onPullUpToRefresh is left empty.
		groupListView.setMode(Mode.PULL_FROM_START);
		groupAdapter = new GroupListAdapter(groups, getActivity());
		expandableListView.addHeaderView(headerView);
		expandableListView.setAdapter(groupAdapter);
		// Consuming every group click stops taps on a section header from collapsing it, so
		// sections stay expanded as the adapter expands them.
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;// 禁用父类默认效果
			}
		});
		expandableListView.setOnChildClickListener(this);
		expandableListView.setGroupIndicator(null);
	}

	/**
	 * Sets up the area picker only while areaGridView is still null; it looks views up through
	 * getView(), which by this point refers to the fragment's root view.
	 */
	private void initAreaView(View v) {
		if (areaGridView == null) {
			areaGridView = (PullToRefreshGridView) getView().findViewById(
					R.id.refreshGridView);
			areaGridView.setVisibility(View.GONE);
			areaGridView.setMode(Mode.PULL_FROM_START);
			areaGridView
					.setOnRefreshListener(new OnRefreshListener2<GridView>() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
							loadAreas(false);
						}
						@Override
						public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
						}
					});
			backView = (TextView) getView().findViewById(R.id.ib_back);
			backView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showHomeTitle();
				}
			});
			GridView gridView = areaGridView.getRefreshableView();
			// Moving the selection clears the flag on the previously selected item (found through
			// selectedIndex, -1 meaning none), sets it on the tapped one, then stores and persists
			// the new area.
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					GroupAreaInfo info = (GroupAreaInfo) parent
							.getItemAtPosition(position);
					int lastIndex = areaAdapter.selectedIndex;
					if (lastIndex != -1) {
						areas.get(lastIndex).selected = false;
					}
					info.selected = true;
					areaAdapter.selectedIndex = position;
					areaAdapter.notifyDataSetChanged();
					areaId = info.id;
					areaName = info.name;
					// The area's farm value is also handed to FindFragment through its static url
					// field, matching what readSavedArea restores at startup.
					FindFragment.url = info.farm;
					cityView.setText(info.name);
					saveAreaInfo(info);

					// Only the group list is reloaded for the new area; the header is not
					// requested again.
					loadingView4.setVisibility(View.VISIBLE);
					loadData();
					showHomeTitle();
				}
			});
			areas = new ArrayList<GroupAreaInfo>();
			areaAdapter = new AreaAdapter(areas, getActivity());
			gridView.setAdapter(areaAdapter);
		}
	}

	/**
	 * Shows the area grid in place of the list title; canBack is true when opened from the city
	 * label and false on first run with no saved area.
	 */
	private void showAreaList(boolean canBack) {
		titleView.setText("选择城市");
		if (canBack) {
			backView.setVisibility(View.VISIBLE);
		} else {
			backView.setVisibility(View.GONE);
		}
		cityView.setVisibility(View.GONE);
		areaGridView.setVisibility(View.VISIBLE);
		// Areas are fetched with the blocking dialog only the first time, and a cached list is
		// just redrawn.
		if (areas.isEmpty()) {
			loadAreas(true);
		} else {
			areaAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The dialog is shown only when asked for; pull-to-refresh on the grid passes false and relies
	 * on its own indicator, and AreaListCallback dismisses the dialog in both cases.
	 */
	private void loadAreas(boolean showDialog) {
		if (showDialog) {
			loadingDialog.show();
		}
		if(areaCall != null) areaCall.cancel();
		areaCall = requestService.getGroupArea(areaListCallback);
		requestService.addToQueue(areaCall);
	}

	/**
	 * Returns {id, name} from the activity's private preferences, each an empty string when
	 * nothing was saved, and as a side effect restores FindFragment.url from the saved farm value.
	 */
	public String [] readSavedArea() {
		SharedPreferences pre = getActivity().getPreferences(Activity.MODE_PRIVATE);
		String id = pre.getString("areaId", "");
		String name = pre.getString("areaName", "");
		FindFragment.url = pre.getString("farm","");
		return new String[]{id,name};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_hot_group, container,
				false);
		return root;
	}

	/**
	 * Cancels a pending group-list request and asks for the list of the current areaId, so after a
	 * city change only the newest request is still pending.
	 */
	@Override
	protected void loadData() {
		if(groupCall != null) groupCall.cancel();
		groupCall = requestService.getGroupList(groupListCallback, areaId);
		requestService.addToQueue(groupCall);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Every screen opened from this fragment, including those from the inner listeners, goes
	 * through this override and gets the custom enter animation with no exit animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
	}

	/**
	 * Creates the shared lists, the request client and the callbacks before any view exists, and
	 * replaces the default areaId with the saved one, which is empty on first run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groups = new Group<Group<GroupListInfo>>();
		bannerViews = new ArrayList<>();
		requestService = ((BaseApplication)getActivity().getApplication()).appState;
		groupListCallback = new GroupListCallback(new GroupListParser(), getActivity());
		headInfoCallback = new HeadInfoCallback(new HotGroupHeadParser(), getActivity());
		String [] info = readSavedArea();
		areaId = info[0];
		areaName = info[1];
		areaListCallback = new AreaListCallback(new GroupAreaParser(), getActivity());
		loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
	}
	

	/**
	 * The group list is requested only when an area is known; otherwise the picker opened by
	 * initView triggers the load once a city is chosen, while the header is requested in both
	 * cases.
	 */
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		initView(v);
		adjustTitleHeight(v.findViewById(R.id.ll_title));
		if(!TextUtils.isEmpty(areaId)) loadData();
		loadHead();
	}

	/**
	 * Pull-down refresh reloads both the section list and the banner/article header.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		loadData();
		loadHead();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
	}

	/**
	 * Overridden with an empty body, so the base class's handling of visibility hints does not run
	 * for this fragment.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

	}

	/**
	 * Looks the row up directly in the shared groups list by position and opens its group page
	 * with its id and title; returning true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		GroupListInfo listInfo = groups.get(groupPosition).get(childPosition);
		Intent intent = new Intent(getActivity(), ShopGroupActivity.class);
		intent.putExtra(ShopGroupActivity.SHOP_INFO_EXTRA, listInfo.tg_id);
		intent.putExtra(ShopGroupActivity.SHOP_TITLE_EXTRA, listInfo.title);
		startActivity(intent);
		return true;
	}

	/**
	 * Adapter for the section list; it reads the same groups instance the fragment refills, and
	 * every refresh replaces it through resetAdapter.
	 */
	private class GroupListAdapter extends BaseExpandableListAdapter {
		private Group<Group<GroupListInfo>> groups;
		private Context context;
		private int padding, padding8, goodsWidth;

		public GroupListAdapter(Group<Group<GroupListInfo>> groups,
				Context context) {
			this.groups = groups;
			this.context = context;
			padding8 = context.getResources().getDimensionPixelOffset(
					R.dimen.pad_10);
			padding = context.getResources().getDimensionPixelOffset(
					R.dimen.pad_15);
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			// Each goods tile is two fifths of the screen width, with integer division first: 1080
			// px gives 1080 / 5 * 2 = 432 px, and 1081 px also gives 432.
			goodsWidth = screenWidth / 5 * 2;
		}

		/**
		 * Picks one of four tag backgrounds from a random 0..7: remainders 1, 2 and 3 map to blue,
		 * green and red, and 0 maps to royal, each with two of the eight values, so the colour can
		 * change each time a header is rebound.
		 */
		private int randomSelectTagBackground() {
			int rand = (int) (Math.random() * 8);
			int drawableId;
			if (rand % 4 == 1) {
				drawableId = R.drawable.hotgroup_tag_bg_blue;
			} else if (rand % 4 == 2) {
				drawableId = R.drawable.hotgroup_tag_bg_green;
			} else if (rand % 4 == 3) {
				drawableId = R.drawable.hotgroup_tag_bg_red;
			} else {
				drawableId = R.drawable.hotgroup_tag_bg_royal;
			}
			return drawableId;
		}

		/**
		 * Rebuilds a horizontal strip with one tile per goods item plus a trailing "see more" tile
		 * showing goodsNum; every tile opens the group page, and each tile after the first gets a
		 * left margin.
		 */
		private void fillGoods(LinearLayout goodsAreaLayout,
				GroupListInfo listInfo) {
			goodsAreaLayout.removeAllViews();
			List<GroupGoodsInfo> goods = listInfo.goods;
			int goodsNum = listInfo.goodsNum;
			int len = goods.size();
			for (int i = 0; i < len; i++) {
				GroupGoodsInfo goodsInfo = goods.get(i);
				View goodsView = View.inflate(context,
						R.layout.hot_group_zzt_goods, null);
				final RoundedImageView imageView = (RoundedImageView) goodsView
						.findViewById(R.id.roundImageView);
				ImageOptions.imageLoader.displayImage(goodsInfo.b_pic,
						imageView, ImageOptions.exactOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Only the right half of the loaded image is shown: a 400 px wide
								// bitmap is cut from x = 200 with width 200.
								if (loadedImage != null) {
									Bitmap b = Bitmap.createBitmap(loadedImage,
											loadedImage.getWidth() / 2, 0,
											loadedImage.getWidth() / 2,
											loadedImage.getHeight());
									imageView.setImageBitmap(b);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				TextView nameView = (TextView) goodsView
						.findViewById(R.id.tv_title);
				nameView.setText(goodsInfo.title);

				goodsView.setOnClickListener(new GroupClickListener(
						listInfo.tg_id, listInfo.title));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						goodsWidth, LayoutParams.MATCH_PARENT);
				if (i != 0) {
					params.leftMargin = padding8;
				}
				goodsAreaLayout.addView(goodsView, params);
			}

			TextView moreView = new TextView(context);
			moreView.setBackgroundResource(R.drawable.shape_f6_corner);
			moreView.setTextColor(context.getResources().getColor(
					R.color.text_aaaaaa));
			moreView.setTextSize(0, getResources().getDimension(
					R.dimen.textdp_size_large));
			moreView.setGravity(Gravity.CENTER);
			moreView.setText("查看更多" + "\n" + goodsNum + "个>>");
			LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
					goodsWidth, LayoutParams.MATCH_PARENT);
			moreParams.leftMargin = padding8;
			moreView.setOnClickListener(new GroupClickListener(listInfo.tg_id,
					listInfo.title));
			goodsAreaLayout.addView(moreView, moreParams);
		}

		/** 吧商品的视图添加到item中并绑定数据，返回是否添加成功 */
		private boolean bindGoodsRow(GroupListInfo groupListInfo,GroupChildHolder holder){
			// The item layout owns its first three children, and anything past index 3 is a goods
			// row left by an earlier bind of this recycled view; with 5 children, 2 views from
			// index 3 are removed.
			if(holder.goodsContainer.getChildCount() > 3){
				holder.goodsContainer.removeViews(3, holder.goodsContainer.getChildCount() - 3);
			}

			boolean hasGoods = groupListInfo.goods != null && !groupListInfo.goods.isEmpty();
			// The item layout's own children are hidden while a goods row is shown.
			for (int i = 0; i < Math.min(3, holder.goodsContainer.getChildCount()); i++) {
				holder.goodsContainer.getChildAt(i).setVisibility(hasGoods ? View.GONE : View.VISIBLE);
			}
			if(hasGoods){
				// A goods row replaces the countdown row, so the Runnable kept in the time view's
				// tag is removed before the row is added.
				holder.timeView.removeCallbacks((Runnable)holder.timeView.getTag());
				View view = View.inflate(context, R.layout.hot_group_zzt, null);
				fillGoods((LinearLayout) view.findViewById(R.id.ll_goods), groupListInfo);
				((TextView)view.findViewById(R.id.tv_info)).setText(groupListInfo.info);
				holder.goodsContainer.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				holder.goodsContainer.setPadding(0,0, 0, 0);
				return true;
			}else{
				return false;
			}
		}

		/**
		 * Both parameters are ignored: a new adapter is built over the fragment's groups, stored
		 * in groupAdapter and set on the list, and all sections are then expanded.
		 */
		public void resetAdapter(Group<Group<GroupListInfo>> groups,
				Context context) {
			groupAdapter = new GroupListAdapter(HotGroupFragment.this.groups,
					context);
			expandableListView.setAdapter(groupAdapter);
			// The count comes from this adapter, which shares the same groups list as the new one,
			// so it matches the new adapter's sections.
			int len = getGroupCount();
			for (int i = 0; i < len; i++) {
				expandableListView.expandGroup(i);
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * convertView is the item layout root and doubles as the container that goods rows are
		 * appended to, so a recycled view may still carry a goods row that bindGoodsRow clears.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			GroupChildHolder holder;
			if (convertView == null) {
				holder = new GroupChildHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_hot_group, parent, false);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tailorView = (TextView) convertView
						.findViewById(R.id.tv_tailor);
				holder.imageView = (RoundedImageView) convertView
						.findViewById(R.id.roundImageView);
				holder.goodsContainer = (ViewGroup) convertView;
				convertView.setTag(holder);
			} else {
				holder = (GroupChildHolder) convertView.getTag();
			}
			GroupListInfo listInfo = groups.get(groupPosition).get(
					childPosition);
			// When the row has no goods it is bound as a single group: any old countdown is
			// removed from the time view's handler before a new one is started for end_time.
			if(!bindGoodsRow(listInfo,holder)){
				if(holder.timeView.getHandler() != null){
					holder.timeView.getHandler().removeCallbacks((Runnable)holder.timeView.getTag());
				}
				CountdownHelper.startCountdown(holder.timeView, listInfo.end_time);
				holder.titleView.setText(listInfo.title);
				holder.addressView.setText(listInfo.origin);
				ImageLoaderUtil.loadImage(null, listInfo.b_pic, holder.imageView);
				holder.imageView.setEnabled(false);
				// An isTailorGroup value of "0" hides the badge; any other value shows the group's
				// headcount, e.g. 5 shows "5人" and "成团" on two lines.
				if (listInfo.isTailorGroup.equals("0")) {
					holder.tailorView.setVisibility(View.GONE);
				} else {
					holder.tailorView.setVisibility(View.VISIBLE);
					holder.tailorView.setText(listInfo.tailorGroupNum + "人\n成团");
				}
				// Only the last row of a section gets bottom padding: in a section of 3 rows,
				// childPosition 2 gives 3 == size, while rows 0 and 1 get none.
				if(childPosition + 1 == groups.get(groupPosition).size()){
					holder.goodsContainer.setPadding(padding, padding8, padding, padding8);
				}else{
					holder.goodsContainer.setPadding(padding, padding8, padding, 0);
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * A section header shows the section's type as its name and takes its tag text from the
		 * section's first row.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grouper_hotgroup, parent, false);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tagView = (TextView) convertView
						.findViewById(R.id.tv_tag);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			String name = groups.get(groupPosition).getType();
			holder.nameView.setText(name);
			if (!groups.get(groupPosition).isEmpty()) {
				String tag = groups.get(groupPosition).get(0).tag;
				if (!TextUtils.isEmpty(tag)) {
					holder.tagView.setVisibility(View.VISIBLE);
					holder.tagView.setText(tag);
					holder.tagView.setBackgroundResource(randomSelectTagBackground());
				} else {
					holder.tagView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// 保持所有分组展开
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			int len = getGroupCount();
			for (int i = 0; i < len; i++) {
				expandableListView.expandGroup(i);
			}
		}

		private class GroupHolder {
			TextView nameView;
			TextView tagView;
		}

		private class GroupChildHolder {
			ViewGroup goodsContainer;
			TextView titleView;
			TextView addressView;
			TextView timeView;
			TextView tailorView;
			RoundedImageView imageView;
		}

		/**
		 * Holds the group id and title captured when the tile was bound and opens that group's
		 * page on click.
		 */
		private class GroupClickListener implements OnClickListener {
			String tgId, title;

			public GroupClickListener(String tgId, String title) {
				this.tgId = tgId;
				this.title = title;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ShopGroupActivity.class);
				intent.putExtra(ShopGroupActivity.SHOP_INFO_EXTRA, tgId);
				intent.putExtra(ShopGroupActivity.SHOP_TITLE_EXTRA, title);
				startActivity(intent);
			}
		}
	}

	private class AreaListCallback extends ResponseParser{

		public AreaListCallback(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser,
				Context context) {
			super(parser, context);
		}

		/**
		 * The dialog and refresh indicator are closed before the result is checked, so they also
		 * end on errors or when the result is not a Group.
		 */
		@Override
		protected void onResult(ResponseObject result,ErrorInfo errorInfo) {
			super.onResult(result, errorInfo);
			loadingDialog.dismiss();
			areaGridView.onRefreshComplete();
			if (result != null ) {
				if(!(result instanceof Group)){
					return;
				}
				Group<GroupAreaInfo> areaInfos = (Group<GroupAreaInfo>) result;
				areas.clear();
				areas.addAll(areaInfos);
				// The loop leaves selectedIndex at the saved area's position, or at -1 when it is
				// not in the list; for areas A, B, C with B saved it sets -1 at A, then 1 at B and
				// stops. An empty list leaves selectedIndex unchanged.
				for (int i = 0; i < areas.size(); i++) {
					GroupAreaInfo item = areas.get(i);
					if (item.id.equals(areaId)) {
						// 标记已选择
						item.selected = true;
						areaAdapter.selectedIndex = i;
						break;
					} else {
						areaAdapter.selectedIndex = -1;
					}
				}
				areaAdapter.notifyDataSetChanged();
			}
		}
	}

	private class GroupListCallback extends ResponseParser{

		public GroupListCallback(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser,
				Context context) {
			super(parser, context);
		}

		/**
		 * Ends the loading view and refresh indicator first, then replaces the sections in place
		 * and rebuilds the adapter when the result is a Group.
		 */
		@Override
		protected void onResult(ResponseObject result,ErrorInfo errorInfo) {
			super.onResult(result, errorInfo);
			loadingView4.setVisibility(View.GONE);
			groupListView.onRefreshComplete();
			if (result != null && result instanceof Group) {
					Group<Group<GroupListInfo>> info = (Group<Group<GroupListInfo>>) result;
					groups.clear();
					groups.addAll(info);
					groupAdapter.resetAdapter(groups, context);
			}
			// On an error the retry screen appears only when there is nothing to show; older
			// sections from an earlier load stay visible otherwise.
			if (errorInfo != null) {
				if (groups.isEmpty()) {
					failNetView5.setVisibility(View.VISIBLE);
					failNetView5.findViewById(R.id.btn_failNet).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									failNetView5.setVisibility(View.GONE);
									loadingView4.setVisibility(View.VISIBLE);
									loadData();
								}
							});
				}
			}
		}
	}

	/**
	 * Grid adapter for the area picker; selectedIndex is the position of the selected area, or -1
	 * when none is selected.
	 */
	private class AreaAdapter extends BaseListAdapter<GroupAreaInfo>{
		private int width;
		public int selectedIndex = -1;

		public AreaAdapter(List<GroupAreaInfo> areas, Context context) {
			super(areas, context);
			float padding = context.getResources().getDimension(R.dimen.pad_10);
			// Cell width is the screen width minus six paddings, divided by three; a 1080 px
			// screen with a 30 px padding gives (1080 - 180) / 3 = 300 px.
			width = (int) ((ScreenUtils.getScreenWidth(context) - padding * 6) / 3);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaHolder holder;
			if(convertView == null){
				holder = new AreaHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_group_area, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.nameView.getLayoutParams().width = width;
				holder.nameView.requestLayout();
				convertView.setTag(holder);
			}else{
				holder = (AreaHolder) convertView.getTag();
			}

			GroupAreaInfo areaInfo = list.get(position);
			holder.nameView.setText(areaInfo.name);
			// The selected state on the name view draws the selected area differently, driven by
			// the selected flag that the click handler and AreaListCallback set.
			holder.nameView.setSelected(areaInfo.selected);
			return convertView;
		}

		private class AreaHolder{
			private TextView nameView;
		}
	}

	/**
	 * Writes the chosen area to the same activity preferences and keys that readSavedArea reads;
	 * commit writes synchronously before returning.
	 */
	public void saveAreaInfo(GroupAreaInfo areaInfo){
		SharedPreferences pre = getActivity().getPreferences(Activity.MODE_PRIVATE);
			pre.edit().putString("areaId",areaInfo.id)
					.putString("areaName",areaInfo.name)
					.putString("farm",areaInfo.farm)
					.commit();
	}

	/**
	 * From KitKat on, the title bar is made taller by the status bar height; e.g. a 72 px status
	 * bar and a 144 px title dimension give 216 px, and older versions keep the layout height.
	 */
	@SuppressLint("NewApi") @Override
	protected void adjustTitleHeight(View titleView) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			titleView.getLayoutParams().height = (int)(BaseApplication.statusBarHeight + getResources().getDimension(R.dimen.title_height));
			titleView.requestLayout();
		}
	}

	/**
	 * Only the city label is handled here, and it opens the area picker with a back button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_city:{
				showAreaList(true);
				break;
			}
		}
	}
}
