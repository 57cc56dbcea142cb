/*
 * Loads one brand by the "id" from saved state or the launching intent, and renders it. onCreate
 * finishes when the id is empty, creates a callback typed for BrandInfo, sets up the views and
 * calls reload, which queues the brand request on appState. The callback hides the loading overlay
 * and then either hands the BrandInfo to showBrand or shows the failure view. showBrand rebuilds
 * three label rows and a list of HTML text and image blocks, clearing earlier output first so
 * repeated loads do not duplicate rows.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ImageLoaderHelper;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.BrandDetailInfo;
import com.telvitec.jinuary.usershop.telvitec.type.BrandInfo;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;

import java.lang.reflect.Type;
import java.util.List;

public class BrandDetailActivity extends BaseActivity {
	
	/**
	 * Taken from savedInstanceState when restoring, otherwise from the intent extra "id"; an empty
	 * value closes the screen in onCreate.
	 */
	private String brandId = "";
	private RequestHandle<?> request;
	private BrandDetailCallback requestCallback;
	private LinearLayout goodsLayout;
	private LinearLayout brandDetailLayout;
	private ImageView photoView;
	private BrandInfo brand;
	
	/**
	 * What onResult receives is decided by the Type given at construction (BrandInfo here); only a
	 * BrandInfo instance is rendered.
	 */
	private class BrandDetailCallback extends StatusResponseHandler<GoodsInfo>{
		public BrandDetailCallback(Context context, Type type) {
			super(context, type);
		}
	
		@Override
		protected void onResult(ResponseObject object, ErrorInfo ei) {
			// The overlay made visible in initViews is hidden before branching, so it disappears
			// on both success and failure.
			contentView.setVisibility(View.GONE);
			// Any result that is not a BrandInfo, including a null object on error, goes to the
			// failure view.
			if(object != null && object instanceof BrandInfo){
				brand = (BrandInfo)object;
				showBrand(brand);
			}else{
				showFailNetDefault();
			}
		}
	}
	
	private void showBrand(BrandInfo info){
		// The first two children of ll_goods come from the layout and are kept. Anything after
		// them was added by an earlier showBrand call and is removed, so reloading does not stack
		// rows.
		if(goodsLayout.getChildCount() > 2){
			goodsLayout.removeViews(2, goodsLayout.getChildCount() - 2);
		}
		
		ImageOptions.imageLoader.displayImage(info.b_pic, photoView, ImageOptions.rgbOptions);
		
		// Builds three rows in fixed order: brand name, description, then transfer info. Each row
		// is followed by a 1-pixel full-width divider.
		for(int i=0; i<3; i++){
			// This local shadows the goodsLayout field; the container is addressed as
			// this.goodsLayout below.
			View goodsLayout = View.inflate(this, R.layout.item_goods_info, null);
			View line = new View(this);
			line.setBackgroundColor(getResources().getColor(R.color.line_ec));
			TextView attr = (TextView)goodsLayout.findViewById(R.id.tv_attr);
			TextView name = (TextView)goodsLayout.findViewById(R.id.tv_name);
			String attrStr = "";
			String nameStr = "";
			if(i == 0){
				attrStr = "品牌名称";
				nameStr = info.brand_name;
			}else if(i == 1){
				attrStr = "品牌描述";
				nameStr = info.description;
			}else if(i == 2){
				attrStr = "转让说明";
				nameStr = info.transinfo;
			}
			
			if(!TextUtils.isEmpty(attrStr)){
				attr.setText(attrStr);
				name.setText(nameStr);
				this.goodsLayout.addView(goodsLayout);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				this.goodsLayout.addView(line, lp);
			}
		}
		
		// The detail area is cleared and rebuilt from info.info each time. A null list leaves it
		// empty.
		brandDetailLayout.removeAllViews();
		if(info.info != null){
			List<BrandDetailInfo> brandDetail = info.info;
			int pad = getResources().getDimensionPixelOffset(R.dimen.pad_6);
			// Each entry can add a text view, an image view, both or neither, depending on which
			// of detail and imageaddr are non-empty. detail is rendered as HTML.
			for(BrandDetailInfo bdi : brandDetail){
				if(!TextUtils.isEmpty(bdi.detail)){
					TextView text = new TextView(this);
					text.setTextColor(getResources().getColor(R.color.text_black_66));
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textdp_size_small));
					text.setPadding(pad, pad, pad, pad);
					text.setText(Html.fromHtml(bdi.detail));
					brandDetailLayout.addView(text);
				}
				
				if(!TextUtils.isEmpty(bdi.imageaddr)){
					ImageView img = new ImageView(this);
					// Adjusted bounds plus a wrap_content height at full width let the image scale
					// to its own aspect ratio.
					img.setAdjustViewBounds(true);
					ImageLoaderHelper.displayImage(null, bdi.imageaddr, img);
					brandDetailLayout.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("品牌详情");
		goodsLayout = (LinearLayout) findViewById(R.id.ll_goods);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		brandDetailLayout = (LinearLayout) findViewById(R.id.ll_brand_detail);
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void reload() {
		// releaseResources runs before a new request is built with the same callback and brandId
		// and queued on appState.
		this.releaseResources();
		request = appState.getBrandInfo(requestCallback, brandId);
		appState.addToQueue(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			brandId = savedInstanceState.getString("id");
		}else{
			brandId = getIntent().getStringExtra("id");
		}

		if(TextUtils.isEmpty(brandId)){
			finish();
			return;
		}

		// The callback must exist before reload, which passes it to getBrandInfo.
		requestCallback = new BrandDetailCallback(this, 
				new TypeToken<BrandInfo>() {}.getType());
		this.setContentView(R.layout.activity_brand_detail);
		// Views are looked up before reload, because onResult touches contentView and showBrand
		// uses goodsLayout, photoView and brandDetailLayout.
		this.initViews();
		adjustTitleHeight(findViewById(R.id.ll_title));

		this.reload();
	}

}
