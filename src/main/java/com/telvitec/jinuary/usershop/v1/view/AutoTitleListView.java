/*
 * Pull-to-refresh list that slides an external title bar in and out by changing that bar's
 * RelativeLayout top margin as the user drags the inner ListView. A scroll listener caches the
 * visible-range values, and the touch listener reads them to decide whether the list is long
 * enough to act on. While the finger moves, the margin follows it, clamped between -titleHeight
 * and 0; on release, a fast enough fling snaps the bar fully shown or fully hidden. setTitleView
 * must run before touches arrive, because the touch listener reads titleView.
 */
package com.telvitec.jinuary.usershop.v1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;

public class AutoTitleListView extends PullToRefreshListView{

	final public String TAG = "AutoTitleListView";

	/**
	 * Obtained lazily on the first handled event of a gesture, and recycled and nulled when the
	 * gesture ends.
	 */
	private VelocityTracker velocityTracker;

	/**
	 * Fling thresholds in pixels per second, scaled for the screen density by ViewConfiguration.
	 */
	private int minFlingVelocity;

	private int maxFlingVelocity;

	/**
	 * The inner ListView; both listeners are attached to it rather than to the wrapper.
	 */
	private ListView listView;

	private View titleView;

	/**
	 * These three fields hold the last values reported by onScroll, and the touch listener reads
	 * them.
	 */
	int firstVisibleItem;

	int visibleItemCount;

	int totalItemCount;

	/**
	 * Re-read on every touch; -titleHeight is the lower limit for the top margin.
	 */
	int titleHeight;

	/**
	 * When false, touches pass through without moving the title.
	 */
	boolean enabled = false;

	/**
	 * 0 and -1 both mean there is no previous point; -1 is set after each gesture ends.
	 */
	float lastTouchY = 0;
	
	public AutoTitleListView(Context context) {
		super(context);
		initScrollConfig();
	}

	public AutoTitleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollConfig();
	}

	public AutoTitleListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		initScrollConfig();
	}

	public AutoTitleListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.OnRefreshListener2<ListView> listener) {
		super(context, mode, listener);
		initScrollConfig();
	}

	/**
	 * Feeds every handled event into one tracker per gesture, creating it if needed.
	 */
	private void addVelocityTrackerEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * Returns the tracker to the pool; nulling the field makes the next gesture obtain a fresh
	 * one.
	 */
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Reads the fling limits, then installs the scroll listener that records the visible range and
	 * the touch listener that moves the title.
	 */
	private void initScrollConfig() {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		listView = this.getRefreshableView();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView arg0, int firstItem, int visibleItemCount, int totalItemCount) {
				AutoTitleListView.this.firstVisibleItem = firstItem;
				AutoTitleListView.this.totalItemCount = totalItemCount;
				AutoTitleListView.this.visibleItemCount = visibleItemCount;
			}
		});

		// 根据滑动手势显示或隐藏标题栏
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				titleHeight = titleView.getHeight();
				int headCount = listView.getHeaderViewsCount();
				int footCount = listView.getFooterViewsCount();
				// With headers or footers added, ListView.getAdapter returns the wrapping adapter,
				// so this count includes them; the row-count estimate below subtracts them again.
				int itemCount = listView.getAdapter().getCount();
				if (firstVisibleItem > headCount + itemCount) {
					return false;
				}
				// Finds the child index of the first content row, since child indices start at the
				// first visible position. For example, headCount 2 and firstVisibleItem 1 give
				// child 1, which is adapter position 2.
				int checkItemIndex = -1;
				if (firstVisibleItem < headCount) {
					// If no more rows are visible than there are headers, no content row is sure
					// to be on screen, so the touch is ignored.
					if (visibleItemCount > headCount) {
						checkItemIndex = headCount - firstVisibleItem;
					}else {
						return false;
					}
				}else {
					// Headers have scrolled away, so child 0 is already a content row.
					checkItemIndex = 0;
				}
				View itemView = listView.getChildAt(checkItemIndex);
				boolean scrollAble = false;
				if (null != itemView) {
					int itemheight = itemView.getHeight();		
					// Estimates the content height from one row's height. For example, rows of 100
					// px with itemCount 12, one header and one footer give 1000 px, which beats a
					// 480 px list (960); nine rows (900) would not.
					if (itemheight * (itemCount - headCount - footCount) > listView.getHeight() * 2) {
						scrollAble = true;
					}
				}
				// Acts only when enabled, when the list is long enough, and when the adapter is
				// not empty.
				if (enabled && scrollAble && itemCount != 0) {
					addVelocityTrackerEvent(event);
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Raw screen coordinates do not depend on where the list itself sits.
						lastTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						VelocityTracker velocityTracker = AutoTitleListView.this.velocityTracker;
						//控制速度，单位:px/s
						velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
						int pointerId = event.getPointerId(0);
						float yv = velocityTracker.getYVelocity(pointerId);
						// Slower releases leave the title wherever the drag left it.
						if (Math.abs(yv) > minFlingVelocity) {
							if (yv > 0) {//下滑
								showTitle();
							}
							else {//上滑
								hideTitle();
							}
						}
						recycleVelocityTracker();
						lastTouchY = -1;
						break;
					case MotionEvent.ACTION_MOVE:
						// For example, with lastTouchY at -1 and a raw Y of 300, yMove is forced
						// to 0; the next raw Y of 290 then gives -10. The int cast drops
						// fractional pixels.
						int yMove = (int) (event.getRawY() - lastTouchY);
						if (lastTouchY == 0 || lastTouchY == -1) {//初值
							yMove = 0;
						}
						lastTouchY = event.getRawY();
						if (yMove != 0) {
							RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
							//已经到顶了，下滑超出屏幕不接受处理
							if ((param.topMargin == 0 && yMove > 0) || (param.topMargin == -titleHeight && yMove < 0)) {
								
							}else {
								// Example with titleHeight 120: a margin of -100 with yMove -30
								// gives -130, clamped to -120; a margin of -10 with yMove 25 gives
								// 15, clamped to 0.
								int newTopMargin = param.topMargin + yMove;
								if (yMove > 0) {//下滑
									if (newTopMargin > 0) {
										newTopMargin = 0;
									}
								}
								else if (yMove <0){//上滑.
									if (newTopMargin <= -titleHeight) {
										newTopMargin = -titleHeight;
									}	
								}
								param.topMargin = newTopMargin;
								titleView.requestLayout();
							}
							
						}

						break;
					default:
						break;
					}
				}
				// Returning false lets the list keep scrolling and refreshing normally.
				return false;
			}
		});
	}

	/**
	 * A top margin of 0 shows the whole bar; the title's layout params must be
	 * RelativeLayout.LayoutParams.
	 */
	public void showTitle() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		layoutParams.topMargin = 0;
		titleView.requestLayout();
	}

	/**
	 * The height is read in a posted runnable because the view may not be measured yet and would
	 * report 0.
	 */
	public void setTitleView(boolean enabled, View titleView) {
		this.enabled = enabled;
		this.titleView = titleView;
		titleView.post(new Runnable() {
			@Override
			public void run() {
				titleHeight = AutoTitleListView.this.titleView.getHeight();
			}
		});
	}

	/**
	 * Uses the view's current height directly instead of the cached titleHeight.
	 */
	public void hideTitle() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		layoutParams.topMargin = -titleView.getHeight();
		titleView.requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
