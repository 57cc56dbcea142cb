/*
 * Binds a bank card to the shop account. The user types name, ID number, card number and branch,
 * picks a province and city on two wheels that slide up from the bottom, and picks a bank from a
 * list fetched from the server. Province and city data are parsed from the city.json asset on a
 * background thread the first time the city row is tapped, then kept in provinces and cityMap for
 * later taps. The bank list is requested whenever bankList is empty and is otherwise reused.
 * Submitting queues a bind request, and its callback replaces the cached AppConstants.userInfo.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.client.BasicStatusParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.wheelview.ArrayWheelAdapter;
import com.telvitec.jinuary.common.view.wheelview.OnWheelChangedListener;
import com.telvitec.jinuary.common.view.wheelview.OnWheelScrollListener;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.BankApi;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;
import com.telvitec.jinuary.usershop.v1.type.XDBankInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 小店绑定银行卡
 * 
 */
public class XDBindBankActivity extends BaseActivity implements OnWheelChangedListener, OnWheelScrollListener {

	public String tag = getClass().getSimpleName();

	private EditText etName, etIdCard, etBankCode, etBranch;
	private TextView tvCity, tvBank;
	private LinearLayout llCity;
	private Button btnAdd;
	
	private ScrollView scrollView;

	/** 选择城市 */
	private WheelView wheelProvince, wheelCity;
	private LinearLayout llWheel;
	private View wheelClick;
	private JSONObject cityJson = null;
	private Map<String, String[]> cityMap = new HashMap<String, String[]>();// 存放城市
	private Map<String, String[]> districtMap = new HashMap<String, String[]>();// 存放区县
	/**
	 * provinces is filled by parseCityJson. After that, cities holds the names for the province
	 * chosen on the wheel, set by loadCities, while districts is only written during parsing.
	 */
	private String[] provinces, cities, districts;
	/**
	 * Full open height of the wheel panel in pixels: two fifths of the screen height, computed in
	 * onCreate before initViews reads it. For a 1920 px screen, 1920 / 5 * 2 = 768.
	 */
	private int wheelHeight;

	/** 选银行对话框 */
	private Dialog bankDialog;
	private ListView bankListView;
	private BankListAdapter bankAdapter;
	private List<XDBankInfo> bankList = new ArrayList<XDBankInfo>();

	/**
	 * Handles of the pending bind and bank-list requests, kept so that a repeated request or
	 * finish() can cancel them.
	 */
	private RequestHandle<?> bindTask, queryTask;
	private BindCallback bindCallback;
	private BankListCallback bankListCallback;
	private Dialog queryDialog, progressDialog;

	/**
	 * Sends nothing and shows no dialog unless LoginHelper reports a login. Any earlier bind
	 * request is cancelled first, so only the newest one is pending. progressDialog is dismissed
	 * in BindCallback.onResult.
	 */
	@SuppressLint("SimpleDateFormat")
	private void bindBank(boolean showDialog, String name, String bankCard, String province, String city, String bank,
			String branch, String tel) {
		if (LoginHelper.isLoggedIn(this)) {
			if (showDialog) {
				progressDialog.show();
			}
			if (null != bindTask) {
				bindTask.cancel();
			}
			bindTask = appState.bindBankCard(bindCallback, name, bankCard, province, city, bank, branch, tel);
			appState.addToQueue(bindTask);
		}
	}

	/**
	 * Looks up the city names for the province at index. Only when cityMap has an entry for it is
	 * the city wheel reset to its first row and given a new adapter.
	 */
	private void loadCities(int index) {
		cities = cityMap.get(provinces[index]);
		if (null != cities) {
			wheelCity.setCurrentItem(0);
			wheelCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		}
	}

