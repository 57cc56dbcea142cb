package com.telvitec.jinuary.common.view.wheelview;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	/** Called when a drag or fling has settled on an item. */
	void onScrollingFinished(WheelView wheel);
}
