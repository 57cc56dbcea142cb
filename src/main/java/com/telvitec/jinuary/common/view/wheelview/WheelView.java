package com.telvitec.jinuary.common.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.telvitec.jinuary.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items. The current item sits in the middle band; dragging or flinging
 * turns the wheel, which then settles on the nearest item. Every change of the current item,
 * from a scroll or from setCurrentItem, is reported to the changing listeners after it is made.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int itemHeight;
	/** Offset of the wheel from the current item's centre, in pixels; positive shows items above. */
	private int scrollingOffset;
	private boolean scrolling;
	private boolean justifying;
	private float lastTouchY;
	private int lastScrollerY;
	private VelocityTracker velocityTracker;
	private final OverScroller scroller;
	private final int minFlingVelocity;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable centerDrawable;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			boolean clamped = doScroll(y - lastScrollerY);
			lastScrollerY = y;
			if (more && !scroller.isFinished() && !clamped) {
				postOnAnimation(this);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		itemHeight = Math.round(40 * getResources().getDisplayMetrics().density);
		centerDrawable = getResources().getDrawable(R.drawable.bg_fore_wheel);
		paint.setTextAlign(Paint.Align.CENTER);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.bg_wheel);
		}
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		if (currentItem >= itemsCount()) {
			currentItem = Math.max(0, itemsCount() - 1);
		}
		scrollingOffset = 0;
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter's items (or no items at all) is ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= itemsCount() || index == currentItem) {
			return;
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Sets the row height; the callers pass a seventh of their picker size in screen pixels. */
	public void setHeightDip(int height) {
		if (height > 0) {
			itemHeight = height;
			requestLayout();
			invalidate();
		}
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int width = Math.max(getSuggestedMinimumWidth(), itemHeight * 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		paint.setTextSize(itemHeight * 0.42f);
		float textShift = (paint.descent() + paint.ascent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			CharSequence text = adapter == null ? null : adapter.getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + scrollingOffset + i * itemHeight;
			// Rows fade with their distance from the middle band.
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF666666);
			paint.setAlpha(Math.round(255 * (1f - distance * 0.8f)));
			canvas.drawText(text, 0, text.length(), getWidth() / 2f, y - textShift, paint);
		}
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchY = event.getY();
			stopScroller();
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			doScroll(Math.round(event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (scrolling && Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, Math.round(velocity), 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(scrollStep);
			} else if (scrolling) {
				justify();
			}
			break;
		}
		return true;
	}

	private void stopScroller() {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Turns the wheel by delta pixels; each whole row passed moves the current item by one.
	 * Returns true when an end of the wheel held it back.
	 */
	private boolean doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return true;
		}
		scrollingOffset += delta;
		int rows = scrollingOffset / itemHeight;
		int position = currentItem - rows;
		if (position < 0) {
			rows = currentItem;
			position = 0;
		} else if (position >= count) {
			rows = currentItem - count + 1;
			position = count - 1;
		}
		int offset = scrollingOffset - rows * itemHeight;
		// At either end the wheel gives at most half a row.
		boolean clamped = false;
		if (position == 0 && offset > itemHeight / 2) {
			offset = itemHeight / 2;
			clamped = true;
		} else if (position == count - 1 && offset < -itemHeight / 2) {
			offset = -itemHeight / 2;
			clamped = true;
		}
		scrollingOffset = offset;
		if (position != currentItem) {
			changeCurrentItem(position);
		} else {
			invalidate();
		}
		return clamped;
	}

	/** Scrolls to the nearest row's centre, then reports the end of scrolling. */
	private void justify() {
		int offset = scrollingOffset;
		int distance = -offset;
		if (offset > itemHeight / 2 && currentItem > 0) {
			distance = itemHeight - offset;
		} else if (offset < -itemHeight / 2 && currentItem < itemsCount() - 1) {
			distance = -itemHeight - offset;
		}
		stopScroller();
		justifying = true;
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, distance, 200);
		postOnAnimation(scrollStep);
	}
}
