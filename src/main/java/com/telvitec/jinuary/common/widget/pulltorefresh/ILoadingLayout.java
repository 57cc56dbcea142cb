/*
 * Settings a pull header or footer takes: labels for each pull phase, its arrow image and a
 * last-updated line.
 */
package com.telvitec.jinuary.common.widget.pulltorefresh;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
