/*
 * Shows the sub-categories of one reserve category that come after its first four, as a
 * four-column grid, and returns the tapped one to the caller. The category arrives as a
 * serializable "son" extra and is saved back under the same key. The activity finishes when that
 * extra is missing. Tapping a cell returns the parent name together with the chosen sub-category.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.type.ReserveCategoryFrom;

import java.util.ArrayList;
import java.util.List;

public class ReserveMoreTypeActivity extends BaseActivity implements
		OnItemClickListener {

	private List<String> categories;
	private ReserveCategoryFrom.ReserveCategoryInfo categoryInfo;

	private TextView titleView;
	private ImageButton backButton;
	private GridView gridView;
	private ReserveTagAdapter tagAdapter;
	private int itemWidth;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("更多分类");
		gridView = (GridView) findViewById(R.id.gv);
		tagAdapter = new ReserveTagAdapter(categories, this);
		gridView.setAdapter(tagAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void reload() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categories = new ArrayList<String>();
		if (savedInstanceState == null) {
			categoryInfo = (ReserveCategoryFrom.ReserveCategoryInfo) getIntent()
					.getSerializableExtra("son");
		} else {
			categoryInfo = (ReserveCategoryFrom.ReserveCategoryInfo) savedInstanceState
					.getSerializable("son");
		}
		if (categoryInfo == null) {
			finish();
			return;
		}
		categories.clear();
		// Only entries from index 4 onward are listed. With seven sub-categories the grid shows
		// indexes 4 to 6, and with four or fewer it stays empty.
		if (categoryInfo.son.size() > 4) {
			categories.addAll(categoryInfo.son.subList(4,
					categoryInfo.son.size()));
		}
		// 需要提前计算好gridview子项宽度
		itemWidth = (int) (((ScreenUtils.getScreenWidth(this) - 5 * getResources()
				.getDimension(R.dimen.pad_10)) / 4));
		// itemWidth is set above, before setContentView and initViews, because the adapter reads
		// it for every cell. Four columns share the screen with five pad_10 gaps: two at the edges
		// and three between cells. For example, a 1080 px screen with 30 px gaps gives (1080 -
		// 150) / 4 = 232 px per cell, and the int cast drops any fraction.
		setContentView(R.layout.activity_reserve_moretype);
		adjustTitleHeight(findViewById(R.id.ll_title));
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent();
		// The result is a two-element array. Index 0 holds the parent category and index 1 holds
		// the tapped sub-category, looked up by grid position in categories.
		it.putExtra("son", new String[] { categoryInfo.parent,
				categories.get(position) });
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(ReserveMoreTypeActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(ReserveMoreTypeActivity.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("son", this.categoryInfo);
	}

	private class ReserveTagAdapter extends BaseListAdapter<String> {

		public ReserveTagAdapter(List<String> list, Context context) {
			super(list, context);
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is inflated fresh without reusing convertView, which is why the ViewHolder
			// lint check is suppressed. AbsListView.LayoutParams is the type a GridView child
			// takes, and it gives every cell the precomputed width.
			TextView tv = (TextView) View.inflate(context,
					R.layout.reserve_lv_tag_item1, null);
			int paddingInPixel = (int) (context.getResources().getDimension(
						R.dimen.pad_8));
			tv.setPadding(0, paddingInPixel, 0,
					paddingInPixel);
			tv.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setText(list.get(position));
			return tv;
		}

	}
}
