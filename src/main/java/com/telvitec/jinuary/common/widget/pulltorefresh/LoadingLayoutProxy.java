/*
 * Fans every ILoadingLayout call out to each layout held, in the order given, so one call styles
 * header and footer together.
 */
package com.telvitec.jinuary.common.widget.pulltorefresh;

import android.graphics.drawable.Drawable;

/**
 * Passes each call on to every loading layout it holds (header and footer).
 */
public class LoadingLayoutProxy implements ILoadingLayout {

	private final ILoadingLayout[] layouts;

	/**
	 * PullToRefreshBase builds a fresh proxy over its header and footer on each
	 * getLoadingLayoutProxy call; the array is kept as passed.
	 */
	LoadingLayoutProxy(ILoadingLayout... layouts) {
		this.layouts = layouts;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		for (ILoadingLayout layout : layouts) layout.setLastUpdatedLabel(label);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		for (ILoadingLayout layout : layouts) layout.setLoadingDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		for (ILoadingLayout layout : layouts) layout.setPullLabel(label);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		for (ILoadingLayout layout : layouts) layout.setRefreshingLabel(refreshingLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		for (ILoadingLayout layout : layouts) layout.setReleaseLabel(label);
	}
}
