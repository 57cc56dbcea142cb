/*
 * Shop certification form that uploads a licence photo with the shop details. onCreate restores
 * the passed-in shop info and the photo file name, builds the views, starts the city-list request
 * through reload and prefills the form. The area picker only exists after the city request
 * succeeds. The photo comes from the camera (a timestamped file under DCIM/Camera) or the gallery
 * and is resolved to a local path in photoPath. The OK button validates the fields and turns
 * picker positions into ids. It then runs UpdateShopTask, whose success sets the shared shop_level
 * to 2 and finishes with RESULT_OK.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.HttpClient;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.ui.SignUtil;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.BusinessShopInfo;
import com.telvitec.jinuary.usershop.type.CityInfo;
import com.telvitec.jinuary.usershop.util.CityPickerDialog;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BusinessEditActivity extends BaseActivity {
	public String className = getClass().getSimpleName();


	private EditText nameEdit;
	private EditText mobileEdit;
	private EditText infoEdit;
	private EditText shequEdit;
	private TextView areaText;
	private ImageView photoView;
	private ScrollView scrollView;

	private BusinessShopInfo shopInfo;
	private CityPickerDialog areaPicker;
	private RequestHandle<?> cityRequest;

	private String photoDir;
	private String photoPath;
	private String photoFileName;
	private Dialog photoDialog;
	private Dialog loadingDialog;

	private final int typeCreate = 0;
	private final int typeUpdate = 1;
	private UpdateShopTask submitTask;
	private int maxWidth = 750;
	private int maxHeight = 320;

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_title)).setText("商家认证");

		// Loading overlay, visible from the start until CityListCallback hides it.
		contentView =  findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);

		nameEdit = (EditText) findViewById(R.id.et_name);
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		infoEdit = (EditText) findViewById(R.id.et_info);
		shequEdit = (EditText) findViewById(R.id.et_shequ);	
		areaText = (TextView) findViewById(R.id.tv_area);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		photoView.setOnClickListener(this);

		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.ll_area).setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.sv);


	}

	/**
	 * Only runs when a BusinessShopInfo was passed in. The licence image is only displayed and
	 * photoPath is not set, so submitting still requires picking a new photo.
	 */
	private void fillForm() {
		if (shopInfo != null) {
			nameEdit.setText(shopInfo.name);
			mobileEdit.setText(shopInfo.mobile);
			shequEdit.setText(shopInfo.shequ);
			infoEdit.setText(shopInfo.info);
			areaText.setText(shopInfo.province + " " + shopInfo.city + " "
					+ shopInfo.area);
			ImageOptions.imageLoader
					.displayImage(shopInfo.b_licence, photoView, ImageOptions.rgbOptions);
		}
	}

	/**
	 * Built once and reused. On API 23+ each button either requests its permission, with the
	 * result handled in onRequestPermissionsResult under the same request code, or proceeds
	 * directly.
	 */
	private void showPhotoDialog() {
		if (photoDialog == null) {
			photoDialog = new Dialog(this, R.style.dialog_share);
			View cameraView = View.inflate(this, R.layout.dialog_select_photo,
					null);
			cameraView.findViewById(R.id.btn_gallery).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
										BusinessEditActivity.this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									ActivityCompat
											.requestPermissions(BusinessEditActivity.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													13107);
								} else {
									openGallery();
								}
							} else {
								openGallery();
							}
						}
					});
			cameraView.findViewById(R.id.btn_camera).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(BusinessEditActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
									ActivityCompat
											.requestPermissions(BusinessEditActivity.this,
													new String[] { Manifest.permission.CAMERA },
													8738);
								} else {
									openCamera();
								}
							} else {
								openCamera();
							}
						}
					});
			cameraView.findViewById(R.id.btn_cannel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							photoDialog.dismiss();
						}
					});
			Window window = photoDialog.getWindow();
			window.setWindowAnimations(R.style.dialog_animation_bottom);
			window.setGravity(Gravity.BOTTOM);
			photoDialog.setCancelable(true);
			photoDialog.setCanceledOnTouchOutside(true);
			photoDialog.setContentView(cameraView);
		}
		photoDialog.show();
		// Width is 9/10 of the screen with integer division: 1080 / 10 * 9 = 972.
		photoDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this) / 10 * 9,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * A new name for each capture. onActivityResult rebuilds the output path from photoDir and
	 * this name under request code 1.
	 */
	private void openCamera() {

		photoDialog.dismiss();
		photoFileName = createPhotoFileName();
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		Uri uri = Uri.fromFile(new File(photoDir, photoFileName));
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// camera request
		startActivityForResult(intent, 1);
	}

	private void openGallery() {

		photoDialog.dismiss();

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction("android.intent.action.GET_CONTENT");
		// gallery request
		startActivityForResult(intent, 0);
	}

	/**
	 * Cancels the pending city request and upload before closing, so their callbacks do not touch
	 * this screen afterwards.
	 */
	@Override
	public void finish() {
		if (cityRequest != null) {
			cityRequest.cancel();
		}
		KeyboardUtils.hideKeyboard(nameEdit, this);

		if (submitTask != null) {
			submitTask.cancelTask();
		}
		super.finish();
	}

	/**
	 * Dismisses the overlay and the loading dialog on every outcome. Only a Group result creates
	 * the picker, and the picker's selection updates the area text.
	 */
	private class CityListCallback extends StatusResponseHandler<CityInfo> {
		public CityListCallback(Context context, Type type) {
			super(context, type);
		}

		@Override
		protected void onResult(ResponseObject object, ErrorInfo error) {
			contentView.setVisibility(View.GONE);
			loadingDialog.dismiss();

			if (object != null && object instanceof Group) {
				Group<CityInfo> group = (Group<CityInfo>) object;
				areaPicker = new CityPickerDialog(BusinessEditActivity.this,
						group);
				areaPicker
						.setListener(new CityPickerDialog.OnCityPickedListener() {

							@Override
							public void onPicked(String province,
									String city, String area) {
								areaText.setText(province + " " + city + " "
										+ area);
							}
						});
			}

			if (error != null) {
				showFailNetDefault();
			}
		}
	}

	@Override
	protected void reload() {
		if (cityRequest != null) {
			cityRequest.cancel();
		}
		cityRequest = appState
				.getArea(new CityListCallback(this,
						new TypeToken<Group<CityInfo>>() {
						}.getType()));
		appState.addToQueue(cityRequest);
	}

	@SuppressLint("SimpleDateFormat")
	public String createPhotoFileName() {
		String fileName = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSS");
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Date date = ts;
		fileName = formatter.format(date);
		fileName += ".jpg";
		return fileName;
	}

	/**
	 * Ends with a separator, so photoDir + photoFileName concatenates into a full path.
	 */
	public String getPhotoDir() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ "DCIM" + File.separator + "Camera" + File.separator;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 相机
		if (requestCode == 1
				&& resultCode == RESULT_OK) {
			// The intent data is not used. The path comes from fields that survive recreation
			// through onSaveInstanceState.
			photoPath = photoDir + photoFileName;
			Uri uri = Uri.fromFile(new File(photoPath));
			ImageOptions.imageLoader.displayImage("file://" + photoPath, photoView,
					ImageOptions.rgbOptions);
		}

		// 相册
		if (requestCode == 0
				&& resultCode == RESULT_OK) {
			if (intent == null) {
				return;
			}
			Uri selectedImage = intent.getData();

			Cursor cursor;
			// Media document URIs (API 19+) carry the row id after the colon, so "image:42" gives "42",
			// which is looked up by _ID in MediaStore.
			if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, selectedImage)
					&& "com.android.providers.media.documents".equals(selectedImage.getAuthority())) {
				String documentId = DocumentsContract.getDocumentId(selectedImage);
				String selection = null;
				String[] selectionArgs = null;
				selection= MediaStore.Images.Media._ID + "=?";
				String id = documentId.split(":")[1];
				selectionArgs = new String[]{id};
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, selection, selectionArgs, null);
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if(cursor.moveToFirst()){
					photoPath = cursor.getString(columnIndex);
				}
			}else{
				// Other URIs are queried directly for the DATA column. A negative column index
				// means the provider has no such column, and photoPath is left unchanged.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = this.getContentResolver().query(selectedImage, filePathColumn,
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						photoPath = cursor.getString(columnIndex);
					}
				}
			}

			if (!TextUtils.isEmpty(photoPath)) {
				ImageOptions.imageLoader.displayImage("file://" + photoPath, photoView,
						ImageOptions.rgbOptions);
			} else {
				ToastUtils.showUniqueToast(this, "获取相册图片失败");
			}
			// Both lookup branches assign cursor, so it is closed here after the path has been
			// read.
			if(cursor != null){
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.iv_photo:
			showPhotoDialog();
			break;
		case R.id.ll_area:
			// Does nothing until the city list has loaded.
			if (areaPicker != null) {
				areaPicker.show();
			}
			break;
		case R.id.tv_ok:
			// Checked first because the province, city and area ids below are read from the
			// picker's data.
			if (areaPicker == null) {
				ToastUtils.showUniqueToast(this, "省市区不存在请重新输入");
				return;
			}
			String name = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				nameEdit.setError("不能为空");
				nameEdit.requestFocus();
				return;
			}
			String mobile = mobileEdit.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				mobileEdit.setError("不能为空");
				mobileEdit.requestFocus();
				return;
			}
			// Wheel positions index the nested lists; for example, province 2 and city 0 give
			// getCityInfos().get(2).city.get(0).id. area_id stays "" when the chosen city has a
			// null or empty area list.
			int provinceIndex = areaPicker.getProvinceWheel().getCurrentItem();
			int cityIndex = areaPicker.getCityWheel().getCurrentItem();
			int areaIndex = areaPicker.getAreaWheel().getCurrentItem();
			String province_id = areaPicker.getCityInfos().get(provinceIndex).id
					+ "";
			String city_id = areaPicker.getCityInfos().get(provinceIndex).city
					.get(cityIndex).id + "";
			String area_id = "";
			if (areaPicker.getCityInfos().get(provinceIndex).city.get(cityIndex).area != null
					&& !areaPicker.getCityInfos().get(provinceIndex).city.get(
							cityIndex).area.isEmpty()) {
				area_id = areaPicker.getCityInfos().get(provinceIndex).city
						.get(cityIndex).area.get(areaIndex).id + "";
			}
			String shequ = shequEdit.getText().toString().trim();
			if (TextUtils.isEmpty(shequ)) {
				shequEdit.setError("不能为空");
				shequEdit.requestFocus();
				return;
			}
			String info = infoEdit.getText().toString().trim();
			if (TextUtils.isEmpty(info)) {
				infoEdit.setError("不能为空");
				infoEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(photoPath)) {
				ToastUtils.showUniqueToast(this, "图片不能为空");
				return;
			}
			// Returns silently, without a toast, when the user is not logged in.
			if (!LoginHelper.isLoggedIn(this)) {
				return;
			}
			// Not cancelable, so it stays until handleResult dismisses it.
			loadingDialog.show();
			// A previous upload is cancelled so two submissions never run at once.
			if(submitTask != null)
				submitTask.cancel(true);

			// Latitude and longitude are sent as empty strings.
			submitTask = new UpdateShopTask(
					name,
					mobile,
					province_id,
					city_id,
					area_id,
					"",
					"",
					shequ, info);
			submitTask.execute(new Void[0]);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new DialogFactory(this).createDiyDialog();
		loadingDialog.setCancelable(false);
		// Uses the intent extra on first launch and the saved bundle after recreation, with the
		// same "info" key as onSaveInstanceState.
		if (savedInstanceState == null) {
			shopInfo = (BusinessShopInfo) getIntent().getSerializableExtra(
					"info");
		} else {
			shopInfo = (BusinessShopInfo) savedInstanceState
					.getSerializable("info");
		}
		photoDir = getPhotoDir();
		// Restoring the name means a camera result that arrives after recreation still points to
		// the file the camera was told to write.
		photoFileName = savedInstanceState == null ? createPhotoFileName()
				: savedInstanceState.getString("photoFileName", createPhotoFileName());
		setContentView(R.layout.activity_business_info);
		adjustTitleHeight(findViewById(R.id.ll_title));
		// Views must exist before reload and fillForm touch them.
		initViews();
		reload();
		fillForm();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// JPush onPause and onResume calls are paired with the activity lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The gallery and camera codes match those requested in showPhotoDialog. The camera branch
		// repeats openCamera's steps, and a denial for code 4369 closes the screen.
		switch (requestCode) {

		case 13107:// gallery
		{
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openGallery();
			}
			break;
		}
		case 8738: {// camera
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photoDialog.dismiss();
				photoFileName = createPhotoFileName();
				Intent intent;
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				Uri uri = Uri.fromFile(new File(photoDir, photoFileName));
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);
			}
			break;
		}
		case 4369: {
			if (!(grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				finish();
			}
			break;
		}
		default:
			break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("info", shopInfo);
		outState.putString("photoFileName", photoFileName);
	}

	/**
	 * Raw AsyncTask. doInBackground runs sendUpdate off the main thread, and onPostExecute passes
	 * the string result to handleResult on the main thread.
	 */
	private class UpdateShopTask extends AsyncTask{
		/**
		 * Held per task so cancelTask can abort this task's in-flight post.
		 */
		HttpClient http = new HttpClient();
		private String name;
		private String mobile;
		private String provinceId;
		private String cityId;
		private String areaId;
		private String latitude;
		private String longitude;
		private String shequ;
		private String info;

		public UpdateShopTask(String name, String mobile, String provinceId, String cityId, String areaId, String latitude, String longitude, String shequ, String info) {
			this.name = name;
			this.mobile = mobile;
			this.provinceId = provinceId;
			this.cityId = cityId;
			this.areaId = areaId;
			this.latitude = latitude;
			this.longitude = longitude;
			this.shequ = shequ;
			this.info = info;
		}


		/**
		 * Posts the form fields together with the AppConstants login values. The file map sends
		 * the image under the key "img".
		 */
		protected String sendUpdate(Void... arg0) {
			String host = "https://api.shop.example/laravel/public/api/updateBusinessShop";
			Map<String, String> parameter = new HashMap<String, String>();
			Map<String, String> fileMap = new HashMap<String, String>();
			parameter.put("adminName", AppConstants.nickname);
			parameter.put("adminPwd", AppConstants.password);
			parameter.put("name", name);
			parameter.put("mobile", mobile);
			parameter.put("province_id", provinceId);
			parameter.put("city_id", cityId);
			parameter.put("area_id", areaId);
			parameter.put("latitude", latitude);
			parameter.put("longitude", longitude);
			parameter.put("shequ", shequ);
			parameter.put("info", info);
			parameter.put("version", "1");
			parameter.put("channel", "android");
			// Seconds since the epoch; 1234567 ms gives 1234.
			long templong = (long) (System.currentTimeMillis() / 1000);
			parameter.put("timespace", templong + "");

			// Only version, channel and timespace are signed, joined with "-"; for timespace 1234
			// the key is "version=1-channel=android-timespace=1234".
			String waitKey = "version=1-channel=android-timespace=" + templong;

			parameter.put("sign", SignUtil.sign(waitKey));

			// photoPath is read from the activity when the task runs, not when it is constructed.
			fileMap.put("img", photoPath);

			return http.post(host, parameter, fileMap);
		}

		/**
		 * cancel(true) marks the task cancelled and interrupts it, while abort stops the HTTP
		 * request itself.
		 */
		public void cancelTask(){
			cancel(true);
			http.abort();
		}


		/**
		 * Parses the response as BasicStatus. Status "_0000" is treated as success: it shows a
		 * toast, sets shop_level to 2 (which BusinessCenterActivity reads on resume), returns
		 * RESULT_OK and finishes. Any other status shows the server's msg, and a null parse result
		 * shows nothing.
		 */
		protected void handleResult(String results) {
			loadingDialog.dismiss();
			super.onPostExecute(results);
			Gson gson = new Gson();
			BasicStatus info = gson.fromJson (results, BasicStatus.class);
			if(info != null)
				if(!info.status.equals("_0000"))
					ToastUtils.showUniqueToast(BusinessEditActivity.this, info.msg);//异常返回值或请求
					else{
					ToastUtils.showUniqueToast(BusinessEditActivity.this, "申请成功");
					AppConstants.userInfo.shop_level = 2;
					setResult(RESULT_OK, new Intent());
					finish();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return sendUpdate((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}
	}

}
