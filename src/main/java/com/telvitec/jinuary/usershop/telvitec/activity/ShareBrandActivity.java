/*
 * Searchable, paged brand list that opens a brand's detail screen on tap. onCreate reads type from
 * saved state or the intent (default 2) and creates the dialog, API client, callback and the empty
 * list before initViews, because initViews hands that list to BrandAdapter. A text change, the
 * search key or a pull to refresh resets page to 1; load-more keeps it. Either way reload cancels
 * the pending search and queues a new one for the current keyword and page. BrandListCallback
 * clears the list for page 1, appends each page and advances page only when results came back.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.adapter.BrandAdapter;
import com.telvitec.jinuary.usershop.telvitec.type.BrandInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShareBrandActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener {
	/**
	 * Defaults to 2, is restored from the Bundle or the intent, is passed to the adapter as
	 * shareType, and is saved again in onSaveInstanceState; the search itself sends the literal
	 * "2".
	 */
	public int type = 2;

	private ListView listView;
	/**
	 * One-based number of the next page to request; it is reset to 1 for a new query and raised by
	 * the callback only when a page returns items.
	 */
	private int page = 1;
	private Dialog progressDialog;
	private YPullToRefreshListView refreshListView;

	private List<BrandInfo> brands;
	private BrandAdapter adapter;

	private EditText searchEdit;
	private String keyword = "";
	private View loadingView;

	private RequestHandle<?> loadRequest, dialogCancelRequest;
	private ShopApi apiClient;
	private BrandListCallback listCallback;

	private void initViews() {
		searchEdit = ((EditText) findViewById(R.id.tv_title));
		searchEdit.addTextChangedListener(this);
		findViewById(R.id.ib_back).setOnClickListener(this);
		
		refreshListView = (YPullToRefreshListView) findViewById(R.id.ptr_lv);
		refreshListView.setAutoLoadmore(true);
		refreshListView.setListener(new YPullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to 1 makes the callback clear the list; onLoadMore keeps page, so the
				// next page is appended.
				page = 1;
				reload();
			}

			@Override
			public void onLoadMore() {
				reload();
			}

		});
		loadingView = findViewById(R.id.fl_loading);
		loadingView.setVisibility(View.VISIBLE);
		// noDataView is an inherited field; the callback hides it on every result and shows it
		// when the first page is empty.
		noDataView = findViewById(R.id.no_data);

		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);

		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setListener(new YPullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				reload();
			}

			@Override
			public void onLoadMore() {
				reload();
			}

		});
		// The adapter wraps the same list instance that the callback clears and fills, so
		// notifyDataSetChanged is enough to refresh the rows; brands must exist before this line.
		adapter = new BrandAdapter(brands, this);
		adapter.shareType = type;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is consumed (returns true) and shows the progress dialog,
				// which the callback dismisses; other actions return false for default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					KeyboardUtils.hideKeyboard(searchEdit,
							ShareBrandActivity.this);
					progressDialog.show();
					page = 1;
					reload();
				} else {
					return false;
				}

				return true;
			}
		});
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void reload() {
		// Cancelling first keeps a slower earlier reply from mixing an old keyword or page into
		// the list.
		if (loadRequest != null)
			loadRequest.cancel();

		loadRequest = apiClient.search(listCallback, "2", keyword, page);
		apiClient.addToQueue(loadRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_brand);
		adjustTitleHeight(findViewById(R.id.ll_title));

		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type", 2);
		} else {
			type = getIntent().getIntExtra("type", 2);
		}
		progressDialog = new DialogFactory(this).createDiyDialog();
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (dialogCancelRequest != null) {
						dialogCancelRequest.cancel();
					}
				}
				return false;
			}
		});

		apiClient = ((BaseApplication) getApplication()).appState;
		Type listType = new TypeToken<Group<BrandInfo>>() {
		}.getType();
		listCallback = new BrandListCallback(this, listType);
		brands = new ArrayList<BrandInfo>();

		initViews();
		reload();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null item is ignored.
		BrandInfo brand = (BrandInfo) parent.getItemAtPosition(position);
		if (brand != null) {
			Intent intent = new Intent(this, BrandDetailActivity.class);
			intent.putExtra("id", brand.id);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke starts a new search from page 1, and reload drops the search still in
		// flight.
		keyword = s.toString();
		page = 1;
		reload();
	}

	private class BrandListCallback extends
			StatusResponseHandler<BrandInfo> {

		public BrandListCallback(Context context, Type clsType) {
			super(context, clsType);
		}

		@Override
		protected void onResult(ResponseObject rspObj, ErrorInfo error) {
			// Each result, success or error, dismisses the dialog, hides the overlay, ends the
			// refresh and hides the no-data view before anything is drawn.
			progressDialog.dismiss();
			loadingView.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
			showNoData(false);

			if (rspObj != null && rspObj instanceof Group) {
				// This local shadows the field, which is reached through ShareBrandActivity.this.
				Group<BrandInfo> brands = (Group<BrandInfo>) rspObj;
				// Page 1 means a new query, so old rows are cleared and the no-more-data flag is
				// reset.
				if (page == 1) {
					ShareBrandActivity.this.brands.clear();
					refreshListView.setNoMoreData(false);
				}

				// Example: page 1 returns 10 items, so page becomes 2 and the next load-more asks
				// for page 2. If page 2 is empty, no more data is set and page stays 2. An empty
				// page 1 instead hides load-more and shows the no-data view.
				if (!brands.isEmpty()) {
					page++;
				} else {
					refreshListView.setNoMoreData(true);
					if (page == 1) {
						refreshListView.hideLoadMore();
						noDataView.setVisibility(View.VISIBLE);
					}
				}
				ShareBrandActivity.this.brands.addAll(brands);
				adapter.notifyDataSetChanged();
			}

			// The failure view appears only when nothing is listed; rows from earlier pages stay
			// if a later page fails.
			if (error != null) {
				if (ShareBrandActivity.this.brands.isEmpty()) {
					showFailNet(R.id.fl_failNet, false);
				}
			}
		}

	}
}
