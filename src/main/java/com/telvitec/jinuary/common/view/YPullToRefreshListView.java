package com.telvitec.jinuary.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.R;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;

/**
 * Pull-to-refresh list that, with auto load-more on, asks for the next page when its last row
 * comes into view. A footer row says "loading" while that runs and "no more" after
 * setNoMoreData(true). No-more ends with a pull-down refresh, or once the list holds another
 * number of rows than when it was set (a new search or first page).
 */
public class YPullToRefreshListView extends PullToRefreshListView {

	public interface OnRefreshListener {

		void onRefresh();

		void onLoadMore();
	}

	private static final String LOADING_TEXT = "正在加载…";
	private static final String NO_MORE_TEXT = "没有更多了";

	private final TextView footerText;
	private OnRefreshListener listener;
	private boolean autoLoadMore;
	private boolean noMoreData;
	private int noMoreDataCount;
	private boolean loadingMore;

	public YPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = getRefreshableView();
		View footer = LayoutInflater.from(context).inflate(R.layout.footer_loading, listView, false);
		footerText = (TextView) footer.findViewById(R.id.tv_footer);
		footerText.setVisibility(GONE);
		listView.addFooterView(footer, null, false);
		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				noMoreData = false;
				footerText.setVisibility(GONE);
				if (listener != null) {
					listener.onRefresh();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
	}

	public void setListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setAutoLoadmore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
		noMoreDataCount = dataCount();
		footerText.setText(NO_MORE_TEXT);
		footerText.setVisibility(noMoreData ? VISIBLE : GONE);
	}

	public void hideLoadMore() {
		footerText.setVisibility(GONE);
	}

	/** Ends a pull refresh and a running load-more alike. */
	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		if (loadingMore) {
			loadingMore = false;
			if (!noMoreData) {
				footerText.setVisibility(GONE);
			}
		}
	}

	private int dataCount() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	private void loadMore() {
		if (noMoreData && dataCount() != noMoreDataCount) {
			noMoreData = false;
		}
		if (!autoLoadMore || noMoreData || loadingMore || isRefreshing() || listener == null || dataCount() == 0) {
			return;
		}
		loadingMore = true;
		footerText.setText(LOADING_TEXT);
		footerText.setVisibility(VISIBLE);
		listener.onLoadMore();
	}
}
