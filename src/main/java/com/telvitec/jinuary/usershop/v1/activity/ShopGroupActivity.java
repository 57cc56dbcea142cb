/*
 * Shows one group-buy listing. It loads the listing by the id passed in the launching intent,
 * draws its header, stories, comments and goods, lets the user pick quantities, and passes the
 * picked goods on to order confirmation. reload queues a detail request whose callback fills
 * shopInfo and allGoods; switchTab then rebuilds the list's headers and footers and copies goods
 * into visibleGoods, which the goods adapter draws. Quantity buttons change each item's num in
 * place and keep cartGoods in step, and refreshCartTotal recomputes the count, subtotal and
 * shipping in the bottom bar. The buy button needs a login and an address, and fetches the last
 * saved address first when none is cached.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.CircleImageView;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.util.ShareGroupHelper;
import com.telvitec.jinuary.usershop.v1.network.CountdownHelper;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.network.TimeFormatter;
import com.telvitec.jinuary.usershop.v1.parser.GroupOrderRequest;
import com.telvitec.jinuary.usershop.v1.parser.ShopGroupParser;
import com.telvitec.jinuary.usershop.v1.type.AddressInfo;
import com.telvitec.jinuary.usershop.v1.type.CommentInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupStoryInfo;
import com.telvitec.jinuary.usershop.v1.type.ShopGroupInfo;
import com.telvitec.jinuary.usershop.v1.view.AutoTitleListView;
import com.telvitec.jinuary.usershop.v1.view.MyHorizontalScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼团详情
 * 
 */

