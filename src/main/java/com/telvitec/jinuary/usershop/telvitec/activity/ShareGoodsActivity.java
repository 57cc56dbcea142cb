/*
 * Lets the user pick a brand and goes on to PublishGoodsActivity for it. onCreate inflates the
 * layout, sets up the dialog, API client and callback, calls initViews, then reload fetches the
 * brand list with the argument "0". BrandsCallback replaces the list, builds a matching array of
 * names, shows the first name, resets selectedIndex to 0 and builds a new WheelPickerDialog over
 * the names. Tapping the brand row opens the picker at selectedIndex. OK starts the next screen
 * with the chosen brand id and type 2, or shows a toast when no brand sits at that index.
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

public class ShareGoodsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * brands and brandNames share order and length, so selectedIndex indexes both.
	 */
	private List<BrandInfo> brands = new ArrayList<BrandInfo>();
	private String[] brandNames;
	private WheelPickerDialog brandPicker;
	/**
	 * Set by the picker and reset to 0 after each successful load.
	 */
	private int selectedIndex = 0;
	private TextView brandNameView;

	private Dialog progressDialog;
	private View loadingView, failView;

	private RequestHandle<?> loadRequest;
	private ShopApi apiClient;
	private BrandsCallback brandsCallback;

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("我要共享");
		findViewById(R.id.ib_back).setOnClickListener(this);
		loadingView = findViewById(R.id.fl_loading);
		loadingView.setVisibility(View.VISIBLE);
		failView = findViewById(R.id.fl_failNet);

		findViewById(R.id.ll_brand).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		brandNameView = (TextView) findViewById(R.id.tv_brand);

		TextView infoTitleView = (TextView) findViewById(R.id.tv_info_title);
		TextView infoContentView = (TextView) findViewById(R.id.tv_info_content);
		infoTitleView.setText("共享说明");
		infoContentView.setText(getResources().getString(R.string.sale_share_help));
	}

	@Override
	protected void reload() {
		// Also called by the retry button on the failure view; cancelling first stops two loads
		// from both rewriting the list.
		if (loadRequest != null)
			loadRequest.cancel();

		loadRequest = apiClient.getBrandList(brandsCallback, "0");
		apiClient.addToQueue(loadRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_brand:
			// The picker is null until the first successful load, so a tap before that does
			// nothing.
			if (brandPicker != null) {
				brandPicker.show(selectedIndex);
			}
			break;

		case R.id.tv_ok:
			Intent intent = new Intent(this, PublishGoodsActivity.class);
			// The range check covers an empty list: selectedIndex 0 with size 0 shows the toast
			// instead.
			if (selectedIndex >= 0 && selectedIndex < brands.size()) {
				intent.putExtra("id", brands.get(selectedIndex).id);
				intent.putExtra("type", 2);
				startActivity(intent);
			}else{
				ToastUtils.showToast(this, "未知错误,请重试");
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sale_goods);

		progressDialog = new DialogFactory(this).createDiyDialog();
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false after dismissing leaves the key to the dialog's own handling as
				// well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});

		apiClient = ((BaseApplication) getApplication()).appState;
		Type brandType = new TypeToken<Group<BrandInfo>>() {
		}.getType();
		brandsCallback = new BrandsCallback(this, brandType);
		adjustTitleHeight(findViewById(R.id.ll_title));

		initViews();
		reload();
	}

	/**
	 * Every launch from this screen, the one in onClick included, gets the enter animation and no
	 * exit animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_anim_in, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_anim_in, 0);
	}

	private class BrandsCallback extends StatusResponseHandler<BrandInfo> {

		public BrandsCallback(Context context, Type clsType) {
			super(context, clsType);
		}

		@Override
		protected void onResult(ResponseObject rspObj, ErrorInfo error) {
			// Hidden on every result, so neither success nor error keeps the overlay up.
			loadingView.setVisibility(View.GONE);
			if (rspObj != null && rspObj instanceof Group) {
				Group<BrandInfo> brands = (Group<BrandInfo>) rspObj;
				ShareGoodsActivity.this.brands.clear();
				ShareGoodsActivity.this.brands.addAll(brands);

				// Example: three brands give an array of length 3, and the row shows the first
				// name. An empty list gives length 0 and leaves the row text unchanged.
				brandNames = new String[ShareGoodsActivity.this.brands.size()];
				for (int i = 0; i < ShareGoodsActivity.this.brands.size(); i++) {
					brandNames[i] = ShareGoodsActivity.this.brands.get(i).brand_name;
					if (i == 0) {
						brandNameView.setText(brandNames[i]);
					}
				}
				
				selectedIndex = 0;
				// A new picker for each load keeps its entries in step with the current list.
				brandPicker = new WheelPickerDialog(ShareGoodsActivity.this,
						brandNames, "请选择品牌");
				brandPicker.setListener(new WheelPickerDialog.OnItemPickListener() {

					@Override
					public void onItemScrolled(WheelPickerDialog dialog,
							int index) {
					}

					@Override
					public void onItemSelected(WheelPickerDialog dialog,
							int index) {
						selectedIndex = index;
						if (brandNames != null)
							brandNameView.setText(brandNames[index]);
					}
				});
			}

			// The retry listener is set again on each error; a click hides the failure view, shows
			// the overlay and loads again.
			if (error != null) {
				failView.setVisibility(View.VISIBLE);
				failView.findViewById(R.id.btn_failNet).setOnClickListener(
						new View.OnClickListener() {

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
}
