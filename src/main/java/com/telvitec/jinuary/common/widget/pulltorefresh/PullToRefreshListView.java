/*
 * Pull-to-refresh around a ListView that also reports reaching the end of the list. The list's
 * scroll listener tracks whether the last row is on screen and tells the OnLastItemVisibleListener
 * both when it first appears and each time scrolling comes to rest with it showing, so one scroll
 * that ends at the bottom may call it twice.
 */
package com.telvitec.jinuary.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener onLastItemVisibleListener;
	/**
	 * Last result of onScroll; onScrollStateChanged reads it when scrolling stops.
	 */
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshListView(Context context, Mode mode, OnRefreshListener2<ListView> listener) {
		super(context, mode);
		setOnRefreshListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	/**
	 * The listener hears when the last row comes into view, and when scrolling stops with it in
	 * view. A screen that sets its own scroll listener on the list gives this up.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible) {
					notifyLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean wasVisible = lastItemVisible;
				// Example: first 15, 6 visible and 21 items give 21 >= 21, so the last row is
				// showing; an empty list never counts.
				lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (lastItemVisible && !wasVisible) {
					notifyLastItemVisible();
				}
			}
		});
		return listView;
	}

	private void notifyLastItemVisible() {
		if (onLastItemVisibleListener != null) {
			onLastItemVisibleListener.onLastItemVisible();
		}
	}
}
