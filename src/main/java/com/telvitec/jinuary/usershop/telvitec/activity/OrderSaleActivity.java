/*
 * Shows the seller's card orders as swipeable pages, one OrderSaleFragment per child view of the
 * tab layout, with each fragment given its page index as its order type. orderType chooses the
 * first page shown and is saved across recreation. Page changes update which tab is selected, and
 * scroll events move an indicator bar under the tabs.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseFragmentActivity;
import com.telvitec.jinuary.usershop.telvitec.fragment.OrderSaleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desciption: 我卖的卡
 */
public class OrderSaleActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

	private LinearLayout tabLayout;
	/**
	 * Holds the current page index as a string; it defaults to "0".
	 */
	private String orderType = "";
	private ViewPager viewPager;
	/**
	 * Has one entry per tab, and its size is the pager's page count.
	 */
	private List<OrderSaleFragment> fragments = new ArrayList<OrderSaleFragment>();
	private View indicator;
	private int indicatorStep; // The step to be scrolled when viewpager
								// position offset changes by 1.
	private int indicatorOffset; // The offset of indicator compared to the
									// title.
	private TextView titleView;
	private View indicatorContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			orderType = getIntent().getStringExtra("OrderActivity_type");
		} else {
			orderType = savedInstanceState
					.getString("OrderActivity_type");
		}
		if (TextUtils.isEmpty(orderType)) {
			orderType = "0";
		}
		setContentViewWithPager(R.layout.activity_order_sale, R.id.vp);
		initViews();
		adjustTitleHeight(findViewById(R.id.ll_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("OrderActivity_type", orderType);
	}

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我卖的卡");
		tabLayout = (LinearLayout) findViewById(R.id.ll_tab);
		// The tag stores the tab's index so that its click listener can switch to that page.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			fragments.add(new OrderSaleFragment());
			View v = tabLayout.getChildAt(i);
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem((Integer) v.getTag());
				}
			});
		}
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(1);

		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Each fragment gets its position as its type; for example, page 2 gets "2".
				Bundle data = new Bundle();
				data.putString("OrderFragment_type", String.valueOf(position));
				fragments.get(position).setArguments(data);
				return fragments.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The pager can return a fragment the manager restored instead of the one in the
				// list; storing it lets refreshFragments reach the fragments that are actually
				// shown.
				OrderSaleFragment fragment = (OrderSaleFragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

		});

		indicator = findViewById(R.id.indicator);
		indicatorContainer = findViewById(R.id.ll_indicator);
		// Deferred with post until the views exist. Each tab's share of the screen width becomes
		// the indicator width; for example, 1080 pixels across 3 tabs gives 360.
		indicator.post(new Runnable() {

			@Override
			public void run() {
				int w = ScreenUtils.getScreenWidth(OrderSaleActivity.this)
						/ tabLayout.getChildCount();
				indicator.getLayoutParams().width = w;
				indicator.requestLayout();
				indicatorOffset = 0;
				// A negative scroll moves the indicator right; with a width of 360 and page 1
				// selected, this is scrollTo(-360, 0).
				indicatorContainer.scrollTo(-indicatorOffset - w * viewPager.getCurrentItem(), 0);
				indicatorStep = w + 2 * indicatorOffset;
			}
		});
		viewPager.setCurrentItem(Integer.parseInt(orderType));
		// Called directly so that the starting tab is highlighted without waiting for a page
		// change.
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		orderType = String.valueOf(position);
		int count = fragments.size();
		for (int i = 0; i < count; i++) {
			// Toggles the selected state of the first child of each tab, so each tab must be a
			// ViewGroup.
			View v = ((ViewGroup)tabLayout.getChildAt(i)).getChildAt(0);
			if (i == position) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:

			break;
		}
	}
	/**
	 * Only fragments currently added are told to refresh.
	 */
	public void refreshFragments() {
		for (OrderSaleFragment fragment : fragments) {
			if (fragment.isAdded()) {
				fragment.refresh();
			}
		}
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The indicator follows the swipe in proportion to the offset; with a step of 360,
		// position 0 and offset 0.5, disX is -180, halfway to the next tab.
		int disX = (int) (-indicatorOffset - indicatorStep * positionOffset - indicatorStep * position);
		indicatorContainer.scrollTo(disX, 0);
	}
}
