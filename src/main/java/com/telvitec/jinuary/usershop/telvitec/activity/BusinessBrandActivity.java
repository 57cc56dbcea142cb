/*
 * Lets a merchant pick one of its brands and continue to publish goods for it. onCreate gets the
 * ShopApi from the application, creates the list callback, sets up the views and calls reload,
 * which queues getBusinessBrand. The callback fills brands and brandNames, selects the first entry
 * and builds a WheelPickerDialog whose picks update selectedIndex; on error it shows a retry view.
 * The confirm button opens PublishGoodsActivity with the chosen brand id. Both start methods add
 * an entry animation.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.BrandInfo;
import com.telvitec.jinuary.usershop.util.WheelPickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BusinessBrandActivity extends BaseActivity implements View.OnClickListener{

	private ShopApi service;
	private RequestHandle<?> request;
	private BrandListCallback callback;

	/**
	 * loadingView is visible from initViews until the first result arrives; failView appears only
	 * when the callback gets an ErrorInfo.
	 */
	private View loadingView, failView;
	private TextView brandText;

	private List<BrandInfo> brands = new ArrayList<>();
	/**
	 * Parallel to brands: brandNames[i] is brands.get(i).brand_name, and both are indexed by
	 * selectedIndex.
	 */
	private String[] brandNames;
	private WheelPickerDialog brandPicker;

	/**
	 * Set by the picker and reset to 0 on every successful load; onClick checks it against
	 * brands.size() before use.
	 */
	private int selectedIndex = 0;
	private Dialog loadingDialog;

	private class BrandListCallback extends StatusResponseHandler<BrandInfo>{
		public BrandListCallback(Context context, Type type) {
			super(context, type);
		}

		@Override
		protected void onResult(ResponseObject object, ErrorInfo ei) {
			loadingView.setVisibility(View.GONE);
			// With an empty group, brandNames is empty, brandText keeps its earlier text and the
			// picker has no entries. Confirming then fails the bounds check and shows the toast.
			if(object != null && object instanceof Group){
				Group<BrandInfo> group = (Group<BrandInfo>)object;
				brands.clear();
				brands.addAll(group);
				brandNames = new String[brands.size()];
				for(int i=0; i<brands.size(); i++){
					brandNames[i] = brands.get(i).brand_name;
					// Only the first name is written to brandText, so the label matches the reset
					// selectedIndex of 0.
					if(i == 0){
						brandText.setText(brandNames[i]);
					}
				}

				selectedIndex = 0;

				// A new picker replaces the previous one on each load, so its names always match
				// the current brands list.
				brandPicker = new WheelPickerDialog(
						BusinessBrandActivity.this, brandNames,"请选择品牌");
				brandPicker.setListener(new WheelPickerDialog.OnItemPickListener(){
					@Override
					public void onItemSelected(WheelPickerDialog dialog, int index) {
						selectedIndex = index;
						if(brandNames != null){
							brandText.setText(brandNames[index]);
						}
					}

					@Override
					public void onItemScrolled(WheelPickerDialog dialog, int index) {
					}
				});

			}
			// Checked independently of the group branch. The retry button hides failView, shows
			// the loading view and calls reload again.
			if(ei != null){
				failView.setVisibility(View.VISIBLE);
				failView.findViewById(R.id.btn_failNet).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						failView.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
						reload();
					}
				});
			}
		}
	}

	private void initViews(){
		((TextView)findViewById(R.id.tv_title)).setText("商家卖卡");
		findViewById(R.id.ib_back).setOnClickListener(this);
		loadingView = findViewById(R.id.fl_loading);
		loadingView.setVisibility(View.VISIBLE);
		failView = findViewById(R.id.fl_failNet);

		findViewById(R.id.ll_brand).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		brandText = (TextView)findViewById(R.id.tv_brand);

		TextView infoTitle = (TextView)findViewById(R.id.tv_info_title);
		TextView infoContent = (TextView)findViewById(R.id.tv_info_content);
		infoTitle.setText("卖卡说明");
		infoContent.setText("暂无");

		findViewById(R.id.hsv_tab).setVisibility(View.GONE);
		findViewById(R.id.ll_share).setVisibility(View.GONE);
		findViewById(R.id.tv_ok).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_brand).setVisibility(View.VISIBLE);

	}

	@Override
	protected void reload() {
		//获取商家品牌列表
		if(request != null){
			// Any earlier request is cancelled before the field is replaced by the new one.
			request.cancel();
		}
		request = service.getBusinessBrand(callback);
		service.addToQueue(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		// brandPicker stays null until the first successful load, so taps before then do nothing.
		case R.id.ll_brand:
			if(brandPicker != null){
				brandPicker.show(selectedIndex);
			}
			break;
		case R.id.tv_ok:
			Intent publish = new Intent(BusinessBrandActivity.this, PublishGoodsActivity.class);
			// Covers an empty or not-yet-loaded list. For example, with brands empty and
			// selectedIndex 0, the test 0 < 0 fails and the toast appears.
			if(selectedIndex >= 0 && selectedIndex < brands.size()){
				publish.putExtra("id", brands.get(selectedIndex).id);
				// The merchant path always sends type 3 under "type". BrandAdapter sends its
				// shareType under the same key.
				publish.putExtra("type", 3);
				startActivity(publish);
			}else{
				ToastUtils.showUniqueToast(this, "未知错误,请重试");
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sale_goods);

		this.loadingDialog = new DialogFactory(this).createDiyDialog();
		this.loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog. Returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
		// service must be assigned before reload, which calls service.getBusinessBrand.
		service = ((BaseApplication)getApplication()).appState;
		callback = new BrandListCallback(this, 
				new TypeToken<Group<BrandInfo>>() {}.getType());

		adjustTitleHeight(findViewById(R.id.ll_title));
		// initViews runs before reload so the callback finds loadingView, failView and brandText
		// already set.
		initViews();
		reload();
	}

	/**
	 * 跳转时添加切换动画
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// An exit animation of 0 means the current screen leaves without its own animation.
		overridePendingTransition(R.anim.activity_anim_in, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_anim_in, 0);
	}

}
