/*
 * Shows the detail page for one goods item chosen by id. onCreate reads the title and id from the
 * launching intent, or from saved state after recreation, then builds the callback and views and
 * calls reload(). reload() cancels any pending request and queues a detail request.
 * GoodsDetailCallback fills the spec and info text and rebuilds the image and text rows through
 * showStories(). onSaveInstanceState stores the id and title so a recreated screen loads the same
 * item.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.parser.GoodsDetailRequest;
import com.telvitec.jinuary.usershop.v1.type.GoodsDetailInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupStoryInfo;

public class GoodsDetailActivity extends BaseActivity {

	// ============================================================================================
	// 内部类
	private class GoodsDetailCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public GoodsDetailCallback(final ResponseParser<? extends ResponseObject> parser,
								   final Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(final ResponseObject data, final ErrorInfo exception) {
			// A null result or one of another type only reaches the base handling; the views keep
			// their current text.
			super.onResult(data, exception);
			if (data != null && data instanceof GoodsDetailInfo) {
				GoodsDetailInfo info = (GoodsDetailInfo) data;
				// Prefixes the spec value with its label and two spaces.
				specView.setText("规格  " + info.guige);
				infoView.setText(info.info);
				showStories(info.details);
			}
		}
	}
	// ============================================================================================
	// 变量
	// 控件参数类
	private TextView specView,
					 infoView;
	private RequestHandle<?> loadTask;
	private GoodsDetailCallback detailCallback;
	// 数据类
	private String goodsTitle,
				   goodsId;
	private LinearLayout detailContainer;
	// ============================================================================================
	private void showStories(final Group<GroupStoryInfo> stories) {
		// Clears earlier rows so that a repeated load does not duplicate them.
		detailContainer.removeAllViews();
		// A pad_10-high blank spacer goes above the rows, and only when there is at least one
		// story.
		if(!stories.isEmpty()){
			View divideView = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getResources().getDimensionPixelOffset(R.dimen.pad_10));
			detailContainer.addView(divideView,params);
		}
		for (GroupStoryInfo info : stories) {
			// Each story inflates one row with no parent, and addView then gives it the
			// container's default layout params.
			View view = View.inflate(this, R.layout.item_goods_detail, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_story);
			TextView tv = (TextView) view.findViewById(R.id.tv_story);
			ImageLoaderUtil.loadImage(this, info.imageaddr, iv);
			// An empty or null detail hides the text view, leaving an image-only row.
			if (TextUtils.isEmpty(info.detail)) {
				tv.setVisibility(View.GONE);
			}else {
				tv.setText(info.detail);
			}

			detailContainer.addView(view);
		}
	}

	// ============================================================================================
	// 操作函数
	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(goodsTitle);
		infoView = (TextView) findViewById(R.id.tv_info);
		specView = (TextView) findViewById(R.id.tv_guige);
		detailContainer = (LinearLayout) findViewById(R.id.ll_detail);
	}

	@Override
	protected void reload() {
		// Cancels any request still pending before the new one is queued.
		releaseResources();
		loadTask = appState.getGroupGoodsDetail(detailCallback, goodsId);
		appState.addToQueue(loadTask);
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		if (loadTask != null) {
			loadTask.cancel();
		}
	}

	// ============================================================================================
	// 系统函数
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a first launch the values come from the intent; after recreation they come from the
		// bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			goodsTitle = getIntent().getStringExtra("title");
			goodsId = getIntent().getStringExtra("id");
		}
		else {
			goodsTitle = savedInstanceState.getString("title");
			goodsId = savedInstanceState.getString("id");
		}
		// The callback is created before reload() uses it, and the views are set up before any
		// result can touch them.
		detailCallback = new GoodsDetailCallback(new GoodsDetailRequest(), this);
		setContentView(R.layout.activity_goods_detail);
		adjustTitleHeight(findViewById(R.id.ll_title));
		initViews();

		reload();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match those read in onCreate, so the same item reloads after recreation.
		outState.putString("id", goodsId);
		outState.putString("title", goodsTitle);
	}
}
