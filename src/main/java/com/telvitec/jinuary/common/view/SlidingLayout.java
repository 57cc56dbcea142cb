/*
 * Tracks horizontal drags across the layout. Once a rightward move passes the touch slop and is
 * more than twice its vertical travel, the layout takes the gesture from its children and shifts
 * all of them right by the drag distance. On release, the content either animates fully off to the
 * right and then the listener is told, or springs back to zero. The intercept and touch handlers
 * share the down point and the sliding and blocked flags. blocked is set when a touch begins in an
 * ignored view or on the given pager past its first page.
 */
package com.telvitec.jinuary.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a screen's content: a swipe to the right slides the content out and then tells the
 * listener, which closes the screen. Swipes that start in an ignored view, or on a pager that is
 * not on its first page, are left to those views.
 */
public class SlidingLayout extends FrameLayout {

	public interface OnSlideOutListener {
		void onSlideOut(SlidingLayout layout);
	}

	/**
	 * May be null; then only ignored views can block a slide.
	 */
	private final ViewPager pager;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	/**
	 * Eight times the platform minimum, so only a clearly fast flick closes the screen without a
	 * drag past a third of the width.
	 */
	private final int minFlingVelocity;
	private OnSlideOutListener listener;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private float startX;
	private boolean sliding;
	private boolean blocked;
	/**
	 * The children's current horizontal shift in pixels; 0 at rest.
	 */
	private float offset;

	public SlidingLayout(Context context) {
		this(context, null);
	}

	public SlidingLayout(Context context, ViewPager pager) {
		super(context);
		this.pager = pager;
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity() * 8;
	}

	public void setOnSlideOutListener(OnSlideOutListener listener) {
		this.listener = listener;
	}

	public void addIgnoredView(View view) {
		// Adding the same view twice has no effect.
		if (!ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			sliding = false;
			// A pager past its first page keeps its rightward swipes, which page back; on the
			// first page the same swipe slides the screen out.
			blocked = startsInIgnoredView(ev) || (pager != null && pager.getCurrentItem() > 0
					&& inside(pager, ev));
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Example with a touch slop of 8: dx 20 and dy 9 start a slide (20 > 8 and 20 > 18),
			// while dx 20 and dy 11 do not.
			if (!blocked && !sliding && dx > touchSlop && dx > Math.abs(ev.getY() - downY) * 2) {
				sliding = true;
				startX = ev.getX();
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the children, which then receive
		// ACTION_CANCEL.
		return sliding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is created on first use and released on up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// This down only arrives when no child consumed it, and here only ignored views are
			// checked, not the pager.
			blocked = startsInIgnoredView(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!sliding && !blocked && ev.getX() - downX > touchSlop
					&& ev.getX() - downX > Math.abs(ev.getY() - downY) * 2) {
				sliding = true;
				startX = ev.getX();
			}
			if (sliding) {
				// The offset is measured from where the slide began, not from the down point, so
				// the content does not jump by the slop; leftward moves clamp at 0.
				setOffset(Math.max(0, ev.getX() - startX));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (sliding) {
				sliding = false;
				// The screen closes only on a real lift, and only past a third of the width or on
				// a fast enough rightward fling. Example: at width 1080 an offset over 360 closes
				// at any speed, while a cancel always springs back.
				boolean out = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (offset > getWidth() / 3f || (offset > 0 && velocity > minFlingVelocity));
				animateTo(out ? getWidth() : 0, out);
			}
			return true;
		default:
			return true;
		}
	}

	private void animateTo(float target, final boolean out) {
		// Starting from the current offset continues the motion from where the finger left the
		// content.
		ValueAnimator animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(200);
		animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener hears only of a completed slide-out; a spring-back tells nobody.
				if (out && listener != null) {
					listener.onSlideOut(SlidingLayout.this);
				}
			}
		});
		animator.start();
	}

	private void setOffset(float value) {
		offset = value;
		for (int i = 0; i < getChildCount(); i++) {
			// Translation moves drawing and child hit areas but not layout positions, so no
			// relayout happens while dragging.
			getChildAt(i).setTranslationX(value);
		}
	}

	private boolean startsInIgnoredView(MotionEvent ev) {
		for (View view : ignoredViews) {
			if (view.isShown() && inside(view, ev)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works in window coordinates: the event point is relative to this layout, so the layout's
	 * position in the window is added to it.
	 */
	private boolean inside(View view, MotionEvent ev) {
		Rect rect = new Rect();
		// A view with no visible part never contains the touch.
		if (!view.getGlobalVisibleRect(rect)) {
			return false;
		}
		int[] location = new int[2];
		getLocationInWindow(location);
		int x = (int) ev.getX() + location[0];
		int y = (int) ev.getY() + location[1];
		return rect.contains(x, y);
	}
}
