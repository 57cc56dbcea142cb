/*
 * Wraps a subclass-built view between a header and footer LoadingLayout that negative padding
 * keeps out of sight, and turns vertical drags at its edges into a pull. onInterceptTouchEvent
 * takes the gesture once checkStartDrag accepts a move; onTouchEvent then feeds pullEvent, which
 * scrolls the layout and switches between pull and release states. Lifting the finger either
 * refreshes, calling the listener, or scrolls back. setState alone updates the layouts and
 * animates the scroll, and onRefreshComplete returns the layout to rest.
 */
package com.telvitec.jinuary.common.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.telvitec.jinuary.common.R;

/**
 * A vertical layout holding a refreshable view between a hidden header and footer. Pulling down
 * at the top (or, in BOTH, up at the end) past the header's height and releasing starts a
 * refresh; it lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, BOTH;

		boolean permitsPullFromStart() {
			return this != DISABLED;
		}

		boolean permitsPullFromEnd() {
			return this == BOTH;
		}

		/** Values of the ptrMode attribute: 0 disabled, 1 pullFromStart, 3 both. */
		static Mode fromAttr(int value) {
			// Any other value, including 2, maps to PULL_FROM_START, which is also what a missing
			// attribute gives, since the constructor reads it with default 1.
			return value == 0 ? DISABLED : value == 3 ? BOTH : PULL_FROM_START;
		}
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {

		void onLastItemVisible();
	}

	/**
	 * Divides the finger's travel: a 100-pixel drag scrolls the layout 50 pixels.
	 */
	private static final float FRICTION = 2.0f;
	private static final int RESET = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

	private final T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final int touchSlop;
	private Mode mode;
	private int state = RESET;
	private boolean pullingFromStart;
	private boolean beingDragged;
	/**
	 * initialY anchors the pull distance; lastX and lastY hold the down point until a drag starts,
	 * then lastY follows the finger.
	 */
	private float initialY, lastY, lastX;
	private OnRefreshListener2<T> onRefreshListener;
	private ValueAnimator scrollAnimator;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context);
		setMode(mode);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = Mode.fromAttr(a.getInt(R.styleable.PullToRefresh_ptrMode, 1));
		a.recycle();

		// Called from this constructor, so a subclass's own fields are not yet initialized while
		// createRefreshableView runs.
		refreshableView = createRefreshableView(context, attrs);
		// It was built from this layout's attributes; its own id would clash with ours, and it stays
		// shown: only this widget is shown or hidden.
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(View.VISIBLE);
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateLoadingLayouts();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		updateLoadingLayouts();
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	/** Ends a running refresh; does nothing when none runs. */
	public void onRefreshComplete() {
		if (state == REFRESHING) {
			setState(RESET);
		}
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return new LoadingLayoutProxy(headerLayout, footerLayout);
	}

	/** Children declared inside this layout in XML belong to the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(refreshableView instanceof ViewGroup)) {
			throw new UnsupportedOperationException("The refreshable view is not a ViewGroup");
		}
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	private void updateLoadingLayouts() {
		headerLayout.setVisibility(mode.permitsPullFromStart() ? VISIBLE : GONE);
		footerLayout.setVisibility(mode.permitsPullFromEnd() ? VISIBLE : GONE);
		requestLayout();
	}

	/** Negative padding puts the header above and the footer below the visible area. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with unspecified height so each layout reports its full natural height, which
		// then becomes the hidden amount.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int top = 0, bottom = 0;
		if (headerLayout.getVisibility() != GONE) {
			measureChild(headerLayout, widthMeasureSpec, unspecified);
			top = headerLayout.getMeasuredHeight();
		}
		if (footerLayout.getVisibility() != GONE) {
			measureChild(footerLayout, widthMeasureSpec, unspecified);
			bottom = footerLayout.getMeasuredHeight();
		}
		if (getPaddingTop() != -top || getPaddingBottom() != -bottom) {
			setPadding(getPaddingLeft(), -top, getPaddingRight(), -bottom);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Direction -1 asks about the top and 1 about the bottom; ready means the view can scroll no
	 * further that way.
	 */
	private boolean isReadyForPull(int direction) {
		if (refreshableView instanceof AbsListView) {
			return !((AbsListView) refreshableView).canScrollList(direction);
		}
		return !refreshableView.canScrollVertically(direction);
	}

	/** Starts a drag once a vertical move passes the touch slop towards a permitted edge. */
	private boolean checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - lastY;
		float dx = ev.getX() - lastX;
		// Example with a touch slop of 8: a move of 12 down and 3 across starts a pull from the
		// start if the view is at its top; a mostly sideways move never starts a drag.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && mode.permitsPullFromStart() && isReadyForPull(-1)) {
				pullingFromStart = true;
			} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPull(1)) {
				pullingFromStart = false;
			} else {
				return false;
			}
			// Pull distance is still measured from initialY, so the slop already travelled counts
			// towards the pull.
			lastY = ev.getY();
			beingDragged = true;
		}
		return beingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || state == REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = initialY = ev.getY();
			lastX = ev.getX();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child, which then receives a
			// cancel event.
			return beingDragged || checkStartDrag(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || state == REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = initialY = ev.getY();
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (beingDragged || checkStartDrag(ev)) {
				lastY = ev.getY();
				pullEvent();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				// Released past the header or footer height starts a refresh; anything short of it
				// scrolls back.
				setState(state == RELEASE_TO_REFRESH ? REFRESHING : RESET);
			}
			return true;
		}
		return false;
	}

	private void pullEvent() {
		// Example pulling from the start: down at y=100 and finger at 260 give moved -160 and
		// value -80, showing 80 pixels above the content; past a 60-pixel header that means
		// RELEASE_TO_REFRESH. Travel the wrong way clamps to 0.
		float moved = initialY - lastY;
		int value = Math.round((pullingFromStart ? Math.min(moved, 0) : Math.max(moved, 0)) / FRICTION);
		cancelScrollAnimation();
		scrollTo(0, value);
		if (value != 0) {
			int size = (pullingFromStart ? headerLayout : footerLayout).getHeight();
			setState(Math.abs(value) > size ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
		}
	}

	/**
	 * Repeated states are ignored, so the listener hears of a refresh once per release.
	 */
	private void setState(int newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
		switch (newState) {
		case RESET:
			smoothScrollTo(0);
			headerLayout.setPhase(LoadingLayout.PULL);
			footerLayout.setPhase(LoadingLayout.PULL);
			break;
		case PULL_TO_REFRESH:
			layout.setPhase(LoadingLayout.PULL);
			break;
		case RELEASE_TO_REFRESH:
			layout.setPhase(LoadingLayout.RELEASE);
			break;
		case REFRESHING:
			layout.setPhase(LoadingLayout.REFRESHING);
			// Holds the scroll so exactly the header or footer shows while the refresh runs:
			// negative for the header above, positive for the footer below.
			smoothScrollTo(pullingFromStart ? -headerLayout.getHeight() : footerLayout.getHeight());
			// The listener is called after the phase and scroll are set, so an onRefreshComplete
			// call from inside it resets at once.
			if (onRefreshListener != null) {
				if (pullingFromStart) {
					onRefreshListener.onPullDownToRefresh(this);
				} else {
					onRefreshListener.onPullUpToRefresh(this);
				}
			}
			break;
		}
	}

	private void cancelScrollAnimation() {
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
			scrollAnimator = null;
		}
	}

	private void smoothScrollTo(int y) {
		cancelScrollAnimation();
		scrollAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.start();
	}
}
