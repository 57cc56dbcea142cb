/*
 * Vertical layout that cycles through article titles using two reusable TextViews. The visible one
 * is child 0; showNextArticle appends the other with the next title, and a HeightAnimator shrinks
 * the old child to zero over 500 ms and then removes it, so the new one slides up. setArticles
 * copies the list, resets the index and fills child 0 on the next UI pass. startAutoScroll posts a
 * task that advances every 5000 ms, and window attach and detach re-post or remove that task. Each
 * TextView's tag holds its article, which clicks pass to the listener.
 */
package com.telvitec.jinuary.usershop.v1.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页美食头条自动滚动控件.
 */
public class AutoVerticalTextLayout extends LinearLayout implements View.OnClickListener{

	/**
	 * A private copy, so later changes to the caller's list do not affect the rotation.
	 */
	private List<FindArticleInfo> articles = new ArrayList<FindArticleInfo>();

	/**
	 * The two views alternate; one or both are children at any moment.
	 */
	private TextView firstTextView;
	private TextView secondTextView;

	/**
	 * Non-null means auto scroll was requested; onAttachedToWindow uses it to resume.
	 */
	private AutoScrollTask autoScrollTask;
	/**
	 * Index of the article in the most recently shown view; it wraps to 0 after the last one.
	 */
	private int currentIndex;
	private OnItemClickListener itemClickListener;
	
	@SuppressLint("NewApi")
	public AutoVerticalTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	@SuppressLint("NewApi")
	public AutoVerticalTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public AutoVerticalTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AutoVerticalTextLayout(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Creates both TextViews once; they become children only in setArticles and showNextArticle.
	 */
	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		firstTextView = new TextView(context);
		secondTextView = new TextView(context);
		setupTextViews();
	}