	/**
	 * Both wheels are sized from wheelHeight, so onCreate must compute it before this runs. The
	 * wheelClick overlay starts hidden; showCityWheel shows it while the panel is open, and a tap
	 * on it closes the panel.
	 */
	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("绑定银行卡");
		etName = (EditText) findViewById(R.id.et_name);
		etIdCard = (EditText) findViewById(R.id.et_idcard);
		etBankCode = (EditText) findViewById(R.id.et_bankcode);
		etBranch = (EditText) findViewById(R.id.et_creat);
		llCity = (LinearLayout) findViewById(R.id.ll_city);
		llCity.setOnClickListener(this);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvBank = (TextView) findViewById(R.id.tv_bank);
		tvBank.setOnClickListener(this);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.sv);
		
		wheelClick = findViewById(R.id.wheel_click);
		wheelClick.setOnClickListener(this);
		wheelClick.setVisibility(View.GONE);
		llWheel = (LinearLayout) findViewById(R.id.ll_wheel);
		wheelProvince = (WheelView) findViewById(R.id.wheel_province);
		wheelCity = (WheelView) findViewById(R.id.wheel_city);
		wheelProvince.setHeightDip(wheelHeight / 7);
		wheelProvince.addChangingListener(this);
		wheelCity.setHeightDip(wheelHeight / 7);
		wheelCity.addChangingListener(this);
		wheelProvince.addScrollingListener(this);
		wheelCity.addScrollingListener(this);
	}
	
	/**
	 * 用户信息带入。
	 */
	private void fillUserInfo(){
		// A card counts as already bound when userInfo.bankNumber differs from
		// AppConstants.defaultShopId, so bankNumber must be non-null for this equals call. Then
		// every input is disabled, the submit button is hidden, and the stored values are shown,
		// with province and city joined in tvCity.
		UserInfo userInfo = AppConstants.userInfo;
		if(null != userInfo){
			if(!userInfo.bankNumber.equals(AppConstants.defaultShopId)){
				btnAdd.setVisibility(View.GONE);
				etBankCode.setEnabled(false);
				etBranch.setEnabled(false);
				etIdCard.setEnabled(false);
				etName.setEnabled(false);
				tvBank.setEnabled(false);
				tvCity.setEnabled(false);
				llCity.setEnabled(false);
				
				etBankCode.setText(userInfo.bankNumber);
				etBranch.setText(userInfo.branch);
				etIdCard.setText(userInfo.credentNo);
				etName.setText(userInfo.bankName);
				tvCity.setText(userInfo.bankProvince + userInfo.bankCity);
				tvBank.setText(userInfo.bank);
			}
		}
	}

	/**
	 * Animates a view's height between two values over 300 ms by reposting itself on each
	 * animation frame. When time runs out it stops reposting and scrolls the form's ScrollView to
	 * the bottom. The running flag is written here but not read in this class.
	 */
	private class SlideAnimation implements Runnable {
		private int from, to;
		private long startTime;
		private long duration = 300;
		private View view;
		private Interpolator interpolator;
		private boolean running = false;

		public SlideAnimation(int fromHeight, int toHeight, View view) {
			from = fromHeight;
			to = toHeight;
			this.view = view;
			startTime = System.currentTimeMillis();
			interpolator = new AccelerateInterpolator();
		}

		private float getInterpolatedProgress() {
			float progressRaw = (float) (System.currentTimeMillis() - startTime) / duration;
			// Raw progress is clamped to 1 before interpolation, so the frame that runs after the
			// duration sets the height exactly to the target.
			float progressInterpolated = interpolator.getInterpolation(Math.min(1f, progressRaw));
			return progressInterpolated;
		}

		@Override
		public void run() {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Example: sliding from 0 to 768 px, 150 ms in gives raw progress 0.5. The default
			// AccelerateInterpolator squares it to 0.25, so the height is 0 + 768 * 0.25 = 192.
			params.height = (int) (from + (to - from) * getInterpolatedProgress());
			view.requestLayout();
			long currTime = System.currentTimeMillis();
			// Frames keep reposting while elapsed time is within the duration. The first frame
			// past it writes the final height and ends the loop.
			if (currTime - startTime <= duration) {
				ViewCompat.postOnAnimation(view, this);
				running = true;
			} else {
				running = false;
				scrollView.post(new Runnable() {
					
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		}
	}

	/**
	 * Each opening resets both wheels to their first rows and writes that pair into tvCity, so an
	 * earlier choice is replaced as soon as the panel opens. provinces must already be parsed;
	 * onClick parses it before calling this.
	 */
	private void showCityWheel() {
		KeyboardUtils.hideKeyboard(etName, this);
		wheelClick.setVisibility(View.VISIBLE);
		wheelProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
		wheelProvince.setCurrentItem(0);
		loadCities(0);
		updateCityText();
		ViewCompat.postOnAnimation(llWheel, new SlideAnimation(0, wheelHeight, llWheel));
	}

	/**
	 * Starts from the full wheelHeight even if an opening slide is still running. onBackPressed
	 * treats any nonzero llWheel height as an open panel.
	 */
	private void hideCityWheel() {
		wheelClick.setVisibility(View.GONE);
		ViewCompat.postOnAnimation(llWheel, new SlideAnimation(wheelHeight, 0, llWheel));
	}

	private void updateCityText() {
		// Province and city are joined with no separator. submit only checks that this text is
		// non-empty, and takes the actual values from the wheel positions.
		String text = provinces[wheelProvince.getCurrentItem()] + cities[wheelCity.getCurrentItem()];
		tvCity.setText(text);
	}

	/**
	 * Fills provinces from the "p" names in the citylist array, cityMap from province to its "c"
	 * city names ("n"), and districtMap from city to its "a" district names ("s"). A province
	 * whose "c" is null still gets a name but no cityMap entry. A city or district with a null
	 * name leaves a null slot in its array. A JSONException stops parsing partway, leaving later
	 * provinces null. Runs on a worker thread started in onClick.
	 */
	private void parseCityJson() {
		readCityFile();
		if (cityJson != null) {
			try {
				JSONArray provinceArray = cityJson.getJSONArray("citylist");
				provinces = new String[provinceArray.length()];
				String province, city, district;
				JSONArray cityArray, districtArray;
				JSONObject jsonObj, cityObj, districtObj;
				for (int i = 0; i < provinceArray.length(); i++) {
					jsonObj = provinceArray.getJSONObject(i);
					// 省
					province = jsonObj.getString("p");
					provinces[i] = province;
					if (jsonObj.isNull("c")) {
						continue;
					}
					cityArray = jsonObj.getJSONArray("c");
					cities = new String[cityArray.length()];
					for (int j = 0; j < cityArray.length(); j++) {
						// 市
						cityObj = cityArray.getJSONObject(j);
						city = "";
						if (!cityObj.isNull("n")) {
							city = cityObj.getString("n");
							cities[j] = city;
						}
						if (!cityObj.isNull("a")) {
							// 区
							districtArray = cityObj.getJSONArray("a");
							districts = new String[districtArray.length()];
							for (int k = 0; k < districtArray.length(); k++) {
								districtObj = districtArray.getJSONObject(k);
								district = "";
								if (!districtObj.isNull("s")) {
									// 区
									district = districtObj.getString("s");
									districts[k] = district;
								}
							}
							districtMap.put(city, districts);
						}
						cityMap.put(province, cities);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The parsed tree is dropped once its contents are copied into the arrays and maps, which
		// are all that later code reads.
		cityJson = null;
	}

	/**
	 * Copies the whole asset into memory in 1 KB chunks, then decodes it as GB2312 before building
	 * the JSON. On an I/O or JSON error cityJson stays null and parseCityJson skips parsing.
	 */
	private void readCityFile() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream is = getAssets().open("city.json");
			int len = -1;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				buffer.write(buf, 0, len);
			}
			is.close();
			cityJson = new JSONObject(buffer.toString("GB2312"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dialog, list view and adapter on first use and reuses them on later calls.
	 * Choosing a row writes its bank name into tvBank and closes the dialog. The window is sized
	 * after show() to four fifths of the screen each way, dividing first: a 1080 px width gives
	 * 1080 / 5 * 4 = 864.
	 */
	private void showBankList() {
		if (null == bankDialog) {
			bankDialog = new Dialog(this, R.style.dialog_xd_banklist);
			View view = View.inflate(this, R.layout.dialog_xd_banklist, null);
			bankDialog.setCancelable(true);
			bankDialog.setCanceledOnTouchOutside(true);
			bankDialog.setContentView(view);
			bankListView = (ListView) view.findViewById(R.id.lv);
			bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					XDBankInfo info = (XDBankInfo) parent.getItemAtPosition(position);
					tvBank.setText(info.bank);
					bankDialog.dismiss();
				}
			});
			bankAdapter = new BankListAdapter(bankList, this);
			bankListView.setAdapter(bankAdapter);
		}
		bankDialog.show();
		if (null != bankAdapter) {
			bankAdapter.notifyDataSetChanged();
		}
		int width = ScreenUtils.getScreenWidth(this);
		int height = ScreenUtils.getScreenHeight(this);
		bankDialog.getWindow().setLayout(width / 5 * 4, height / 5 * 4);
	}

	/**
	 * Reuses recycled rows through a ViewHolder stored in the view tag, so findViewById runs only
	 * when a row is first inflated. Each row shows only the bank name.
	 */
	private class BankListAdapter extends BaseListAdapter<XDBankInfo> {

		public BankListAdapter(List<XDBankInfo> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_xd_banklist, parent, false);
				holder.textView = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			XDBankInfo info = list.get(position);
			holder.textView.setText(info.bank);
			return convertView;
		}

		private class ViewHolder {
			TextView textView;
		}
	}

	/**
	 * Called from the bank row only while bankList is empty, so a failed or empty reply leads to a
	 * new query on the next tap.
	 */
	private void queryBankList() {
		queryDialog.show();
		if (null != queryTask) {
			queryTask.cancel();
		}
		queryTask = appState.getBankList(bankListCallback);
		appState.addToQueue(queryTask);
	}

	private class BankListCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public BankListCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser,
				Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo error) {
			queryDialog.dismiss();
			super.onResult(result, error);
			if (null != result && result instanceof Group<?>) {
				Group<XDBankInfo> group = (Group<XDBankInfo>) result;
				bankList.clear();
				bankList.addAll(group);
				showBankList();
			}
		}

	}

	/**
	 * 省份滑动后更新城市列表
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// City-wheel changes are ignored here. The city text is refreshed only in
		// onScrollingFinished.
		if (wheel == wheelProvince) {
			loadCities(wheel.getCurrentItem());
		}
	}

	/**
	 * 每次滚动完毕，更新所选城市文本
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Runs for either wheel, so after a province change the text shows the new province with
		// the first city that loadCities selected.
		updateCityText();
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}
	
	/**
	 * Also reached when back is pressed on the progress dialog. Both pending requests are
	 * cancelled and the keyboard is hidden before the activity closes.
	 */
	@Override
	public void finish() {
		if(null != bindTask){
			bindTask.cancel();
		}
		if(null != queryTask){
			queryTask.cancel();
		}
		KeyboardUtils.hideKeyboard(etIdCard, this);
		super.finish();
	}

	@Override
	protected void reload() {

	}

	@Override
	public void onBackPressed() {
		// Back first closes the wheel panel whenever it has any height, even mid-slide. Only a
		// collapsed panel lets back leave the screen.
		if (llWheel.getHeight() != 0) {
			hideCityWheel();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Fields are checked in screen order and the check stops at the first empty one. Text
		// fields get an inline error and focus, while the city and bank pickers get a toast.
		case R.id.btn_add:
			String name = etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				etName.setError("不能为空");
				etName.requestFocus();
				return;
			}
			String bankCode = etBranch.getText().toString().trim();
			if (TextUtils.isEmpty(bankCode)) {
				etBranch.setError("不能为空");
				etBranch.requestFocus();
				return;
			}
			String bankCard = etBankCode.getText().toString().trim();
			if (TextUtils.isEmpty(bankCard)) {
				etBankCode.setError("不能为空");
				etBankCode.requestFocus();
				return;
			}
			String city = tvCity.getText().toString().trim();
			if (TextUtils.isEmpty(city)) {
				ToastUtils.showLongToast(this, "请选择银行地址");
				return;
			}
			String bank = tvBank.getText().toString().trim();
			if (TextUtils.isEmpty(bank)) {
				ToastUtils.showLongToast(this, "请选择开户银行");
				return;
			}
			// A non-empty tvCity means the wheel has been opened, so provinces and cities are
			// loaded. When a card is already bound, this button is hidden. Province and city are
			// taken from the wheel positions, not parsed from tvCity. The typed ID is sent as credentNo.
			bindBank(true, name, bankCard, provinces[wheelProvince.getCurrentItem()], cities[wheelCity.getCurrentItem()], bank, bankCode, etIdCard.getText().toString().trim());
			break;
		case R.id.tv_bank:
			if (bankList.isEmpty()) {
				queryBankList();
			} else {
				showBankList();
			}
			break;
		case R.id.ll_city:
			// The first tap parses city.json on a new thread behind the non-cancelable progress
			// dialog. Opening the wheels is posted back to the UI thread through wheelProvince.
			// Later taps skip parsing because provinces is already set.
			if (null == provinces || provinces.length == 0) {
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						parseCityJson();
						wheelProvince.post(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();
								showCityWheel();
							}
						});
					}
				}).start();
			} else {
				showCityWheel();
			}
			break;
		case R.id.wheel_click:
			hideCityWheel();
			break;
		default:
			break;
		}
	}

	/**
	 * wheelHeight, both callbacks and both dialogs are created before setContentView and
	 * initViews, since the views are sized from wheelHeight and the click handlers use the
	 * callbacks and dialogs. Back cannot dismiss progressDialog; instead it finishes the activity,
	 * which also cancels requests. fillUserInfo runs last because it writes into the views that
	 * initViews looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wheelHeight = ScreenUtils.getScreenHeight(this) / 5 * 2;
		bindCallback = new BindCallback(new BasicStatusParser(), this);
		bankListCallback = new BankListCallback(new BankApi(), this);
		queryDialog = new DialogFactory(this).createDiyDialog();
		progressDialog = new DialogFactory(this).createDiyDialog();
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(progressDialog.isShowing()){
						finish();
					}
				}
				return false;
			}
		});
		setContentView(R.layout.activity_xd_bankbind);
		adjustTitleHeight(findViewById(R.id.ll_title));
		initViews();
		fillUserInfo();

	}

	/**
	 * JPush is told of every pause here and every resume in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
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
	
	private class BindCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser{

		public BindCallback(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser,
				Context context) {
			super(parser, context);
		}
		
		@Override
		protected void onResult(ResponseObject result, ErrorInfo error) {
			// The cached user info is replaced whether or not the bind succeeded, and before
			// handleSuccess runs, so a later fillUserInfo works on a fresh UserInfo.
			super.onResult(result, error);
			progressDialog.dismiss();
			// 重置缓存的用户信息
			AppConstants.userInfo = new UserInfo();
			handleSuccess(result, true);
		}
		
	}
}
