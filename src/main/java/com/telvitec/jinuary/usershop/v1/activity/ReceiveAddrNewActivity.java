/*
 * Collects a new receiving address, using a three-level province, city and area wheel picker to
 * fill the place field. initViews starts a background thread that reads city.json from assets and
 * fills the provinces array plus the provinceCities and cityAreas maps. The place row does nothing
 * until provinces is set. Opening the picker loads the provinces and cascades: changing the
 * province rebuilds the cities, and changing the city rebuilds the areas. Tapping the overlay
 * writes the joined selection to placeView, and save checks the fields and returns a
 * ReceiverAddrInfo in the result intent.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.wheelview.ArrayWheelAdapter;
import com.telvitec.jinuary.common.view.wheelview.OnWheelChangedListener;
import com.telvitec.jinuary.common.view.wheelview.OnWheelScrollListener;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.type.ReceiverAddrInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddrNewActivity extends BaseActivity implements OnWheelChangedListener, OnWheelScrollListener{
	
	private ImageButton backButton;
	private TextView titleView;
	
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView areaWheel;
	private LinearLayout placeLayout;
	private LinearLayout wheelLayout;
	
	private View wheelClickView;
	
	/**
	 * Set in onCreate before initViews, which sizes wheelLayout and each wheel from it.
	 */
	private int wheelHeight;//滚轮高度
	private JSONObject cityJson = null;
	/**
	 * This is written by the loader thread and read on the UI thread. Because it is volatile and
	 * written after the maps are filled, a non-null read also sees those map entries.
	 */
	private volatile String[] provinces;//省份数据
	private String[] cities;//城市数据
	private String[] areas;//县城数据
	/**
	 * Keyed by province name; the value is that province's city names.
	 */
	private Map<String, String[]> provinceCities = new HashMap<String, String[]>();
	/**
	 * Keyed by city name only, so cities with the same name share one entry and the last one
	 * parsed wins.
	 */
	private Map<String, String[]> cityAreas = new HashMap<String, String[]>();
	private int textColor = -16776961;
	
	
	
	private ReceiverAddrInfo addrInfo;	
	private LinearLayout inputLayout;
	
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView placeView;
	private EditText addressEdit;
	
	private Button saveButton;
	
	/**
	 * A province with no entry gets a single empty city, so the wheel and index 0 stay valid. The
	 * area wheel is then reset to the first city's areas.
	 */
	private void updateCities(int dex){
		cities = provinceCities.get(provinces[dex]);
		if (cities == null) {
			cities = new String[]{""};
		}
		cityWheel.setCurrentItem(0);
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		
		updateAreas(0);
	}
	/**
	 * dex must be a valid index into the current cities array. A missing entry becomes a single
	 * empty area.
	 */
	private void updateAreas(int dex){
		areas=cityAreas.get(cities[dex]);
		if (areas == null) {
			areas = new String[]{""};
		}
		areaWheel.setCurrentItem(0);
		areaWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
	}
	private void initViews(){
		backButton = (ImageButton)findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.receive_addr_new));
		inputLayout = (LinearLayout)findViewById(R.id.ll_input);
		nameEdit = (EditText)findViewById(R.id.et_name);
		phoneEdit = (EditText)findViewById(R.id.et_phone) ;
		codeEdit = (EditText)findViewById(R.id.et_code);
		placeView = (TextView)findViewById(R.id.tv_place) ;
		addressEdit = (EditText)findViewById(R.id.et_address) ;
		saveButton = (Button)findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		
		placeLayout = (LinearLayout)findViewById(R.id.ll_place);
		placeLayout.setOnClickListener(this);
		wheelClickView = findViewById(R.id.wheel_click);
		wheelClickView.setOnClickListener(this);
		// The click overlay and the wheels start hidden and are shown together when the place row
		// is tapped.
		wheelClickView.setVisibility(View.GONE);
		wheelLayout = (LinearLayout)findViewById(R.id.ll_wheel);
		wheelLayout.setVisibility(View.GONE);
		ViewGroup.LayoutParams wheelLayoutParams = wheelLayout.getLayoutParams();
		// Applies the precomputed wheelHeight to the wheel panel.
		wheelLayoutParams.height = wheelHeight;
		wheelLayout.requestLayout();
		
		provinceWheel = (WheelView)findViewById(R.id.wheel_province);
		cityWheel = (WheelView)findViewById(R.id.wheel_city);
		areaWheel = (WheelView)findViewById(R.id.wheel_area);
		// Each wheel gets a seventh of the panel height, by integer division. For example,
		// wheelHeight 768 passes 109 to setHeightDip.
		int DlgHeight = wheelHeight/7;
		provinceWheel.setHeightDip(DlgHeight);
		provinceWheel.addChangingListener(this);
		cityWheel.setHeightDip(DlgHeight);
		cityWheel.addChangingListener(this);
		areaWheel.setHeightDip(DlgHeight);
		
		provinceWheel.addScrollingListener(this);
	    areaWheel.addScrollingListener(this);
	    cityWheel.addScrollingListener(this);
		
		// Parsing runs off the UI thread. Until it publishes provinces, taps on the place row are
		// ignored.
		new Thread(new Runnable(){
			public void run(){
				parseCityData();
				
				provinceWheel.post(new Runnable(){
					public void run(){
					}
				});
			}
		}).start();
	}
	/**
	 * 加载城市
	 */
	private void parseCityData(){
		loadCityJson();
		// The local array is published to the field only at the end, so the UI thread sees either
		// null or the array built here.
		String[] provinces = null;
		//获取省份数据
		
		if (cityJson != null) {
			try {
				JSONArray provinceArray = cityJson.getJSONArray("citylist");
				provinces = new String[provinceArray.length()];
				for (int i = 0; i < provinceArray.length(); i++) {
					JSONObject provinceObject = provinceArray.getJSONObject(i);
					String provinceName = provinceObject.getString("p");
					provinces[i] = provinceName;
					//城市数据
					if(provinceObject.isNull("c")){
						continue;
					}
					JSONArray cityArray = provinceObject.getJSONArray("c");
					String[] cities = new String[cityArray.length()];
					 
					for (int j = 0; j < cityArray.length(); j++) {
						String cityName = "";
						JSONObject cityObject = cityArray.getJSONObject(j);
						if(!cityObject.isNull("n")){
							cityName = cityObject.getString("n");
							cities[j] = cityName;
						}
						
						//县城数据
						 if(!cityObject.isNull("a")){
							JSONArray areaArray = cityObject.getJSONArray("a"); 
							String[] areas = new String[areaArray.length()];
							
							for (int k = 0; k < areaArray.length(); k++) {
								JSONObject areaObject = areaArray.getJSONObject(k);
								if(areaObject.isNull("s")){
									continue;
								}
								String areaName = areaObject.getString("s");
								areas[k] = areaName;
							}
							cityAreas.put(cityName, areas);
						 }
						 
						provinceCities.put(provinceName, cities);
					}
				}
				 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This volatile write publishes the parsed data to the UI thread.
		this.provinces = provinces;
		// Releases the parsed JSON tree once its contents have been copied into the arrays and
		// maps.
		cityJson = null;
		
	}
	/**
	 * 加载city.json文件
	 */
	private void loadCityJson(){
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = getAssets().open("city.json");
			int len = -1;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// The asset bytes are decoded as GB2312. On any read or parse error, cityJson stays
			// null, provinces ends up null, and the picker never opens.
			cityJson = new JSONObject(new String(bos.toByteArray(), "GB2312"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
			  // Only the province and city wheels have change listeners, so area changes need no
			  // cascade.
			  if (wheel == provinceWheel){
				updateCities(newValue);
			}
			if(wheel == cityWheel){
				updateAreas(newValue);
			}
	}
	
	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == provinceWheel) {
		}
		if (wheel == cityWheel) {
		}
	}
	@Override
	protected void reload() {
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ll_place:
			// Ignores the tap while the city data is still loading or failed to load.
			if (this.provinces==null){
				break;
			}
			KeyboardUtils.hideKeyboard(nameEdit, this);
			wheelClickView.setVisibility(View.VISIBLE);
			wheelLayout.setVisibility(View.VISIBLE);
			// Each opening resets the picker to the first province and its first city and area.
			provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
			provinceWheel.setCurrentItem(0);
			updateCities(0);
			break;
		case R.id.wheel_click:
			wheelClickView.setVisibility(View.GONE);
			wheelLayout.setVisibility(View.GONE);
			// Joins the three selected names with no separator. For example, "A", "B" and "C" give
			// "ABC", and an empty fallback entry adds nothing.
			String place = provinces[provinceWheel.getCurrentItem()]+
					cities[cityWheel.getCurrentItem()]+ areas[areaWheel.getCurrentItem()] ;
			placeView.setText(place);
			break;
		case R.id.btn_save:
			String detail = addressEdit.getText().toString().trim();
			// This local holds the place text and hides the areas field. It may be empty, since
			// the place is not checked.
			String areas = placeView.getText().toString().trim() ;
			String name = nameEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim() ;
		    // Name, phone and detail must be non-empty after trimming. The first empty one shows a
		    // toast and stops the save.
		    if (name.isEmpty()) {
				ToastUtils.showToast(this, "收货人不能为空", 1000);
				break;
			}
			if (phone.isEmpty())
			{
				ToastUtils.showToast(this, "电话不能为空", 1000);
				break;
			}
			if (detail.isEmpty()){
				ToastUtils.showToast(this, "详细地址不能为空", 1000);
				break;
			}
			// The stored address is the place text followed directly by the detail text.
			addrInfo.addr =areas+detail;
			addrInfo.username = name;
			addrInfo.mobile = phone ;
			Intent intent = new Intent() ;
			// Returns the address under "info" with RESULT_OK. The code field is not read.
			intent.putExtra("info", addrInfo) ;
			setResult(RESULT_OK, intent);
			finish();
			break ;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Integer division comes first. For example, a 1920 px screen gives 1920 / 5 * 2 = 768.
		wheelHeight = ScreenUtils.getScreenHeight(this)/5*2;
		addrInfo = new ReceiverAddrInfo();
		setContentView(R.layout.activity_receive_addr_new);
		adjustTitleHeight(findViewById(R.id.in_title));
		initViews();
	}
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
}
