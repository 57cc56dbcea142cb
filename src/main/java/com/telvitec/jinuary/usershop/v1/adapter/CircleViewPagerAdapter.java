/*
 * Drives a looping banner ViewPager whose page list carries one wrap-around page at each end, with
 * indicator children matching the real pages between them. onPageSelected marks when the pager
 * lands on an end page and updates the indicator, and onPageScrollStateChanged then jumps without
 * animation to the matching real page once scrolling settles. The adapter also posts itself on a
 * Handler to advance pages on a timer, and as touch listener it pauses that timer while a finger
 * is down.
 */
package com.telvitec.jinuary.usershop.v1.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.usershop.v1.type.BannerInfo;

import java.util.List;

public class CircleViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,
		View.OnTouchListener, Runnable {

	private List<View> views;
	private ViewPager viewPager;
	private ViewGroup indicatorGroup;
	private boolean autoScroll = false;
	private Handler handler;
	private boolean atEdge = false;
	private boolean loopEnabled = true;
	/**
	 * firstIndex is the first real page and lastIndex the last one, so positions 0 and lastIndex +
	 * 1 are the wrap pages.
	 */
	private int firstIndex;
	private int lastIndex;
	private int currentIndex = 0;

	public CircleViewPagerAdapter(List<View> views, ViewPager viewPager,
			ViewGroup indicatorGroup, boolean autoScroll) {
		int count = views.size();
		this.views = views;
		this.viewPager = viewPager;
		this.autoScroll = autoScroll;
		this.indicatorGroup = indicatorGroup;
		firstIndex = 1;
		lastIndex = views.size() - 2;
		handler = new Handler();
		viewPager.setOnPageChangeListener(this);
		if (autoScroll) {
			viewPager.setOnTouchListener(this);
		}
		stopAutoScroll();

		// Indicators are used only when their count matches the real pages, for example 5 views
		// with 3 indicator children, or a single view with one child; otherwise updateIndicator
		// returns at once.
		if (count == 1 && indicatorGroup.getChildCount() == 1) {
			loopEnabled = true;
		} else if (count - 2 == indicatorGroup.getChildCount()) {
			loopEnabled = true;
		} else {
			loopEnabled = false;
		}

		if (loopEnabled) {
			updateIndicator(0);
		}
		// Fewer than two views get no timer, and startAutoScroll also requires autoScroll.
		if (count > 1) {
			startAutoScroll();
		}
	}

	private void updateIndicator(int currentPosition) {
		if (!loopEnabled) {
			return;
		}
		int size = indicatorGroup.getChildCount();
		int index = 0;
		// With 5 views (lastIndex 3) and 3 dots, position 0 lights dot 2, position 4 lights dot 0
		// and position 2 lights dot 1.
		if (currentPosition == 0) {
			index = size - 1;
		} else if (currentPosition == lastIndex + 1) {
			index = 0;
		} else { // 1~size
			index = currentPosition - 1;
		}
		for (int i = 0; i < size; i++) {
			if (index == i) {
				indicatorGroup.getChildAt(i).setEnabled(true);
			} else {
				indicatorGroup.getChildAt(i).setEnabled(false);
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View child = (View) views.get(position);
		// Pages are always added at full width and a fixed height of 300 pixels.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
		container.addView(child, params);
		BannerInfo bannerInfo = (BannerInfo) child.getTag();
		if(bannerInfo != null) {
			ImageOptions.imageLoader.displayImage(bannerInfo.addr, (ImageView)child, ImageOptions.rgbOptions);
		}
		return child;
	}

	@Override
	public void onPageSelected(int position) {
		// Only the wrap pages set atEdge; the jump itself waits for the idle scroll state in
		// onPageScrollStateChanged.
		if (position == lastIndex + 1 || position == firstIndex - 1) {
			atEdge = true;
		} else {
			atEdge = false;
		}
		updateIndicator(position);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position < views.size()) {
			container.removeView(views.get(position));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (atEdge) {
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				if (viewPager.getCurrentItem() == lastIndex + 1) {
					// Landing on the trailing wrap page jumps to the first real page, and landing
					// on position 0 jumps to the last real page, both without animation so the
					// loop looks continuous.
					viewPager.setCurrentItem(firstIndex, false);
				} else {
					viewPager.setCurrentItem(lastIndex, false);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	public void startAutoScroll() {
		if (autoScroll && handler != null && viewPager != null) {
			handler.postDelayed(this, 5000);
		}
	}

	public void stopAutoScroll() {
		if (handler != null) {
			handler.removeCallbacks(this);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAutoScroll();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startAutoScroll();
			break;
		default:
			break;
		}
		// Returning false leaves the touch to the pager so swiping still works.
		return false;
	}

	@Override
	public void run() {
		currentIndex = viewPager.getCurrentItem();
		currentIndex++;
		// Past the trailing wrap page the index restarts at firstIndex + 1; with 5 views, current
		// item 4 gives 5, which becomes 2.
		if (currentIndex > lastIndex + 1) {
			currentIndex = firstIndex + 1;
		}
		viewPager.setCurrentItem(currentIndex);
		// Removing before reposting keeps a single pending run; later steps come every 3000 ms,
		// while startAutoScroll waits 5000 ms for the first.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 3000);
	}
}