	/**
	 * Both views get identical styling so the swap looks seamless.
	 */
	private void setupTextViews() {
		firstTextView.setGravity(Gravity.CENTER_VERTICAL);
		firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textdp_size_small));
		firstTextView.setTextColor(0xff676767);
		secondTextView.setGravity(Gravity.CENTER_VERTICAL);
		secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textdp_size_small));
		secondTextView.setTextColor(0xff676767);
		firstTextView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.pad_10));
		secondTextView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.pad_10));
		firstTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_yummy_head_tip, 0, 0, 0);
		secondTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_yummy_head_tip, 0, 0, 0);
		firstTextView.setMaxLines(2);
		secondTextView.setMaxLines(2);
	}
	
	public void showNextArticle() {
		// Skips the call while the previous shrink is still running, so two removals never
		// overlap.
		if (null != heightAnimator && heightAnimator.running) {
			return;
		}
		
		if (articles.isEmpty()) {
			return;
		}
		// With three articles, index 2 wraps to 0 and index 0 moves to 1.
		if (currentIndex >= articles.size() - 1) {
			currentIndex = 0;
		} else {
			currentIndex++;
		}
		FindArticleInfo article = articles.get(currentIndex);
		String content = article.title;
		// Child 0 is the view currently shown, placed there by setArticles.
		View oldView = getChildAt(0);
		// The new child takes the full content height, so it starts just below the old one and
		// rises as the old one shrinks.
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight() - getPaddingBottom() - getPaddingTop());
		// Fills whichever TextView is not showing, and tags it so a click reports the right
		// article.
		if (oldView == firstTextView) {
			secondTextView.setText(content);
			secondTextView.setTag(article);
			addView(secondTextView, layoutParams);
		} else {
			
			firstTextView.setTag(article);
			firstTextView.setText(content);
			addView(firstTextView, layoutParams);
		}
		
		// The animator removes oldView at the end, leaving the new view at child 0 for the next
		// call.
		heightAnimator = new HeightAnimator(oldView.getHeight(), 0, 500, oldView);
		ViewCompat.postOnAnimation(oldView, heightAnimator);
	}

	/**
	 * Stops auto scroll and does not restart it, so callers must call startAutoScroll again. An
	 * empty list returns early and leaves any existing children in place.
	 */
	public void setArticles(List<FindArticleInfo> articles) {
		stopAutoScroll();
		this.articles.clear();
		this.articles.addAll(articles);
		currentIndex = 0;
		if (this.articles.isEmpty()) {
			return;
		}
		// Posted so that getHeight reflects layout; an existing child 0 is reused instead of
		// adding another view.
		post(new Runnable() {
			@Override
			public void run() {
				FindArticleInfo firstArticle = AutoVerticalTextLayout.this.articles.get(0);
				TextView firstChild;
				int childCount = getChildCount();
				if (childCount == 0) {
					int height = getHeight() - getPaddingBottom() - getPaddingTop();
					LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
					addView(firstTextView, layoutParams);
					firstTextView.setText(firstArticle.title);
					firstTextView.setTag(firstArticle);
				} else {
					firstChild = (TextView) getChildAt(0);
					firstChild.setText(firstArticle.title);
					firstChild.setTag(firstArticle);
				}
			}
		});
	}

	/**
	 * Posts at once, so the first advance happens on the next message-loop pass rather than after
	 * 5 s.
	 */
	public void startAutoScroll() {
		stopAutoScroll();
		autoScrollTask = new AutoScrollTask();
		post(autoScrollTask);
	}

	/**
	 * Nulling the field stops onAttachedToWindow from restarting the task.
	 */
	public void stopAutoScroll() {
		if (null != autoScrollTask) {
			removeCallbacks(autoScrollTask);
			autoScrollTask = null;
		}
	}

	/**
	 * Restarts only if a task was requested, and the restart advances immediately.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (null != autoScrollTask) {
			startAutoScroll();
		}
	}

	/**
	 * Removes pending runs but keeps the field, so reattaching resumes the rotation.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (null != autoScrollTask) {
			removeCallbacks(autoScrollTask);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Re-posts itself every 5000 ms until removeCallbacks is called.
	 */
	private class AutoScrollTask implements Runnable{

		@Override
		public void run() {
			showNextArticle();
			postDelayed(this, 5000);
		}
		
	}

	@Override
	public void onClick(View view) {
		if (null != itemClickListener) {
			// The tag was set to the shown FindArticleInfo when that view's text was set.
			itemClickListener.click(view, (FindArticleInfo)view.getTag());
		}
	}
	
	/**
	 * Makes this layout the click handler for both TextViews.
	 */
	public void setOnItemClick(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		firstTextView.setOnClickListener(this);
		secondTextView.setOnClickListener(this);
	}



	public interface OnItemClickListener {

		void click(View itemView, FindArticleInfo AdInfo);

	}
	
	/**
	 * Runs once per frame through postOnAnimation, setting the target's height linearly from
	 * elapsed wall time; showNextArticle reads the running flag.
	 */
	public class HeightAnimator implements Runnable {
		private boolean running = false;
		private int startHeight;
		private int endHeight;
		private long duration;
		private long startTime;
		private View targetView;
		private Interpolator interpolator;

		public HeightAnimator(final int startHeight, final int endHeight,
				final long duration, final View targetView) {
			this.startHeight = startHeight;
			this.endHeight = endHeight;
			this.duration = duration;
			this.targetView = targetView;
			this.startTime = System.currentTimeMillis();
			this.interpolator = new LinearInterpolator();
		}

		private float getInterpolatedProgress() {
			final float passedTime = System.currentTimeMillis() - startTime;
			// passedTime is a float, so this is float division; for example, 250 ms of 500 gives
			// 0.5, and a height going from 80 to 0 is then 40.
			final float rawProgress = passedTime / duration;
			final float clampedProgress = Math.min(1, rawProgress);
			final float interpolatedProgress = interpolator
					.getInterpolation(clampedProgress);
			return interpolatedProgress;
		}

		@Override
		public void run() {
			final LayoutParams params = (LayoutParams) targetView
					.getLayoutParams();
			params.height = (int) (startHeight + getInterpolatedProgress()
					* (endHeight - startHeight));
			targetView.requestLayout();

			final long currentTime = System.currentTimeMillis();
			// After duration has passed, progress is clamped to 1, so the last frame sets
			// endHeight and then removes the view.
			if ((currentTime - startTime) <= duration) {
				ViewCompat.postOnAnimation(targetView, this);
				running = true;
			} else {
				running = false;
				// The parent must be a LinearLayout; after removal, the new view becomes child 0.
				LinearLayout parent = (LinearLayout) targetView.getParent();
				parent.removeView(targetView);
			}
		}
	}
	
	/**
	 * The most recent animator, or null before the first advance.
	 */
	private HeightAnimator heightAnimator;
}
