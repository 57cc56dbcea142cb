/*
 * Horizontal scroll view that reports each scroll-offset change to one optional listener, after
 * the parent has updated its state.
 */
package com.telvitec.jinuary.usershop.v1.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Only one listener is kept; the setter replaces it, and null stops reporting.
	 */
	private ScrollChangeListener scrollListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * super runs first so the view's scroll state is current when the listener sees it; l and t
	 * are the new offsets, oldl and oldt the previous ones.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != scrollListener) {
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	public void setScrollListener(ScrollChangeListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Callback that receives this view and its new and old scroll offsets.
	 */
	public interface ScrollChangeListener {

		void onScrolled(MyHorizontalScrollView myHorizontalScrollView, int l,
				int t, int oldl, int oldt);

	}
}
