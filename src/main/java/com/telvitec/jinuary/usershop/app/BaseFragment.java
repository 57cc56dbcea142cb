/*
 * Base for support fragments: the start methods play the app's enter animation on the host
 * activity, onCreate takes the shared ShopApi from BaseApplication, and showFailNet wires a retry
 * button to the subclass's loadData.
 */
package com.telvitec.jinuary.usershop.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telvitec.jinuary.usershop.R;

public abstract class BaseFragment extends Fragment {

	/**
	 * Copied when the fragment is constructed, so later changes to AppConstants.debugMode are not
	 * seen.
	 */
	protected boolean debugMode = AppConstants.debugMode;
	protected final String tag = getClass().getSimpleName();
	protected View failNetView;
	protected View contentView;
	protected View loadingView;
	protected ShopApi appState;

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// The transition is skipped when getActivity() returns null.
		if (getActivity() != null) {
			getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (getActivity() != null) {
			getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
		}
	}

	protected abstract void loadData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to be attached, since getActivity() is not null-checked here.
		appState = ((BaseApplication) getActivity().getApplication()).getAppState();
	}

	protected void showFailNet() {
		// Does nothing unless the subclass has assigned failNetView; the retry listener is
		// replaced on each call.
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
		// Same status-bar adjustment as the activity bases, applied only on API 19 and above.
		if(Build.VERSION.SDK_INT >= 19){
			android.view.ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
			layoutParams.height = (int) (BaseApplication.statusBarHeight + getResources().getDimension(R.dimen.title_height));
			titleView.requestLayout();
		}
	}
}
