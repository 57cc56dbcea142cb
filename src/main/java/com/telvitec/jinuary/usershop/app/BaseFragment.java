package com.telvitec.jinuary.usershop.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.m;
import android.view.View;

import com.telvitec.jinuary.usershop.R;

/**
 * Base class that plays activity_anim_in after each start call and reads appState from
 * BaseApplication.
 */
public abstract class BaseFragment extends m {

	/**
	 * Copied once per instance, so later changes to AppConstants.debugMode are not seen.
	 */
	protected boolean debugMode = AppConstants.debugMode;
	protected final String tag = getClass().getSimpleName();
	protected View failNetView;
	protected View contentView;
	protected View loadingView;
	protected ShopApi appState;

	@Override
	public void a(Intent intent, int requestCode) {
		super.a(intent, requestCode);
		// The transition is skipped when j() returns null.
		if (j() != null) {
			j().overridePendingTransition(R.anim.activity_anim_in, 0);
		}
	}

	@Override
	public void a(Intent intent) {
		super.a(intent);
		if (j() != null) {
			j().overridePendingTransition(R.anim.activity_anim_in, 0);
		}
	}

	protected abstract void loadData();

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		appState = ((BaseApplication) j().getApplication()).getAppState();
	}

	protected void showFailNet() {
		// Does nothing until a subclass assigns failNetView. The retry listener is set again on
		// every call.
		if (failNetView != null) {
			failNetView.setVisibility(View.VISIBLE);
			View btn_failNet = failNetView.findViewById(R.id.btn_failNet);
			btn_failNet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					failNetView.setVisibility(View.GONE);
					if(contentView != null){
						contentView.setVisibility(View.VISIBLE);
					}
					loadData();
				}
			});
		}
	}
	
	protected void adjustTitleHeight(View titleView){
		if(Build.VERSION.SDK_INT >= 19){
			android.view.ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
			layoutParams.height = (int) (BaseApplication.statusBarHeight + k().getDimension(R.dimen.title_height));
			titleView.requestLayout();
		}
	}
}
