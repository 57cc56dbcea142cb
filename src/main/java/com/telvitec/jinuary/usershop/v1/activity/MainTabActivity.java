/*
 * Hosts the five main tabs. onCreate builds the fragments in a fixed order and a TabController
 * that maps each RadioGroup child to the fragment at the same index. The first time a tab is
 * checked, the controller adds its fragment to the container. It then shows that fragment, hides
 * the others and moves the user-visible hint from the tab being left. Back does not leave at once:
 * a second press within three seconds finishes the activity.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.telvitec.fragment.BuyGoodsFragment;
import com.telvitec.jinuary.usershop.telvitec.fragment.SaleGoodsFragment;
import com.telvitec.jinuary.usershop.telvitec.fragment.ShareFragment;
import com.telvitec.jinuary.usershop.util.StatusBarUtil;
import com.telvitec.jinuary.usershop.v1.fragment.FindFragment;
import com.telvitec.jinuary.usershop.v1.fragment.UserFragment;
import com.telvitec.jinuary.usershop.v1.network.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends FragmentActivity {
	public boolean debugMode = AppConstants.debugMode;
	protected ShopApi app;
	private TabController tabController;
	private RadioGroup tabGroup;
	public final String className = getClass().getSimpleName();
	/**
	 * The order must match the RadioButton order in R.id.radioGroup, since tabs are matched to
	 * fragments by child index.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Time of the back press that opened the exit window; stays 0 until the first press.
	 */
	private long lastBackPressTime = 0L;
	private UpdateChecker appHelper;

	public com.telvitec.jinuary.usershop.v1.activity.MainTabActivity.TabController getTabController() {
		return tabController;
	}

	interface TabSelectListener {
		void onTabChanged(RadioGroup radioGroup, int checkedId,
                                 int index);
	}

	/**
	 * Trace: a press at 0 ms shows the toast and records the time; a press at 2000 ms finishes. A
	 * press at 5000 ms instead shows the toast again and restarts the window from 5000.
	 */
	public void exitOnDoubleBack() {
		if (lastBackPressTime == 0L) {
			lastBackPressTime = System.currentTimeMillis();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.click_again_to_exit),
					Toast.LENGTH_LONG).show();
		} else if (System.currentTimeMillis() - lastBackPressTime > 3000) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.click_again_to_exit),
					Toast.LENGTH_LONG).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatusBarUtil.setStatusBarDarkMode(getWindow(), false);
		// Dropping the support library's saved fragment state keeps old tab fragments from being
		// restored next to the new ones created below. It must happen before super.onCreate, which
		// reads that state.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		app = ((BaseApplication) getApplication()).getAppState();
		appHelper = new UpdateChecker(this, app);
		
		setContentView(R.layout.activity_maintab);
		fragments.clear();
		fragments.add(new ShareFragment());
		fragments.add(new BuyGoodsFragment());
		fragments.add(new FindFragment());
		fragments.add(new SaleGoodsFragment());
		fragments.add(new UserFragment());
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The controller checks the first tab in its constructor, so tab 0 is shown as soon as
		// this line runs.
		tabController = new TabController(this, fragments, R.id.tab_content,
				tabGroup);
		tabController.setOnTabSelectListener(new TabSelectListener() {
			@Override
			public void onTabChanged(RadioGroup radioGroup, int checkedId,
                                     int index) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		switch (keyCode) {
		// Back is consumed here, with true returned, and handled only by exitOnDoubleBack; other
		// keys go to super.
		case KeyEvent.KEYCODE_BACK:
			exitOnDoubleBack();
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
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

	public class TabController implements RadioGroup.OnCheckedChangeListener {
		private int containerId;
		private FragmentActivity activity;
		private List<Fragment> fragments;
		private int selectedIndex;
		private RadioGroup group;
		private int previousIndex = 0;
		private TabSelectListener selectListener;

		public TabController(FragmentActivity activity,
                             List<Fragment> fragments, int containerResId, RadioGroup group) {
			this.fragments = fragments;
			this.group = group;
			this.activity = activity;
			containerId = containerResId;
			// The listener is attached before the first button is checked, so that check runs
			// onCheckedChanged and shows fragment 0. selectedIndex starts at 0, so no hint is
			// cleared on that first pass.
			group.setOnCheckedChangeListener(this);
			((RadioButton) group.getChildAt(0)).setChecked(true);
		}

		private FragmentTransaction getTransaction(int i) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			return ft;
		}

		// 只显示选中的页，其余隐藏
		private void switchTo(int i) {
			// Each fragment gets its own transaction and commit. Commits run in order, so these
			// come after the add queued by onCheckedChanged.
			for (int j = 0; j < fragments.size(); j++) {
				Fragment f = fragments.get(j);
				FragmentTransaction ft = getTransaction(i);
				 if (i != j) {
					 ft.hide(f);
				 } else {
					 ft.show(f);
				 }
				ft.commit();
			}
			previousIndex = selectedIndex;
			selectedIndex = i;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setOnTabSelectListener(TabSelectListener listener) {
			selectListener = listener;
		}

		public Fragment getSelectedFragment() {
			return fragments.get(selectedIndex);
		}

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// Scans the group for the checked child. Its index picks the fragment, so any child
			// that is not a tab would shift the mapping.
			for (int i = 0; i < group.getChildCount(); i++) {

				if (group.getChildAt(i).getId() == checkedId) {
					Fragment fragment = fragments.get(i);
					FragmentTransaction ft = getTransaction(i);
					// The tab being left loses its user-visible hint before the new one is shown.
					if (i != selectedIndex) {
						getSelectedFragment().setUserVisibleHint(false);
					}
					// A fragment already added only needs its hint set. A new one is added to the
					// container in this transaction, and switchTo then shows it.
					if (fragment.isAdded()) {
						fragment.setUserVisibleHint(true);
					} else {
						ft.add(containerId, fragment);
					} 
					ft.commit();
					switchTo(i);
					if (selectListener != null) {
						selectListener.onTabChanged(radioGroup, checkedId, i);
					}
				}
			}
		}
	}
}
