/*
 * Shows a bottom dialog with three linked wheels for province, city and district, filled from the
 * city.json asset. open2 parses the asset on a background thread into the provinces array and the
 * cityMap and areaMap lookups, then posts showDialog back to the main looper; once provinces is
 * set, later calls reuse the parsed data. Wheel changes flow downward: a province change rebuilds
 * the city wheel, which rebuilds the area wheel, so the cities and areas fields hold what the
 * lower wheels display. The OK button hands the current selection to the listener set with
 * setCallback.
 */
package com.telvitec.jinuary.usershop.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.view.wheelview.ArrayWheelAdapter;
import com.telvitec.jinuary.common.view.wheelview.OnWheelChangedListener;
import com.telvitec.jinuary.common.view.wheelview.OnWheelScrollListener;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for both buttons and all three wheels, telling the wheels apart by
 * reference in onChanged.
 */
public class CityPickerDialog2 implements OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	private Context context;
	private Dialog dialog;
	/**
	 * Two fifths of the screen height in pixels, with integer division first: a 1920 pixel screen
	 * gives 1920 / 5 * 2 = 768, and createDialog divides that by 7 for each wheel, giving 109.
	 */
	private int itemHeight;
	
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView areaWheel;

	
	private OnCitySelectedListener callback;

    /**
     * Items each wheel shows; cities and areas are replaced on every province or city change, and
     * getSelectedItems indexes into them with the wheels' current positions.
     */
    private String[] provinces;
    private String[] cities;
    private String[] areas;

    /**
     * Maps a province name to its city names, and a city name to its district names; loadCityData
     * is the only code that fills them.
     */
    private Map<String, String[]> cityMap = new HashMap<String, String[]>();
	private Map<String, String[]> areaMap = new HashMap<String, String[]>();

	private Handler handler;
	/**
	 * Set while the loader thread runs, so repeated open2 calls do not start a second thread; it
	 * is cleared in the runnable posted to the main looper.
	 */
	private boolean loading;
	
	public CityPickerDialog2(Context context) {
		super();
		this.context = context;
		itemHeight = ScreenUtils.getScreenHeight(context) / 5 * 2;
		// Bound to the main looper so the result of the background parse is shown on the UI
		// thread.
		handler = new Handler(context.getMainLooper());
		createDialog();
	}
	
	
	/**
	 * Clamps a negative index to 0, so a wheel reporting -1 still shows the first province's
	 * cities; a province missing from cityMap yields an empty wheel. It then resets the city wheel
	 * to 0 and refreshes the districts for that first city.
	 */
	private void updateCities(int index) {
		if (index < 0) {
			index = 0;
		}
		cities = cityMap.get(provinces[index]);
		if (cities == null) {
			cities = new String[0];
		}
		// A province with a single city entry shows that city's districts instead
		if (cities.length == 1 && areaMap.get(cities[0]) != null) {
			cities = areaMap.get(cities[0]);
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		cityWheel.setCurrentItem(0);
        updateAreas(0);
    }
	
    private void createDialog() {
		if (dialog == null) {
			View view = View.inflate(context, R.layout.dialog_citypick, null);
			view.findViewById(R.id.tv_cancel).setOnClickListener(this);
			view.findViewById(R.id.tv_ok).setOnClickListener(this);
			provinceWheel = (WheelView)view.findViewById(R.id.wheel_province);
			cityWheel = (WheelView)view.findViewById(R.id.wheel_city);
			areaWheel = (WheelView)view.findViewById(R.id.wheel_area);
			int height = itemHeight / 7;
			provinceWheel.setHeightDip(height);
			provinceWheel.addChangingListener(this);
			provinceWheel.addScrollingListener(this);
			
			cityWheel.setHeightDip(height);
			cityWheel.addChangingListener(this);
			cityWheel.addScrollingListener(this);
			
			areaWheel.setHeightDip(height);
			areaWheel.addChangingListener(this);
			areaWheel.addScrollingListener(this);
			
			provinceWheel.setWheelBackground(R.drawable.shape_white);
			cityWheel.setWheelBackground(R.drawable.shape_white);
			areaWheel.setWheelBackground(R.drawable.shape_white);
			
			dialog = new Dialog(context, R.style.dialog_share);
			// The setCanceledOnTouchOutside(true) call after the window setup replaces this value,
			// so an outside touch does close the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.setContentView(view);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.dialog_animation_bottom);
			window.setGravity(Gravity.BOTTOM);
			dialog.setCanceledOnTouchOutside(true);
		}
    }
    
    private void updateAreas(int index) {
    	// A missing entry or an out-of-range index gives an empty district wheel; index 0 is out
    	// of range when cities is empty.
    	areas = index < cities.length ? areaMap.get(cities[index]) : null;
    	if (areas != null) {
    		areaWheel.setCurrentItem(0);
    		areaWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
    	} else {
    		areaWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[0]));
    	}
    }
    
    /**
     * Rebuilds all three wheels from the first province on every open, so an earlier selection is
     * not kept. provinces must already be loaded because updateCities reads it. The width is set
     * after show so the window spans the screen.
     */
    private void showDialog() {
    	createDialog();
    	provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
    	provinceWheel.setCurrentItem(0);
    	updateCities(0);
    	dialog.show();
    	dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    }

    
    /**
     * Returns three strings with the deepest level last. Example: when a province collapsed to its
     * one city's districts and the chosen district has no areaMap entry, areas is null and the
     * result is an empty string, the province, then the district.
     */
    private String[] getSelectedItems() {
        String[] result = new String[3];
        String province = provinces[provinceWheel.getCurrentItem()];
        // An empty city list gives an empty city string instead of indexing into an empty array.
        String city = cities.length > 0 ? cities[cityWheel.getCurrentItem()] : "";
        String districts = "";
        if (areas != null && areas.length > 0) {
            districts = areas[areaWheel.getCurrentItem()];
            result[0] = province;
            result[1] = city;
            result[2] = districts;
        } else {
            // Without districts the selection shifts one level down
            result[0] = "";
            result[1] = province;
            result[2] = city;
        }
        return result;
    }
    
    /**
     * parser province-city-district data
     */
    private void loadCityData() {
        JSONObject myjson = readCityJson();
        if (myjson != null)  {
            String[] provinceArray = null;
            try {
                // Each citylist entry gives its name from p and its cities from c; each city gives
                // its name from n and its districts from a; each district gives its name from s.
                JSONArray dataJsonArray = myjson.getJSONArray("citylist");
                provinceArray = new String[dataJsonArray.length()];
                for(int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject province = dataJsonArray.getJSONObject(i);
                    String provinceName = province.getString("p");
                    provinceArray[i] = provinceName;
                    // A province without c keeps its name but gets no cityMap entry, so
                    // updateCities shows an empty city wheel for it.
                    if (!province.isNull("c")) {
                        JSONArray citiesJsonArray = province.getJSONArray("c");
                        String[] citiesArray = new String[citiesJsonArray.length()];
                        for (int j = 0; j < citiesJsonArray.length(); j++) {
                            String cityName = "";
                            JSONObject city = citiesJsonArray.getJSONObject(j);
                            // A city or district without its name field leaves a null slot in its
                            // array.
                            if (!city.isNull("n")) {
                                cityName = city.getString("n");
                                citiesArray[j] = cityName;
                            }
                            if (!city.isNull("a")) {
                                JSONArray distrintiesJsonArray = city.getJSONArray("a");
                                String[] distrintiesArray = new String[distrintiesJsonArray.length()];
                                for (int k = 0; k < distrintiesJsonArray.length(); k++) {
                                    JSONObject district = distrintiesJsonArray.getJSONObject(k);
                                    if (!district.isNull("s")) {
                                        String districtName = district.getString("s");
                                        distrintiesArray[k] = districtName;
                                    }
                                }
                                areaMap.put(cityName, distrintiesArray);
                            }
                            cityMap.put(provinceName, citiesArray);
                        }
                    }
                }
            } catch (JSONException e) {
                // After an error the partly filled provinceArray is still kept below; if citylist
                // itself is missing, provinceArray stays null, so provinces stays null and the
                // next open2 parses again.
                e.printStackTrace();
            }
            provinces = provinceArray;
        }
    }
    
    /**
     * Reads the whole asset into memory in 1024-byte chunks and decodes it as GB2312 text; any
     * read or parse failure returns null, which loadCityData treats as no data.
     */
    private JSONObject readCityJson() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();  
            InputStream is = context.getAssets().open("city.json");  
            int len = -1;  
            byte[] buf = new byte[1024];  
            while((len=is.read(buf)) !=-1) {
                buffer.write(buf, 0, len);  
            }
            is.close();  
            return new JSONObject(new String(buffer.toByteArray(), "GB2312"));  
        } catch (IOException e) {  
            e.printStackTrace();  
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
	/**
	 * Returns at once while a load is running. On first use the parse runs off the main thread and
	 * showDialog is posted back after loading is cleared, so a later call can open again.
	 */
	public void open2() {
		if (loading) {
			return;
		}
		if (provinces == null) {
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadCityData();
					handler.post(new Runnable() {
						@Override
						public void run() {
							loading = false;
                            showDialog();
                        }
					});
				}
			}).start();
		} else {
			showDialog();
		}
    }
    
	/**
	 * Receives the three strings from getSelectedItems, so province is empty whenever the
	 * selection has no district level.
	 */
	public interface OnCitySelectedListener {
        public void onCitySelected(String province, String city, String district);
    }
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if(wheel == provinceWheel) {
            // Resetting the city wheel before its adapter is swapped keeps its position inside the
            // new, possibly shorter city list.
            cityWheel.setCurrentItem(0);
            updateCities(newValue);
        }
        if(wheel == cityWheel) {
        	updateAreas(newValue);
        }
        
	}

	public void setCallback(OnCitySelectedListener callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		// Both buttons close the dialog; only OK reads the wheels, and only when a listener is
		// set.
		switch (view.getId()) {
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
			
		case R.id.tv_ok:
			dialog.dismiss();
			if (callback != null) {
				String[] items = getSelectedItems();
				callback.onCitySelected(items[0], items[1], items[2]);
			}
			break;
		}
		
	}
	
}
