/*
 * Loads the signed-in user's business shop record from the server and shows it as a locked,
 * read-only form, with a licence photo that can be replaced from the gallery or the camera.
 * onCreate prepares the photo directory and file name, wires the views, then calls reload(), which
 * queues a request; ShopInfoCallback stores the result in shopInfo and bindShopInfo fills the
 * form. Only a shop at level 0 gets a button that opens BusinessEditActivity under request code 2,
 * and an OK result from that screen closes this one. finish() cancels outstanding requests before
 * the screen goes away.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.BusinessShopInfo;
import com.telvitec.jinuary.usershop.util.CityPickerDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class BusinessInfoActivity extends BaseActivity {

	public String className = getClass().getSimpleName();

	private EditText shequInput;
	private EditText infoInput;
	private EditText nameInput;
	private EditText mobileInput;

	private TextView areaText;
	private TextView typeText;
	private ImageView photoView;
	private ScrollView scrollView;
	private Dialog photoDialog;
	private CityPickerDialog areaPicker;
	private int imageWidth = 750, imageHeight = 320;
	private BusinessShopInfo shopInfo;

	private RequestHandle<?> pendingRequest;
	/**
	 * Handle of the latest shop-info request; reload() cancels the previous handle first, so at
	 * most one such request is queued from here, and finish() cancels it as well.
	 */
	private RequestHandle<?> shopInfoRequest;

	private Dialog loadingDialog;
	/**
	 * photoDir is set once in onCreate, photoFileName is regenerated before each camera launch,
	 * and photoPath holds the resolved file of the last captured or picked image.
	 */
	private String photoDir, photoPath, photoFileName;

	/**
	 * These codes tell gallery and camera results apart in onActivityResult; code 2 is used
	 * separately for the edit screen.
	 */
	private final int galleryRequestCode = 0, cameraRequestCode = 1;

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("商家认证");

		// The inherited contentView acts as a loading overlay here; it stays visible until
		// ShopInfoCallback hides it.
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);

		nameInput = (EditText) findViewById(R.id.et_name);
		mobileInput = (EditText) findViewById(R.id.et_mobile);

		infoInput = (EditText) findViewById(R.id.et_info);
		shequInput = (EditText) findViewById(R.id.et_shequ);
		areaText = (TextView) findViewById(R.id.tv_area);
		typeText = (TextView) findViewById(R.id.tv_type);

		photoView = (ImageView) findViewById(R.id.iv_photo);

		photoView.setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.ll_area).setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.sv);

	}

	/**
	 * Requires shopInfo to be non-null, so it runs only from the callback after a successful
	 * parse. It disables every input, hides the confirm button and reveals the type row before
	 * filling in the values.
	 */
	private void bindShopInfo() {

		infoInput.setEnabled(false);
		mobileInput.setEnabled(false);
		nameInput.setEnabled(false);
		shequInput.setEnabled(false);
		mobileInput.setEnabled(false);
		photoView.setClickable(false);
		findViewById(R.id.ll_area).setClickable(false);
		findViewById(R.id.tv_ok).setVisibility(View.GONE);
		photoView.setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.ll_type).setVisibility(View.VISIBLE);

		areaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		nameInput.setText(shopInfo.name);
		mobileInput.setText(shopInfo.mobile);
		shequInput.setText(shopInfo.shequ);
		infoInput.setText(shopInfo.info);

		// String concatenation turns a null province, city or area into the text "null" rather
		// than failing.
		areaText.setText(shopInfo.province + " "+shopInfo.city+" "+ shopInfo.area);

		// Level 0 brings the confirm button back, relabelled, so it is the only level from which
		// the edit screen can be opened; a level outside 0 to 2 leaves typeText at its layout
		// default.
		if (shopInfo.shop_level == 0) {
			typeText.setText("个人商家");
			((TextView) findViewById(R.id.tv_ok)).setText("修改信息");
			findViewById(R.id.tv_ok).setVisibility(View.VISIBLE);
		} else if (shopInfo.shop_level == 1) {
			typeText.setText("品牌商家");
		} else if (shopInfo.shop_level == 2) {
			typeText.setText("品牌审核中");
		}
		ImageOptions.imageLoader.displayImage(shopInfo.b_licence, photoView,
				ImageOptions.rgbOptions);

	}

	/**
	 * The dialog is built lazily on first use and reused afterwards. Its width is reapplied after
	 * every show as nine tenths of the screen width, computed with integer division: a width of
	 * 1085 gives 1085 / 10 = 108, times 9 = 972.
	 */
	private void showPhotoDialog() {

		if (photoDialog == null) {
			photoDialog = new Dialog(this, R.style.dialog_share);
			View content = View.inflate(this, R.layout.dialog_select_photo,
					null);
			content.findViewById(R.id.btn_gallery).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							photoDialog.dismiss();
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent,
									galleryRequestCode);
						}
					});
			content.findViewById(R.id.btn_camera).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							photoDialog.dismiss();
							// A fresh name per capture gives each photo its own file, and
							// onActivityResult later joins photoDir and this same name to find it,
							// so the field must not change while the camera is open.
							photoFileName = createPhotoFileName();
							Intent takePhotoIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							Uri uri = Uri.fromFile(new File(photoDir,
									photoFileName));
							takePhotoIntent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
							takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									uri);
							startActivityForResult(takePhotoIntent,
									cameraRequestCode);
						}
					});
			content.findViewById(R.id.btn_cannel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							photoDialog.dismiss();
						}
					});

			Window window = photoDialog.getWindow();
			window.setWindowAnimations(R.style.dialog_animation_bottom); // 添加动画
			window.setGravity(Gravity.BOTTOM);

			photoDialog.setCancelable(true);
			photoDialog.setCanceledOnTouchOutside(true);
			photoDialog.setContentView(content);
		}
		photoDialog.show();

		LayoutParams params = photoDialog.getWindow().getAttributes();
		params.width = ScreenUtils.getScreenWidth(this) / 10 * 9;
		photoDialog.getWindow().setLayout(params.width, LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Parses the response as a BusinessShopInfo using the type passed from reload(). The overlay
	 * is hidden on every result; the form is bound only when a BusinessShopInfo arrives, and a
	 * non-null error additionally shows the base class's failure view.
	 */
	private class ShopInfoCallback extends StatusResponseHandler<BusinessShopInfo> {

		public ShopInfoCallback(Context context, Type type) {
			super(context, type);
		}

		@Override
		protected void onResult(ResponseObject statusInfo, ErrorInfo errorInfo) {
			contentView.setVisibility(View.GONE);
			if (statusInfo != null
					&& statusInfo instanceof BusinessShopInfo) {
				shopInfo = (BusinessShopInfo) statusInfo;
				bindShopInfo();
			}
			if (errorInfo != null) {
				showFailNetDefault();
			}
		}
	}

	@Override
	public void finish() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		if (shopInfoRequest != null) {
			shopInfoRequest.cancel();
		}
		KeyboardUtils.hideKeyboard(nameInput, this);
		super.finish();
	}

	@Override
	protected void reload() {
		if (shopInfoRequest != null) {
			shopInfoRequest.cancel();
		}
		shopInfoRequest = appState.getBusinessShop(new ShopInfoCallback(this,
				new TypeToken<BusinessShopInfo>() {
				}.getType()));

		appState.addToQueue(shopInfoRequest);

	}

	@SuppressLint("SimpleDateFormat")
	public String createPhotoFileName() {
		String fileName = "";
		String dateFormat = "yyyyMMddHHmmssSS";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		fileName = sdf.format(new Timestamp(System.currentTimeMillis()));
		return fileName + ".jpg";
	}

	/**
	 * The trailing separator matters because onActivityResult builds the path by plain
	 * concatenation of this directory and the file name.
	 */
	public String getPhotoDir() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ "DCIM" + File.separator + "Camera" + File.separator;
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 is the edit screen started from onClick; a successful edit closes this screen.
		if (requestCode == 2 && resultCode == RESULT_OK)
			finish();

		if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			// Rebuilds the path that the camera intent was told to write to through EXTRA_OUTPUT.
			photoPath = photoDir + photoFileName;
			Uri uri = Uri.fromFile(new File(photoPath));
			ImageOptions.imageLoader.displayImage("file://" + photoPath, photoView,
					ImageOptions.rgbOptions);
		}

		if (requestCode == galleryRequestCode && resultCode == RESULT_OK
				&& data != null) {
			Uri uri = data.getData();
			Cursor cursor = null;
			photoPath = null;
			// On API 19 and above, a document id has the form "type:id", and the part after the
			// first colon is used as the media _ID; for example, "image:42" gives "42". An id
			// without a colon is used whole, because indexOf returns -1 and -1 + 1 = 0.
			if (Build.VERSION.SDK_INT >= 19
					&& DocumentsContract.isDocumentUri(this, uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				String id = docId.substring(docId.indexOf(':') + 1);
				String[] projection = {MediaStore.Images.Media.DATA};
				cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, MediaStore.Images.Media._ID + "=?",
						new String[]{id}, null);
				int columnIndex = cursor.getColumnIndex(projection[0]);
				// If the query matches no row, photoPath stays null and the toast below is shown.
				if (cursor.moveToFirst()) {
					photoPath = cursor.getString(columnIndex);
				}
			} else {
				// For other URIs, the path is taken from the DATA column of the first row.
				cursor = getContentResolver().query(uri,
						new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				if (cursor.moveToFirst()) {
					photoPath = cursor.getString(0);
				}
			}
			// A null or empty path, from either branch, leads to the failure toast instead of a
			// display attempt.
			if (!TextUtils.isEmpty(photoPath)) {
				ImageOptions.imageLoader.displayImage("file://" + photoPath,
						photoView, ImageOptions.rgbOptions);
			} else {
				ToastUtils.showToast(this, "获取相册图片失败");
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_photo:
				showPhotoDialog();
				break;

			case R.id.ll_area:
				if (areaPicker != null) {
					areaPicker.show();
				}
				break;
			case R.id.tv_ok:
				Intent intent = new Intent(BusinessInfoActivity.this,
						BusinessEditActivity.class);
				intent.putExtra("info", shopInfo);
				startActivityForResult(intent, 2);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The photo directory and file name are ready before any click can open the camera;
		// initViews must run before reload() so the callback finds its views assigned.
		super.onCreate(savedInstanceState);
		loadingDialog = new DialogFactory(this).createDiyDialog();
		loadingDialog.setCancelable(false);
		photoDir = getPhotoDir();
		photoFileName = createPhotoFileName();
		setContentView(R.layout.activity_business_info);
		adjustTitleHeight(findViewById(R.id.ll_title));
		initViews();
		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The push SDK's pause and resume calls are paired with this screen's own lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
