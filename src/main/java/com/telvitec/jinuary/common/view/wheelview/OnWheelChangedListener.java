package com.telvitec.jinuary.common.view.wheelview;

public interface OnWheelChangedListener {

	/** Called after the wheel's current item has changed from oldValue to newValue. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