public class ShopGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Intent and saved-state key for the listing id; onCreate finishes the screen when it is
	 * empty.
	 */
	public static String SHOP_INFO_EXTRA = "Shop_info";
	public static String SHOP_TITLE_EXTRA = "Shop_title";

	/**
	 * Delivery address passed to order confirmation. It stays null until OrderCallback sets it
	 * from the last-address reply, after which the buy button skips that request.
	 */
	private AddressInfo address;
	private AutoTitleListView refreshListView;
	private ListView listView;
	private GoodsAdapter goodsAdapter;
	private LinearLayout storyLayout;
	private View headerView, tailorView;
	private LinearLayout commentHeader;
	private TextView titleView;
	private Dialog loadingDialog;
	private View allTab, storyTab;
	private ViewGroup categoryBar;
	private View topSpacer, tagSpacer;
	private RadioGroup tagGroup;
	private MyHorizontalScrollView tagScroll;

	int headerHeight;

	private TextView totalPriceView, countView, shippingView;
	private Button buyButton;
	private View carView;

	private String shopId, shopTitle;
	/**
	 * allGoods holds every item of the loaded listing, visibleGoods is the subset the goods list
	 * draws, and cartGoods holds the items whose num went above zero, in the order they were first
	 * added. All three share the same item objects, so a quantity change shows in each of them.
	 */
	private Group<GroupGoodsInfo> allGoods, visibleGoods, cartGoods;
	private ShopInfoCallback shopInfoCallback;
	private GroupGoodsCallback goodsCallback;
	/**
	 * Pending requests, kept so that reload and releaseResources can cancel them.
	 */
	private RequestHandle<?> goodsRequest, orderRequest;
	private OrderCallback orderCallback;
	private ShopGroupInfo shopInfo;
	private CarGoodsAdapter carAdapter;

	/**
	 * Subtotal plus any shipping fee, set by updateTotal and formatted with two decimals when the
	 * confirmation screen opens.
	 */
	private double totalAmount = 0;

	/**
	 * 计算总价
	 * 
	 * @param priceSum
	 * @param sumInt
	 */
	private void updateTotal(double priceSum, int sumInt) {
		// Shipping is charged only when the subtotal is below the shop's limitMoney. With
		// limitMoney 50 and yunfei 5, a subtotal of 30 gives totalAmount 35 and the note
		// "另需运费5.0". A subtotal of 50 or more shows free shipping, and totalAmount then equals the
		// subtotal. shopInfo must already be loaded.
		double yunfei = 0;
		if (priceSum < shopInfo.limitMoney) {
			yunfei = shopInfo.yunfei;
			shippingView.setText("另需运费" + yunfei);
		} else {
			shippingView.setText("免运费");
		}
		totalAmount = priceSum + yunfei;
		DecimalFormat format = new DecimalFormat("0.00");

		// The shown total is the subtotal only, since shipping has its own view. For a subtotal of
		// 30 the text is "合计￥30.00": the first two characters shrink to 0.7 and everything after
		// the ￥ sign grows to 1.2.
		String text = "合计￥" + format.format(priceSum);
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new RelativeSizeSpan(0.7f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new RelativeSizeSpan(1.2f), text.indexOf("￥") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalPriceView.setText(ss);
		totalPriceView.setText(ss);
		// The count badge is hidden when nothing is picked, so a zero count never appears.
		if (sumInt == 0) {
			countView.setVisibility(View.GONE);
		} else {
			countView.setVisibility(View.VISIBLE);
			countView.setText("" + sumInt);
		}
	}

	/**
	 * 图文列表
	 * 
	 * @param fangs
	 */
	private void showStories(Group<GroupStoryInfo> fangs) {
		// Earlier stories are cleared first, because this runs on every successful load.
		storyLayout.removeAllViews();

		// A pad_10-high spacer goes above the stories only when there is at least one, so an empty
		// list adds nothing.
		if (!fangs.isEmpty()) {
			View spacer = new View(ShopGroupActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelOffset(R.dimen.pad_10));
			storyLayout.addView(spacer, lp);
		}

		for (GroupStoryInfo info : fangs) {
			View item = View.inflate(ShopGroupActivity.this, R.layout.item_shop_group_story, null);
			ImageView storyImageView = (ImageView) item.findViewById(R.id.iv_story);
			TextView indexView = (TextView) item.findViewById(R.id.tv_story);
			ImageLoaderUtil.loadImage(ShopGroupActivity.this, info.imageaddr, storyImageView);
			// Items without text show only their image.
			if (TextUtils.isEmpty(info.detail)) {
				indexView.setVisibility(View.GONE);
			} else {
				indexView.setText(info.detail);
			}
			storyLayout.addView(item);
		}
	}

	/**
	 * 图文详情
	 * 
	 * @param groupInfo
	 */
	private void showShopInfo(ShopGroupInfo groupInfo) {
		// Fills the shared header view, which switchTab adds to the list only on the details tab.
		LinearLayout layoutPhone = (LinearLayout) headerView.findViewById(R.id.ll_mobile);
		TextView tvPhone = (TextView) headerView.findViewById(R.id.tv_mobile);
		TextView infoView = (TextView) headerView.findViewById(R.id.tv_info);
		TextView titleView = (TextView) headerView.findViewById(R.id.tv_title);
		TextView timeView = (TextView) headerView.findViewById(R.id.tv_time);
		TextView tvTailor = (TextView) headerView.findViewById(R.id.tv_tailor);
		TextView tvExplain = (TextView) headerView.findViewById(R.id.tv_explain);
		TextView tvAddress = (TextView) headerView.findViewById(R.id.tv_address);
		// Drops the footer built by an earlier load, so a reload never leaves two progress
		// footers; switchTab adds the new one back.
		if (tailorView != null) {
			listView.removeFooterView(tailorView);
			tailorView = null;
		}
		// isTailorGroup must be non-null, since equals is called on it. The value "1" marks a
		// group that forms once tailorGroupNum people join. In that case the buy button reads
		// "去开团", the member count is shown, and a progress footer with a rules link is built,
		// while the delivery note and phone row are hidden.
		if (groupInfo.isTailorGroup.equals("1")) { // 拼获
			buyButton.setText("去开团");
			tvTailor.setText(groupInfo.tailorGroupNum + "人\n成团");
			tvTailor.setVisibility(View.VISIBLE);
			tailorView = View.inflate(ShopGroupActivity.this, R.layout.tailor_indicator_progress, null);
			tailorView.findViewById(R.id.pinhuo_guize).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopGroupActivity.this, WebActivity.class);
					intent.putExtra("WebActivity_title", "拼团规则");
					// Opens the rules page at the url held by PinHuoShareActivity.
					intent.putExtra("WebActivity_url", PinHuoShareActivity.shareUrl);
					startActivity(intent);
				}
			});
			tvExplain.setText(getResources().getString(R.string.pinhuo_info, groupInfo.tailorGroupNum + ""));
			infoView.setVisibility(View.GONE);
			layoutPhone.setVisibility(View.GONE);
		} else {
			// Ordinary listing: the phone row is shown, with the number hidden when empty, and the
			// text explains shipping using limitMoney and yunfei.
			layoutPhone.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(groupInfo.shop_mobile)) {
				tvPhone.setVisibility(View.GONE);
			} else {
				tvPhone.setText(groupInfo.shop_mobile);
			}
			tvExplain.setText(getResources().getString(R.string.group_yunfei, groupInfo.limitMoney + "", groupInfo.limitMoney + "", groupInfo.yunfei + ""));
			infoView.setVisibility(View.VISIBLE);
			// The delivery note is built as HTML with a grey label and an orange body, so
			// groupInfo.info is rendered as markup, not plain text.
			infoView.setText(Html.fromHtml("<font color=\"#aaaaaa\">送货说明：</font><font color=\"#fa6543\">" + groupInfo.info + "</font>"));
			tvTailor.setVisibility(View.GONE);
		}
		titleView.setText(groupInfo.title);
		tvAddress.setText(groupInfo.origin);

		// Passes the time view and the listing's end time to CountdownHelper.
		CountdownHelper.startCountdown(timeView, groupInfo.end_time);
		RoundedImageView roundImage = (RoundedImageView) headerView.findViewById(R.id.roundImageView);
		ImageLoaderUtil.loadImageWithClick(this, groupInfo.b_pic, roundImage);
	}

	/**
	 * 显示评论
	 * 
	 * @param comments
	 */
	private void showComments(List<CommentInfo> comments) {
		// Nothing is added when the list is null or empty, so a listing without comments gets no
		// comment footer.
		if(comments != null && !comments.isEmpty()){
			// The footer is built once and cached. Later calls only re-add it, so a reload with
			// new comments keeps the first set of items and the first count.
			if (commentHeader == null) {
				commentHeader = (LinearLayout) View.inflate(this, R.layout.header_group_comment, null);
				TextView numView = (TextView) commentHeader.findViewById(R.id.tv_comment_num);
				numView.setText("(" + shopInfo.comment_num + ")");
				commentHeader.findViewById(R.id.tv_comment_both).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 查看全部评论
						Intent intent = new Intent(ShopGroupActivity.this, CommentActivity.class);
						intent.putExtra("comment_id", shopInfo.tg_id);
						startActivity(intent);
					}
				});
				// 显示评论列表
				for (CommentInfo info : comments) {
					View commentItem = View.inflate(this, R.layout.item_comment, null);
					TextView nameView = (TextView) commentItem.findViewById(R.id.tv_name);
					TextView timeView = (TextView) commentItem.findViewById(R.id.tv_time);
					TextView contentView = (TextView) commentItem.findViewById(R.id.tv_content);
					CircleImageView imageView = (CircleImageView) commentItem.findViewById(R.id.circleImageView);
					ImageLoaderUtil.loadImageWithClick(this, info.img, imageView);

					nameView.setText(info.user_name);
					timeView.setText(TimeFormatter.formatRelativeTime(info.add_time));
					contentView.setText(info.content);
					// Each item goes just before the footer layout's last child, so the items keep
					// their list order and sit ahead of that last child.
					commentHeader.addView(commentItem, commentHeader.getChildCount() - 1);
				}
			}
			// Removing before adding keeps a single copy and moves it to the end of the footers.
			listView.removeFooterView(commentHeader);
			listView.addFooterView(commentHeader);
		}
	}

	/**
	 * 显示标签
	 * 
	 * @param categories
	 */
	private void showCategories(List<String> categories) {
		// One radio button per category is added to tagGroup and tagged with the category text,
		// which the filter later matches.
		if (categories != null && !categories.isEmpty()) {
			tagScroll.setVisibility(View.VISIBLE);
			int spacing = getResources().getDimensionPixelOffset(R.dimen.pad_10);
			for (String category : categories) {
				RadioButton button = (RadioButton) View.inflate(this, R.layout.group_category_radiobutton, null);
				button.setTag(category);
				button.setText(category);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = spacing;

				RadioButton hbButton = (RadioButton) View.inflate(this, R.layout.group_category_radiobutton, null);
				hbButton.setTag(category);
				hbButton.setText(category);
				lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = spacing;
				tagGroup.addView(hbButton, lp);
			}
			((RadioButton) tagGroup.getChildAt(0)).setChecked(true);
			// The listener is attached only after the first tag is checked, so that initial check
			// does not start a filter pass.
			tagGroup.setOnCheckedChangeListener(checkedListener);
		} else {
			// The tag row is hidden when there are no categories.
			tagScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换tab
	 * 
	 * @param type
	 *            0预定，1详情
	 */
	private void switchTab(int type) {
		// Tabs do not switch while a pull refresh is running; a toast is shown instead.
		if (refreshListView.isRefreshing()) {
			ToastUtils.showLongToast(this, "正在获取数据，请稍候再试");
			return;
		}
		refreshListView.showTitle();
		// Tab 0 shows all goods, and shows the tag row only when the listing has search keys. Tab
		// 1 empties visibleGoods, so the list holds only the header and stories.
		if (type == 0) {
			storyTab.setSelected(false);
			allTab.setSelected(true);
			visibleGoods.clear();
			visibleGoods.addAll(allGoods);
			if (shopInfo.searchKey == null || shopInfo.searchKey.isEmpty()) {
				tagGroup.setVisibility(View.GONE);
			} else {
				tagGroup.setVisibility(View.VISIBLE);
			}
		} else {
			tagGroup.setVisibility(View.GONE);
			storyTab.setSelected(true);
			allTab.setSelected(false);
			visibleGoods.clear();
		}

		// Old spacers are removed before new ones are made, so repeated switches do not stack
		// empty headers.
		if (topSpacer != null) {
			listView.removeHeaderView(topSpacer);
		}
		if (tagSpacer != null) {
			listView.removeHeaderView(tagSpacer);
		}
		topSpacer = new View(this);
		// The top spacer is as tall as the category bar's first two children together, so the
		// first row starts below the bar that was given to refreshListView as its title view.
		topSpacer.setMinimumHeight(categoryBar.getChildAt(0).getHeight() + categoryBar.getChildAt(1).getHeight());
		listView.addHeaderView(topSpacer);

		// A second spacer, as tall as the tag row, is added only while that row is visible.
		if (tagGroup.getVisibility() == View.VISIBLE) {
			tagSpacer = new View(this);
			tagSpacer.setMinimumHeight(tagGroup.getHeight());
			listView.addHeaderView(tagSpacer);
		} else {
			tagSpacer = null;
		}

		// Goods tab: the stories and header are taken out, and the comments and, for tailor
		// groups, the progress footer are put back at the end.
		if (type == 0) { // 预订
			listView.removeHeaderView(storyLayout);
			showComments(shopInfo.comments);
			if (tailorView != null) {// 显示拼获进度
				listView.removeFooterView(tailorView);
				listView.addFooterView(tailorView);
			}
			listView.removeHeaderView(headerView);
		} else {
			// Details tab: the header and then the stories become list headers below the spacers,
			// and the comment and progress footers are removed.
			listView.addHeaderView(headerView);
			listView.addHeaderView(storyLayout);
			if (commentHeader != null) { // 隐藏评论
				listView.removeFooterView(commentHeader);
			}
			if (tailorView != null) {// 隐藏拼获进度
				listView.removeFooterView(tailorView);
			}
		}
		// Redraws the list; through the adapter's override this also refreshes the cart totals.
		goodsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first launch the id and title come from the intent; after re-creation they come from
		// saved state, matching onSaveInstanceState. If either is empty the screen ends before any
		// view is set.
		if (savedInstanceState == null) {
			shopTitle = getIntent().getStringExtra(SHOP_TITLE_EXTRA);
			shopId = getIntent().getStringExtra(SHOP_INFO_EXTRA);
		} else {
			shopTitle = savedInstanceState.getString(SHOP_TITLE_EXTRA);
			shopId = savedInstanceState.getString(SHOP_INFO_EXTRA);
		}
		if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(shopTitle)) {
			finish();
			return;
		}

		// The lists are created before initViews, because the goods adapter is built around
		// visibleGoods.
		setContentView(R.layout.activity_shop_group);
		allGoods = new Group<GroupGoodsInfo>();
		cartGoods = new Group<GroupGoodsInfo>();
		visibleGoods = new Group<GroupGoodsInfo>();
		shopInfoCallback = new ShopInfoCallback(new ShopGroupParser(), this);
		goodsCallback = new GroupGoodsCallback(new ShopGroupParser(), this);
		orderCallback = new OrderCallback(new GroupOrderRequest(), this);
		loadingDialog = new DialogFactory(this).createDiyDialog();
		loadingDialog.setCanceledOnTouchOutside(false);

		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				// Back on the loading dialog cancels pending requests. Returning false leaves the
				// key to the dialog's own handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					releaseResources();
				}
				return false;
			}
		});
		initViews();

		adjustTitleHeight(findViewById(R.id.ll_title));
		// The first load starts only after the views exist, because its callback writes into them.
		reload();
	}

	float scrollOffset = 0;

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Back, share, both tabs, the buy button and the cart icon all route to onClick.
		findViewById(R.id.ib_back).setOnClickListener(this);
		ImageButton moreButton = (ImageButton) findViewById(R.id.ib_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setImageResource(R.drawable.ic_share);
		moreButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(shopTitle);

		refreshListView = (AutoTitleListView) findViewById(R.id.refreshListView);
		listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);

		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);

		goodsAdapter = new GoodsAdapter(visibleGoods, this);
		headerView = View.inflate(this, R.layout.header_shop_group, null);
		listView.setAdapter(goodsAdapter);

		// contentView, a field of the base activity, holds the loading cover; it stays visible
		// until the first detail response arrives.
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);

		categoryBar = (ViewGroup) findViewById(R.id.category);
		allTab = categoryBar.findViewById(R.id.tv_yuding);
		allTab.setOnClickListener(this);
		storyTab = categoryBar.findViewById(R.id.tv_story);
		storyTab.setOnClickListener(this);

		storyLayout = new LinearLayout(this);
		((LinearLayout) storyLayout).setOrientation(LinearLayout.VERTICAL);
		tagScroll = (MyHorizontalScrollView) categoryBar.findViewById(R.id.horizontalScrollView);
		getSlideLayout().addIgnoredView(tagScroll);
		tagGroup = (RadioGroup) tagScroll.findViewById(R.id.rg_tag);
		// The bar's height is read in a posted runnable because it is zero until the first layout
		// pass.
		categoryBar.post(new Runnable() {

			@Override
			public void run() {
				headerHeight = categoryBar.getHeight();
			}
		});
		// The category bar becomes the refresh list's title view; switchTab later reserves room
		// for it with spacer headers.
		refreshListView.setTitleView(true, categoryBar);

		buyButton = (Button) findViewById(R.id.btn_yuding);
		buyButton.setOnClickListener(this);
		totalPriceView = (TextView) findViewById(R.id.tv_money);
		countView = (TextView) findViewById(R.id.tv_num);
		// The count badge starts hidden until something is picked.
		countView.setVisibility(View.GONE);
		shippingView = (TextView) findViewById(R.id.tv_yunfei);

		findViewById(R.id.ic_car).setOnClickListener(this);
	}

	@Override
	protected void releaseResources() {
		// Cancels the pending detail and address requests, if any.
		super.releaseResources();
		if (goodsRequest != null) {
			goodsRequest.cancel();
		}
		if (orderRequest != null) {
			orderRequest.cancel();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	protected void reload() {
		// An empty id ends the screen with a toast. Otherwise any pending detail request is
		// cancelled before a new one is queued. Its reply goes to shopInfoCallback, which rebuilds
		// the whole screen.
		if (TextUtils.isEmpty(shopId)) {
			ToastUtils.showToast(this, "数据异常", 1000);
			finish();
		} else {
			if (goodsRequest != null) {
				goodsRequest.cancel();
			}
			goodsRequest = appState.getGroupDetail(shopInfoCallback, shopId, "");
			appState.addToQueue(goodsRequest);
		}
	}

	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked button's tag is the category text set in showCategories.
			final String tag = (String) group.findViewById(checkedId).getTag();
			loadingDialog.show();
			// Filtering runs on a worker thread while the loading dialog shows. The result is
			// built in a separate list and copied into visibleGoods only on the UI thread, so the
			// adapter's list is not changed from the worker. An empty tag keeps every item;
			// otherwise only items whose searchKey contains the tag are kept.
			new Thread(new Runnable() {

				@Override
				public void run() {
					final List<GroupGoodsInfo> filtered = new ArrayList<GroupGoodsInfo>();
					if (TextUtils.isEmpty(tag)) {
						filtered.addAll(allGoods);
					} else {
						for (GroupGoodsInfo info : allGoods) {
							if (info.searchKey.contains(tag)) {
								filtered.add(info);
							}
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							visibleGoods.clear();
							visibleGoods.addAll(filtered);
							loadingDialog.dismiss();
							goodsAdapter.notifyDataSetChanged();
							// After filtering, the list jumps to the top and the title bar is
							// shown again.
							listView.setSelection(0);
							refreshListView.showTitle();
						}
					});
				}
			}).start();

			// Finds the index of the checked child and checks the button at the same index in
			// tagGroup, stopping at the first match.
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (group.getChildAt(i).getId() == checkedId) {
					((RadioButton) tagGroup.getChildAt(i)).setChecked(true);
					return;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ic_car:// 进购物车
			toggleCart();
			break;
		case R.id.ib_more:// 分享
			// Shares with type "tg" and the listing id.
			new ShareGroupHelper(this).share("tg", shopId);
			break;
		case R.id.btn_yuding:// 确认预订
			// Ordering proceeds only when LoginHelper reports a login.
			if (LoginHelper.isLoggedIn(ShopGroupActivity.this)) {
				// With a cached address the confirmation screen opens at once. The goods passed
				// are the items of allGoods with num above zero, whatever the current filter. The
				// amount is totalAmount with two decimals, so 35.0 becomes "35.00". With nothing
				// picked, a toast asks for a selection instead.
				if (address != null) {
					Intent intent = new Intent(this, ConfirmOrderActivity.class);
					intent.putExtra("Confirm_money", new DecimalFormat("0.00").format(totalAmount));
					ArrayList<GroupGoodsInfo> tempGoods = new ArrayList<GroupGoodsInfo>();
					for (GroupGoodsInfo info : allGoods) {
						if (info.num > 0) {
							tempGoods.add(info);
						}
					}
					if (tempGoods.isEmpty()) {
						ToastUtils.showLongToast(ShopGroupActivity.this, "请选择商品");
					} else {
						intent.putExtra("Confirm_info", tempGoods);
						intent.putExtra("Confirm_group", shopInfo);
						intent.putExtra("Confirm_address", address);
						startActivity(intent);
					}
				} else {
					// Without an address, the last saved one is requested first, and OrderCallback
					// then builds the same intent.
					loadingDialog.show();
					orderRequest = appState.getLastAddress(orderCallback);
					appState.addToQueue(orderRequest);
				}
			}
			break;
		case R.id.tv_yuding:
			switchTab(0);
			break;
		case R.id.tv_story:
			switchTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 购物车适配器
	 * 
	 */
	private class CarGoodsAdapter extends BaseListAdapter<GroupGoodsInfo> {

		/**
		 * Adapter for the cart panel. It draws cartGoods with a total per row and the same plus
		 * and minus buttons as the goods list.
		 */
		public CarGoodsAdapter(List<GroupGoodsInfo> items, Context context) {
			super(items, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CarViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_group_car, parent, false);
				viewHolder = new CarViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
				viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
				viewHolder.addButton = (ImageButton) convertView.findViewById(R.id.ib_add);
				viewHolder.subButton = (ImageButton) convertView.findViewById(R.id.ib_sub);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CarViewHolder) convertView.getTag();
			}
			GroupGoodsInfo info = list.get(position);
			// The row total is price times quantity with two decimals, so a price of 3.5 with num
			// 2 shows "7.00".
			double itemPrice = info.price * info.num;
			viewHolder.priceView.setText(String.format("%.2f", itemPrice));
			viewHolder.titleView.setText(info.title);

			// New listeners are bound on every call, so a recycled row always acts on the item it
			// now shows.
			viewHolder.addButton.setOnClickListener(new CarAddClickListener(info));
			viewHolder.subButton.setOnClickListener(new CarSubClickListener(info));
			// With zero picked, the minus button and count are hidden and the plus button is
			// unselected.
			if (info.num <= 0) {
				viewHolder.subButton.setVisibility(View.GONE);
				viewHolder.numView.setVisibility(View.GONE);
				viewHolder.addButton.setSelected(false);
			} else {
				viewHolder.addButton.setSelected(true);
				viewHolder.subButton.setVisibility(View.VISIBLE);
				viewHolder.numView.setVisibility(View.VISIBLE);
			}
			viewHolder.numView.setText("" + info.num);
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Also notifies the goods adapter, whose override recomputes the totals, so a change
			// made in the cart shows in the main list and the bottom bar too.
			super.notifyDataSetChanged();
			goodsAdapter.notifyDataSetChanged();
		}

		private class CarAddClickListener implements android.view.View.OnClickListener {
			private GroupGoodsInfo goods;

			public CarAddClickListener(GroupGoodsInfo goods) {
				this.goods = goods;
			}

			@Override
			public void onClick(View v) {
				// Adds one and clamps to stock. With totale_num 5 and num already 5, the click
				// gives 6, which is set back to 5 with a toast. An item joins cartGoods once, when
				// its count first becomes positive.
				goods.num++;
				if (goods.num > goods.totale_num) {
					goods.num = (int) goods.totale_num;
					ToastUtils.showLongToast(context, "您购买的数量已达到最大库存了");
				}
				if (goods.num > 0 && !cartGoods.contains(goods)) {
					cartGoods.add(goods);
				}
				notifyDataSetChanged();
			}
		}

		private class CarSubClickListener implements android.view.View.OnClickListener {
			private GroupGoodsInfo goods;

			public CarSubClickListener(GroupGoodsInfo goods) {
				this.goods = goods;
			}

			@Override
			public void onClick(View v) {
				// Removes one. An item at zero or below leaves cartGoods, and the panel hides once
				// the cart is empty.
				goods.num--;
				if (goods.num <= 0 && cartGoods.contains(goods)) {
					cartGoods.remove(goods);
				}
				if (cartGoods.isEmpty()) {
					carView.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			}
		}

		private class CarViewHolder {
			private TextView titleView, priceView, numView;
			private ImageButton addButton, subButton;
		}
	}

	/**
	 * 商品列表适配器
	 * 
	 */
	private class GoodsAdapter extends BaseListAdapter<GroupGoodsInfo> {

		/**
		 * Adapter for the goods list, drawing visibleGoods; each row shows the price, spec, a
		 * struck-through original price, stock, an image and quantity buttons.
		 */
		public GoodsAdapter(List<GroupGoodsInfo> items, Context context) {
			super(items, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_group, parent, false);
				viewHolder = new GoodsViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
				viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
				viewHolder.originalPriceView = (TextView) convertView.findViewById(R.id.tv_yuanjia);
				viewHolder.guigeView = (TextView) convertView.findViewById(R.id.tv_guige);
				viewHolder.stockView = (TextView) convertView.findViewById(R.id.tv_last_num);
				viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
				viewHolder.imageView = (RoundedImageView) convertView.findViewById(R.id.roundImageView);
				viewHolder.addButton = (ImageButton) convertView.findViewById(R.id.ib_add);
				viewHolder.subButton = (ImageButton) convertView.findViewById(R.id.ib_sub);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GoodsViewHolder) convertView.getTag();
			}
			GroupGoodsInfo info = list.get(position);
			String text = "￥" + info.price;
			SpannableString ss = new SpannableString(text);
			// Only the ￥ sign is shrunk, to 0.7 of the price text.
			ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.priceView.setText(ss);
			String guigeText = " " + info.guige;
			// The original price is shown struck through only when it is nonzero and differs from
			// the price. With price 9.9 and yuanjia 12, the spec text gains "|原价" and "￥12.0"
			// appears beside it. When the two are equal, or yuanjia is zero, the field is emptied.
			if (info.yuanjia != info.price && info.yuanjia != 0) {
				guigeText += "|原价";
				viewHolder.originalPriceView.setText("￥" + info.yuanjia);
				viewHolder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				viewHolder.originalPriceView.setText("");
			}
			viewHolder.guigeView.setText(guigeText);
			// The first three characters "|库存" keep the default colour and the number after them
			// is green. For stock 12 the text is "|库存12", with "12" coloured.
			String stockText = "|库存" + info.totale_num;
			SpannableString stockString = new SpannableString(stockText);
			stockString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_green)), 3, stockText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.stockView.setText(stockString);

			ImageLoaderUtil.loadImage(null, info.b_pic, viewHolder.imageView);
			// Tapping the image opens the item's details.
			viewHolder.imageView.setOnClickListener(new GoodsDetailClickListener(info));
			viewHolder.titleView.setText(info.title);
			viewHolder.infoView.setText(info.info);

			// The buttons are passed as minus then plus, so each listener's addButton field holds
			// the row's minus button and its subButton field holds the plus button. A click
			// therefore shows or hides the minus button and selects or clears the plus button,
			// matching getView.
			viewHolder.addButton.setOnClickListener(new GoodsAddClickListener(viewHolder.numView, viewHolder.subButton,viewHolder.addButton, info));
			viewHolder.subButton.setOnClickListener(new GoodsSubClickListener(viewHolder.numView, viewHolder.subButton, viewHolder.addButton, info));
			if (info.num <= 0) {
				viewHolder.subButton.setVisibility(View.GONE);
				viewHolder.numView.setVisibility(View.GONE);
				viewHolder.addButton.setSelected(false);
			} else {
				viewHolder.addButton.setSelected(true);
				viewHolder.subButton.setVisibility(View.VISIBLE);
				viewHolder.numView.setVisibility(View.VISIBLE);
			}
			viewHolder.numView.setText("" + info.num);
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Every redraw also recomputes the cart count and totals.
			super.notifyDataSetChanged();
			refreshCartTotal();
		}

		private class GoodsAddClickListener implements View.OnClickListener {
			/**
			 * The stock warning shows at most once per listener. Because getView makes a new
			 * listener on each bind, it can show again after the row is redrawn.
			 */
			private boolean warned = true;
			private TextView numView;
			private ImageButton addButton, subButton;
			private GroupGoodsInfo goods;

			public GoodsAddClickListener(TextView addView, ImageButton addButton, ImageButton subButton, GroupGoodsInfo goods) {
				this.numView = addView;
				this.addButton = addButton;
				this.subButton = subButton;
				this.goods = goods;
			}

			@Override
			public void onClick(View v) {
				// Uses the same stock clamp as the cart's add button. The row's views are updated
				// directly instead of redrawing the list, and the item joins cartGoods when its
				// count first becomes positive.
				goods.num++;
				if (goods.num > goods.totale_num) {
					goods.num = (int) goods.totale_num;
					if (warned) {
						ToastUtils.showLongToast(context, "您购买的数量已达到最大库存了");
						warned = false;
					}
				}
				numView.setText("" + goods.num);
				numView.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.VISIBLE);
				subButton.setSelected(true);
				if (goods.num > 0 && !cartGoods.contains(goods)) {
					cartGoods.add(goods);
				}
				refreshCartTotal();
			}
		}

		private class GoodsSubClickListener implements View.OnClickListener {
			private TextView numView;
			private ImageButton addButton, subButton;
			private GroupGoodsInfo goods;

			public GoodsSubClickListener(TextView numView, ImageButton addButton, ImageButton subButton, GroupGoodsInfo goods) {
				this.numView = numView;
				this.addButton = addButton;
				this.subButton = subButton;
				this.goods = goods;
			}

			@Override
			public void onClick(View v) {
				// At exactly zero the count and minus button are hidden. At zero or below the item
				// leaves cartGoods, and the totals are recomputed either way.
				goods.num--;
				numView.setText("" + goods.num);
				if (goods.num == 0) {
					numView.setVisibility(View.GONE);
					addButton.setVisibility(View.GONE);
					subButton.setSelected(false);
				}
				if (goods.num <= 0 && cartGoods.contains(goods)) {
					cartGoods.remove(goods);
				}
				refreshCartTotal();
			}
		}

		private class GoodsDetailClickListener implements View.OnClickListener {
			private GroupGoodsInfo goods;

			public GoodsDetailClickListener(GroupGoodsInfo goods) {
				this.goods = goods;
			}

			@Override
			public void onClick(View v) {
				// When isDetail is set, the native detail screen opens with ydspId, even if
				// infourl is present. Otherwise a non-empty infourl opens the web page, and with
				// neither a toast is shown.
				if (goods != null) {
					if (TextUtils.isEmpty(goods.infourl) && !goods.isDetail) {
						ToastUtils.showToast(context, "该商品暂无详情哦");
					} else if (goods.isDetail) {
						Intent intent = new Intent(context, GoodsDetailActivity.class);
						intent.putExtra("id", goods.ydspId);
						intent.putExtra("title", goods.title);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("WebActivity_url", goods.infourl);
						intent.putExtra("WebActivity_title", goods.title);
						startActivity(intent);
					}
				}
			}
		}

		private class GoodsViewHolder {
			private TextView titleView, infoView, priceView, numView, guigeView, originalPriceView, stockView;
			private RoundedImageView imageView;
			private ImageButton addButton, subButton;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the id and title under the same keys the intent uses, so onCreate reads them the
		// same way in both cases.
		outState.putString(SHOP_INFO_EXTRA, shopId);
		outState.putString(SHOP_TITLE_EXTRA, shopTitle);
	}

	/**
	 * 更新购物车数量与合计值
	 */
	private void refreshCartTotal() {
		// Sums the quantity, and the price times quantity, over cartGoods only. An item at 3.5
		// with num 2 and one at 10 with num 1 give a count of 3 and a subtotal of 17.0;
		// updateTotal then adds any shipping.
		int sumInt = 0;
		double priceSum = 0;
		for (GroupGoodsInfo info : cartGoods) {
			sumInt += info.num;
			priceSum += info.price * info.num;
		}
		updateTotal(priceSum, sumInt);
	}

	/**
	 * 显示/隐藏购物车
	 */
	private void toggleCart() {
		// On first use only, the cart panel is inflated from its ViewStub, bound to cartGoods and
		// left hidden; tapping its shadow hides it.
		if (carView == null) {
			carView = ((ViewStub) findViewById(R.id.viewStubCar)).inflate();
			ListView listView = (ListView) carView.findViewById(R.id.listView);
			carAdapter = new CarGoodsAdapter(cartGoods, this);
			listView.setAdapter(carAdapter);
			carView.findViewById(R.id.shadow).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (carView != null) {
						carView.setVisibility(View.GONE);
					}

				}
			});
			carView.setVisibility(View.GONE);
		}
		// With an empty cart the tap does nothing. Otherwise it toggles the panel, refreshing the
		// rows before showing it.
		if (!cartGoods.isEmpty()) {
			if (carView.getVisibility() == View.VISIBLE) {
				carView.setVisibility(View.GONE);
			} else {
				carAdapter.notifyDataSetChanged();
				carView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports each resume and pause to JPush.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private class ShopInfoCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
		public ShopInfoCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// The loading cover, refresh spinner and dialog are cleared before the base handling,
			// whether or not the request succeeded.
			contentView.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onResult(response, error);
			// A ShopGroupInfo result rebuilds the whole screen. The header comes first, which also
			// builds the progress footer, then goods, stories and tags, and last switchTab(0),
			// which needs shopInfo, allGoods and that footer in place.
			if (response != null) {
				if (response instanceof ShopGroupInfo) {
					allGoods.clear();
					shopInfo = (ShopGroupInfo) response;
					showShopInfo(shopInfo);
					allGoods.addAll(shopInfo.goodsInfos);
					showStories(shopInfo.storyInfos);
					showCategories(shopInfo.searchKey);
					switchTab(0);
					if (allGoods.isEmpty()) {
						ToastUtils.showToast(context, "暂无数据", 1000);
					}
				}
			}
			// The failure view shows only when an error arrives with no goods, so a failed reload
			// keeps goods from an earlier load on screen.
			if (error != null && allGoods.isEmpty()) {
				showFailNet(R.id.fl_failNet, false);
			}
		}
	}

	private class GroupGoodsCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
		public GroupGoodsCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// Clears the screen the same way as ShopInfoCallback. A ShopGroupInfo result replaces
			// only the goods lists, resets the visible list to all goods and redraws, leaving the
			// header, stories, tags and tabs as they were.
			contentView.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onResult(response, error);
			if (response != null) {
				if (response instanceof ShopGroupInfo) {
					allGoods.clear();
					shopInfo = (ShopGroupInfo) response;
					allGoods.addAll(shopInfo.goodsInfos);
					visibleGoods.clear();
					visibleGoods.addAll(allGoods);
					goodsAdapter.notifyDataSetChanged();
					if (allGoods.isEmpty()) {
						ToastUtils.showToast(context, "暂无数据", 1000);
					}
				}
			}
		}
	}

	/**
	 * 预定回调
	 */
	private class OrderCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		/**
		 * Handles the last-address reply requested by the buy button.
		 */
		public OrderCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onResult(response, error);
			if (response != null) {
				// A Group reply is read as addresses, and the picked goods are gathered as in
				// onClick, with a toast and no navigation if there are none. The first address is
				// kept in the field for later buys. An empty reply stores a new blank AddressInfo
				// instead, so the next buy also skips this request.
				if (response instanceof Group) {
					Group<AddressInfo> addressInfos = (Group<AddressInfo>) response;
					Intent intent = new Intent(context, ConfirmOrderActivity.class);
					intent.putExtra("Confirm_money", new DecimalFormat("0.00").format(totalAmount));
					ArrayList<GroupGoodsInfo> tempGoods = new ArrayList<GroupGoodsInfo>();
					for (GroupGoodsInfo info : allGoods) {
						if (info.num > 0) {
							tempGoods.add(info);
						}
					}
					if (tempGoods.isEmpty()) {
						ToastUtils.showLongToast(context, "请选择商品");
						return;
					}
					intent.putExtra("Confirm_info", tempGoods);
					if (!addressInfos.isEmpty()) {
						address = addressInfos.get(0);
					} else {
						address = new AddressInfo();
					}
					intent.putExtra("Confirm_address", address);
					intent.putExtra("Confirm_group", shopInfo);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean needSuper = true;
		// Back first closes an open cart panel and is consumed. Other keys, and back with no panel
		// open, go to the base activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
			if (carView != null && carView.getVisibility() == View.VISIBLE) {
				carView.setVisibility(View.GONE);
				needSuper = false;
			}
		}
		if (needSuper) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}
}
