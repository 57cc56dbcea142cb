/*
 * Presents one reserved goods item as three pages in a ViewPager, backed by GoodsProductFragment,
 * GoodsMenuFragment and GoodsCommentFragment, with a row of three tabs kept in step. onCreate
 * takes the item from the intent, or from saved state, and closes the screen if there is none.
 * Otherwise it wires the tabs, sizes the title bar, creates the fragments and attaches the
 * adapter. Tab taps move the pager, and page changes mark the matching tab selected. The tabViews
 * index and the fragments index must line up, because each is used as the other's position.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragmentActivity;
import com.telvitec.jinuary.usershop.v1.fragment.GoodsCommentFragment;
import com.telvitec.jinuary.usershop.v1.fragment.GoodsMenuFragment;
import com.telvitec.jinuary.usershop.v1.fragment.GoodsProductFragment;
import com.telvitec.jinuary.usershop.v1.type.ReserveGoodsFrom;

import java.util.ArrayList;
import java.util.List;

public class GoodsProductActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	// ============================================================================================
	// 内部类
	private class ProductPagerAdapter extends FragmentPagerAdapter {

		public ProductPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			// Reads from fragments, which onCreate fills before the adapter is attached.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	// ============================================================================================
	// 变量
	// 控件参数类
	private TextView introduceTab, menuTab, commentTab;
	private ViewPager viewPager;
	/**
	 * Ordered like fragments, so tab i corresponds to pager page i.
	 */
	private List<View> tabViews;
	private ImageButton backButton;
	// 数据类
	private ReserveGoodsFrom.ReserveGoodsInfo reserveInfo;
	private List<Fragment> fragments;

	// ============================================================================================
	// 操作函数
	private void initViews() {
		tabViews = new ArrayList<View>();
		introduceTab = (TextView) findViewById(R.id.tv_introduce);
		introduceTab.setOnClickListener(this);
		menuTab = (TextView) findViewById(R.id.tv_menu);
		menuTab.setOnClickListener(this);
		commentTab = (TextView) findViewById(R.id.tv_comment);
		commentTab.setOnClickListener(this);
		tabViews.add(introduceTab);
		tabViews.add(menuTab);
		tabViews.add(commentTab);
		// viewPager is assigned in onCreate before initViews runs, so it is available here.
		viewPager.setOnPageChangeListener(this);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onPageSelected(final int position) {
		// Leaves exactly one tab selected. For position 2, only commentTab is selected and the
		// other two are cleared.
		for (int i = 0; i < tabViews.size(); i++) {
			if (i == position) {
				tabViews.get(i).setSelected(true);
			}
			else {
				tabViews.get(i).setSelected(false);
			}
		}
	}

	@Override
	public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(final int arg0) {

	}


	// ============================================================================================
	// 系统函数
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_menu:
			case R.id.tv_introduce:
			case R.id.tv_comment:
				// Finds the tapped tab's index and shows that page. Tapping menuTab, index 1,
				// shows page 1, and the page change then updates the tab selection.
				for (int i = 0; i < tabViews.size(); i++) {
					if (tabViews.get(i).equals(v)) {
						viewPager.setCurrentItem(i);
						break;
					}
				}
				break;
			case R.id.ib_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewPager = setContentViewWithPager(R.layout.activity_product, R.id.vp);
		if (savedInstanceState == null) {
			reserveInfo = (ReserveGoodsFrom.ReserveGoodsInfo) getIntent().getSerializableExtra("info");
		}
		else {
			reserveInfo = (ReserveGoodsFrom.ReserveGoodsInfo) savedInstanceState.getSerializable("info");
		}
		// Without an item the screen closes at once and none of the views or pages are set up.
		if (reserveInfo == null) {
			finish();
		}
		else {
			initViews();
			if (Build.VERSION.SDK_INT >= 19) {
				// 标题栏高度加上状态栏高度
				View titleLayout = findViewById(R.id.ll_title);
				// The title bar is enlarged in place; requestLayout is needed so that the new
				// height is measured and applied.
				titleLayout.getLayoutParams().height = (int) (BaseApplication.statusBarHeight
						+ getResources().getDimension(R.dimen.title_height));
				titleLayout.requestLayout();
			}
			((TextView) findViewById(R.id.tv_title)).setText(reserveInfo.pl_name);
			// Added in the same order as tabViews so that page and tab indexes match.
			fragments = new ArrayList<Fragment>();
			fragments.add(new GoodsProductFragment());
			fragments.add(new GoodsMenuFragment());
			fragments.add(new GoodsCommentFragment());
			viewPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager()));
			viewPager.setCurrentItem(0);
			// Marks the first tab directly so the tab row matches the initial page.
			tabViews.get(0).setSelected(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the item under the key onCreate reads, so recreation does not depend on the
		// intent.
		outState.putSerializable("info", reserveInfo);
	}
}
