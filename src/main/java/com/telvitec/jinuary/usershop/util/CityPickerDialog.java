/*
 * Shows a bottom-anchored dialog with three linked wheels for picking province, city and area from
 * a CityInfo tree, and reports the picked names to an OnCityPickedListener. The constructor builds
 * the dialog and the province names once; show() fills the province wheel and cascades through
 * updateCities and updateAreas, so each lower wheel lists the children of the row above. The same
 * object listens to all three wheels. OK dismisses the dialog and passes on the selected names;
 * cancel only dismisses.
 */
package com.telvitec.jinuary.usershop.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.view.wheelview.ArrayWheelAdapter;
import com.telvitec.jinuary.common.view.wheelview.OnWheelChangedListener;
import com.telvitec.jinuary.common.view.wheelview.OnWheelScrollListener;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.type.CityInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区 选着
 */
public class CityPickerDialog implements View.OnClickListener,OnWheelChangedListener,OnWheelScrollListener{
    private Context context;
    private Dialog dialog;
    private WheelView cityWheel;
    private WheelView provinceWheel ;
    private WheelView areaWheel;
    private Map<String,String[]> cityMap = new HashMap<>();
    private Map<String,String[]> areaMap = new HashMap<>();
    /**
     * Entry i is the label shown at wheel row i; getSelectedAddress indexes them with each wheel's
     * current item.
     */
    private String[] provinceNames;
    private String[] cityNames;
    private String[] areaNames;
    private OnCityPickedListener listener;
    private Handler handler;
    private int pickerSize;
    private List<CityInfo> cityInfos;


    /**
     * pickerSize must be set before initDialog, which divides it to size the wheels; cityInfos is
     * stored afterwards because initDialog does not read it.
     */
    public CityPickerDialog(Context context, List<CityInfo> cityInfos){
        this.context = context;
        // Integer math: a width of 1080 gives 1080/5 = 216, times 2 = 432.
        pickerSize = ScreenUtils.getScreenWidth(context)/5*2;
        handler = new Handler(context.getMainLooper());
        initDialog();

        this.cityInfos = cityInfos;


        loadProvinces(cityInfos);
    }

    /**
     * 根据选中的省级修改城市滚轮的适配器
     * @param selectID
     */
    private void updateCities( int selectID){
        // A negative index is treated as the first province.
        if(selectID < 0){
            selectID = 0 ;
        }

        CityInfo cityInfo = cityInfos.get(selectID);

        // Rebuilds the city names from the chosen province, then resets the city wheel to row 0
        // and refreshes the areas for that first city.
        cityNames = new String[cityInfo.city.size()];
        for (int i=0;i<cityInfo.city.size();i++){
            cityNames[i] = cityInfo.city.get(i).city_name;
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<>(context, cityNames));
        cityWheel.setCurrentItem(0);
        // updateAreas(0) reads city 0 of the province on the province wheel, so each province
        // needs at least one city.
        updateAreas(0);
    }


    /**
     * 初始化省级
     * @param cityInfos
     */
    private void loadProvinces(List<CityInfo> cityInfos){
        provinceNames = new String[cityInfos.size()];
        for (int i=0;i<cityInfos.size();i++){
            List<CityInfo.CityEntity> citys = cityInfos.get(i).city;
            provinceNames[i] = cityInfos.get(i).city_name;

        }
    }

    /**
     * Looks up the city through the province wheel's current row, so the province wheel must
     * already show the intended province; the area wheel is reset to row 0 and given the new
     * names, and a city with no areas yields an empty wheel.
     */
    private void updateAreas(int selectID){
        //获取当前省级下选中的城市
        CityInfo.CityEntity cityEntity = cityInfos.get(provinceWheel.getCurrentItem()).city.get(selectID);
        areaNames = new String[cityEntity.area.size()];
        for (int i=0;i<cityEntity.area.size();i++){
            areaNames[i] = cityEntity.area.get(i).city_name;
        }

        if (areaNames!=null){
            areaWheel.setCurrentItem(0);
            areaWheel.setViewAdapter(new ArrayWheelAdapter<>(context, areaNames));
        }else {
            areaWheel.setViewAdapter(new ArrayWheelAdapter<>(context, new String[0]));
        }
    }



