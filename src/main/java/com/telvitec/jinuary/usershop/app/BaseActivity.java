/*
 * Base for this app's plain activities: setContentView wraps each layout in a SlidingLayout whose
 * slide-out finishes the activity, and the start and finish overrides play the app's enter and
 * exit animations. onCreate fetches the shared ShopApi from BaseApplication, so subclasses can use
 * appState only after calling super.onCreate. The failure and no-data views are looked up lazily
 * and cached, and the retry button calls the subclass's reload.
 */
package com.telvitec.jinuary.usershop.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.telvitec.jinuary.common.view.SlidingLayout;
import com.telvitec.jinuary.usershop.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
		SlidingLayout.OnSlideOutListener {

	private SlidingLayout slideLayout;
	protected ShopApi appState;
	protected View failNetView;
	protected View noDataView;
	protected View contentView;

	/**
	 * With needInflate true, resID must name a ViewStub, which is inflated only once. The view and
	 * its retry listener are cached, so later calls only show it again and ignore resID.
	 */
	protected void showFailNet(int resID, boolean needInflate) {
		if (failNetView == null) {
			if (needInflate) {
				ViewStub view = (ViewStub) findViewById(resID);
				failNetView = view.inflate();
			} else {
				failNetView = findViewById(resID);
			}
			failNetView.setVisibility(View.VISIBLE);
			Button btn_failNet = (Button) failNetView.findViewById(R.id.btn_failNet);
			btn_failNet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(contentView != null){
						contentView.setVisibility(View.VISIBLE);
					}
					failNetView.setVisibility(View.GONE);
					reload();
				}
			});
		} else {
			failNetView.setVisibility(View.VISIBLE);
		}
	}

	protected void adjustTitleHeight(View titleView) {
		// On API 19 and above the title bar grows by the status bar height, e.g. a 72 px status
		// bar plus a 144 px title dimension gives 216 px.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			android.view.ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
			layoutParams.height = (int) (BaseApplication.statusBarHeight + getResources().getDimension(R.dimen.title_height));
			titleView.requestLayout();
		}
	}

	/**
	 * Called by the retry button after the failure view is hidden and the content view is shown
	 * again.
	 */
	protected abstract void reload();

	protected void releaseResources() {

	}

	@Override
	public void onSlideOut(SlidingLayout layout) {
		finish();
	}

	protected void showFailNetDefault() {
		showFailNet(R.id.fl_failNet, false);
	}

	@Override
	@TargetApi(11)
	public void onBackPressed() {
		if (Build.VERSION.SDK_INT >= 11) {
			// Uses the framework fragment manager: with no back stack entries the activity
			// finishes, otherwise the default handling pops the stack.
			if (getFragmentManager().getBackStackEntryCount() == 0) {
				finish();

			} else {
				super.onBackPressed();

			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	protected void showNoData(boolean isShow) {
		if (noDataView == null) {
			noDataView = findViewById(R.id.no_data);
		}
		if (noDataView != null) {
			if (isShow) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = ((BaseApplication) getApplication()).getAppState();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only layouts set by resource id are wrapped, so getSlideLayout returns null until this
		// runs.
		slideLayout = new SlidingLayout(this);
		View view = View.inflate(this, layoutResID, null);
		slideLayout.addView(view);
		slideLayout.setOnSlideOutListener(this);
		super.setContentView(slideLayout);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_anim_in, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_anim_in, 0);
	}

	@Override
	public void finish() {
		// releaseResources runs after super.finish, and the exit animation has to be set after
		// finish to apply to this transition.
		super.finish();
		releaseResources();
		overridePendingTransition(0, R.anim.activity_anim_out);
	}

	public SlidingLayout getSlideLayout() {
		return slideLayout;
	}
}
