/*
 * Inflates one header-or-footer view and keeps its label, arrow and spinner in step with a phase.
 * PullToRefreshBase drives the phase through setPhase; each ILoadingLayout setter stores a new
 * label or image and then reapplies the current phase, so the change shows at once. The start flag
 * picks the header or footer strings and the arrow's base direction.
 */
package com.telvitec.jinuary.common.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitec.jinuary.common.R;

/**
 * The header (pull from start) or footer (pull from end) shown while pulling: an arrow, a
 * progress spinner while refreshing, a label and an optional "last updated" line.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/**
	 * Phases set by PullToRefreshBase; any value other than PULL or RELEASE shows the refreshing
	 * label.
	 */
	static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private final boolean start;
	private final ImageView image;
	private final View progress;
	private final TextView text;
	private final TextView subText;
	private CharSequence pullLabel, releaseLabel, refreshingLabel;
	private int phase = PULL;

	LoadingLayout(Context context, boolean start) {
		super(context);
		this.start = start;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		image = (ImageView) findViewById(R.id.pull_to_refresh_image);
		progress = findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) findViewById(R.id.pull_to_refresh_text);
		subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		pullLabel = context.getString(start ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label);
		releaseLabel = context.getString(start ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_from_bottom_release_label);
		refreshingLabel = context.getString(start ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_from_bottom_refreshing_label);
		setPhase(PULL);
	}

	/** PULL also serves as the reset state. */
	void setPhase(int phase) {
		this.phase = phase;
		text.setText(phase == PULL ? pullLabel : phase == RELEASE ? releaseLabel : refreshingLabel);
		// The arrow points along the pull and flips once a release would refresh.
		image.setRotation((start ? 0 : 180) + (phase == RELEASE ? 180 : 0));
		// With no drawable the arrow stays invisible rather than gone, so it keeps its space in
		// the layout.
		image.setVisibility(phase == REFRESHING || image.getDrawable() == null ? INVISIBLE : VISIBLE);
		progress.setVisibility(phase == REFRESHING ? VISIBLE : GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		subText.setText(label);
		// An empty or null label hides the line, so it takes no space.
		subText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
		setPhase(phase);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		pullLabel = label;
		setPhase(phase);
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
		setPhase(phase);
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
		setPhase(phase);
	}
}