    private void initDialog(){
        // Builds the views only once; the call from showDialog finds the dialog already made and
        // returns.
        if(dialog == null){
            View content = View.inflate(context,R.layout.dialog_citypick,null);

            content.findViewById(R.id.tv_cancel).setOnClickListener(this);
            content.findViewById(R.id.tv_ok).setOnClickListener(this);
            provinceWheel = (WheelView) content.findViewById(R.id.wheel_province);
            cityWheel = (WheelView) content.findViewById(R.id.wheel_city);
            areaWheel = (WheelView) content.findViewById(R.id.wheel_area);

            // Each wheel's height is a seventh of pickerSize: 432/7 = 61 in integer math.
            int visibleSize = pickerSize / 7;

            provinceWheel.setHeightDip(visibleSize);
            provinceWheel.addChangingListener((OnWheelChangedListener) this);
            provinceWheel.addScrollingListener((OnWheelScrollListener) this);

            cityWheel.setHeightDip(visibleSize);
            cityWheel.addChangingListener((OnWheelChangedListener) this);
            cityWheel.addScrollingListener((OnWheelScrollListener) this);

            areaWheel.setHeightDip(visibleSize);
            areaWheel.addChangingListener((OnWheelChangedListener) this);
            areaWheel.addScrollingListener((OnWheelScrollListener) this);

            provinceWheel.setWheelBackground(R.drawable.shape_white);
            cityWheel.setWheelBackground(R.drawable.shape_white);
            areaWheel.setWheelBackground(R.drawable.shape_white);


            dialog = new Dialog(context,R.style.dialog_share);
            // The later setCanceledOnTouchOutside(true) replaces this false, so touching outside
            // the dialog dismisses it; the back key also cancels it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog_animation_bottom);
            window.setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
        }
    }


    private void showDialog(){
        initDialog();

        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(context, provinceNames));

        // set current item
        provinceWheel.setCurrentItem(0);

        // Each show starts again at the first province, city and area; the province wheel is set
        // to row 0 first because updateAreas reads its current item.
        updateCities(0);
        dialog.show();

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     *
     * @return  0:省  1:市  2:区
     */
    private String[] getSelectedAddress(){
        // Returns the province, city and area names at the current wheel rows; area is empty when
        // the current city has no areas.
        String[] address = new String[3];
        String aTxt = provinceNames[provinceWheel.getCurrentItem()];
        String aTxt1 = cityNames[cityWheel.getCurrentItem()];
        String aTxt2 = "";


        if(areaNames != null){
            if (areaNames.length > 0){
                aTxt2 = areaNames[areaWheel.getCurrentItem()];
            }
        }

        // areaNames is null only before any area list has been built; in that case all three
        // entries are empty strings.
        if(areaNames != null){
            address[0] = aTxt;
            address[1] = aTxt1;
            address[2] = aTxt2;
        }else{
            address[0] = "";
            address[1] = "";
            address[2] = "";
        }
        return address;
    }

    public void show(){
        showDialog();
    }



    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change first puts the city wheel at row 0, then rebuilds the cities, which
        // also rebuilds the areas for the first city; a city change rebuilds the areas under the
        // current province.
        if(wheel == provinceWheel) {
            cityWheel.setCurrentItem(0);
            updateCities(newValue);
        }
        if(wheel == cityWheel) {
            updateAreas(newValue);
        }
    }

    public void setListener(OnCityPickedListener listener){
        this.listener = listener;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only OK reads the selection and calls the listener, and
        // only if one has been set.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_ok:
                dialog.dismiss();
                if(listener != null){
                    String[] address = getSelectedAddress();
                    listener.onPicked(address[0],address[1],address[2]);
                }
                break;
        }
    }


    public WheelView getProvinceWheel() {
        return provinceWheel;
    }

    public WheelView getCityWheel() {
        return cityWheel;
    }

    public WheelView getAreaWheel() {
        return areaWheel;
    }

    public List<CityInfo> getCityInfos() {
        return cityInfos;
    }

    public interface OnCityPickedListener{
        void onPicked(String province, String city, String area);
    }
}
