/*
 * Base for activities that host support fragments, in the same pattern as BaseActivity: layouts
 * are wrapped in a SlidingLayout whose slide-out finishes the activity, the shared ShopApi is
 * fetched in onCreate, and transitions animate both the entering and the leaving screen.
 * setContentViewWithPager hands a layout's ViewPager to the SlidingLayout along with the layout.
 */
package com.telvitec.jinuary.usershop.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvitec.jinuary.common.view.SlidingLayout;
import com.telvitec.jinuary.usershop.R;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener,
		SlidingLayout.OnSlideOutListener {

	protected ShopApi appState;
	
	/**
	 * pagerResID must name a ViewPager inside the resID layout, otherwise the cast throws; the
	 * pager returned is the same one given to the SlidingLayout.
	 */
	public ViewPager setContentViewWithPager(int resID, int pagerResID){
		View view = View.inflate(this, resID, null);
		ViewPager pager = (ViewPager) view.findViewById(pagerResID);
		SlidingLayout slidingLayout = new SlidingLayout(this, pager);
		slidingLayout.addView(view);
		slidingLayout.setOnSlideOutListener(this);
		
		super.setContentView(slidingLayout);
		return pager;
	}

	protected void adjustTitleHeight(View titleView) {
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			android.view.ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
			layoutParams.height = (int) (BaseApplication.statusBarHeight + getResources().getDimension(R.dimen.title_height));
			titleView.requestLayout();
		}
	}

	@Override
	public void onSlideOut(SlidingLayout layout) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation has to follow finish to apply to this transition.
		overridePendingTransition(0, R.anim.activity_anim_out);
	}
	
	@Override
	@TargetApi(11)
	public void onBackPressed() {
		if (Build.VERSION.SDK_INT >= 11) {
			// With no back stack entries, the activity finishes and returns without calling
			// super.onBackPressed().
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				finish();
				overridePendingTransition(0, R.anim.activity_anim_out);
				return;
			}
		} else {
			finish();
			overridePendingTransition(0, R.anim.activity_anim_out);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = ((BaseApplication) getApplication()).getAppState();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Unlike BaseActivity, the wrapping SlidingLayout is not kept in a field, so no getter
		// exposes it.
		SlidingLayout slidingLayout = new SlidingLayout(this);
		View view = View.inflate(this, layoutResID, null);
		slidingLayout.addView(view);
		slidingLayout.setOnSlideOutListener(this);
		
		super.setContentView(slidingLayout);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Unlike BaseActivity, the current screen also animates out with activity_anim_in_2 while
		// the new one enters.
		overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_in_2);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_in_2);
	}

}
