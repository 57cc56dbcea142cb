/*
 * Edits a delivery address held in an AddressInfo and hands it back to the caller as the "info"
 * extra with RESULT_OK. The object comes from the "address" extra, or from saved state after
 * recreation, or starts empty, and initViews copies its fields into the form. On submit the three
 * text fields are validated and written back into the same object. The province, city and area are
 * written into it by the picker callback as soon as the user picks them. Saving the object in
 * onSaveInstanceState keeps a picked region across recreation.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.CityPickerDialog2;
import com.telvitec.jinuary.usershop.v1.type.AddressInfo;

public class AddressAddActivity extends BaseActivity {
    /**
     * A single instance edited in place. It is never null after onCreate, so the view code reads
     * its fields without checks.
     */
    private AddressInfo addressInfo;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText addressInput;
    private TextView cityText;

    /**
     * Created on the first tap of the city row and reused afterwards, with the same callback.
     */
    private CityPickerDialog2 cityPicker;

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("修改收货地址");

        findViewById(R.id.ll_city).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        addressInput = (EditText)findViewById(R.id.et_address);
        nameInput = (EditText)findViewById(R.id.et_name);
        phoneInput = (EditText)findViewById(R.id.et_phone);

        cityText = (TextView)findViewById(R.id.tv_city);

        nameInput.setText(addressInfo.username);
        phoneInput.setText(addressInfo.mobile);
        addressInput.setText(addressInfo.addr);

        // The parts are joined with no separator. A null part shows as nothing, so with no region
        // the city check on submit sees empty text.
        cityText.setText(partText(addressInfo.province) + partText(addressInfo.city)
                + partText(addressInfo.area));

    }

    /**
     * Without this, string concatenation would render a null part as the four letters null, and
     * the empty-region check on submit would then pass.
     */
    private static String partText(String part) {
        return part == null ? "" : part;
    }

    @Override
    protected void reload() {
        // Don't need load.
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Checks run in form order and stop at the first failure. An empty name, phone or
            // address focuses that field, while an empty region only shows a message. Only
            // emptiness after trimming is tested, so input of spaces alone counts as empty.
            case R.id.btn_ok:
                String username = nameInput.getText().toString().trim();
                if (username.equals("")) {
                    ToastUtils.showLongToast(this, "请输入收货人");
                    nameInput.requestFocus();
                    return;
                }
                String phone = phoneInput.getText().toString().trim();
                if (phone.equals("")) {
                    ToastUtils.showLongToast(this, "请输入手机号码");
                    phoneInput.requestFocus();
                    return;
                }
                String address = addressInput.getText().toString().trim();
                if (address.equals("")) {
                    ToastUtils.showLongToast(this, "请输入收货地址");
                    addressInput.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(cityText.getText().toString().trim())){
                    ToastUtils.showLongToast(this,"请选择省市区哦！");
                    return;
                }
                // Only the three text fields are copied here, because the region was already
                // stored by the picker callback.
                addressInfo.username = username;
                addressInfo.mobile = phone;
                addressInfo.addr = address;

                Intent data = new Intent();
                data.putExtra("info", addressInfo);

                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.ll_city:
                if (cityPicker == null) {
                    cityPicker = new CityPickerDialog2(this);
                    cityPicker.setCallback(new CityPickerDialog2.OnCitySelectedListener() {
                        @Override
                        public void onCitySelected(String p, String c, String a) {
                            // The label and the stored parts are updated together, so the submit
                            // check on the label matches what will be returned.
                            cityText.setText(p + c + a);
                            addressInfo.province = p;
                            addressInfo.city = c;
                            addressInfo.area = a;
                        }
                    });
                }
                cityPicker.open2();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent, so after recreation the saved object,
        // including any picked region, replaces the caller's original.
        if (savedInstanceState == null) {
            addressInfo = (AddressInfo)getIntent().getSerializableExtra("address");
        } else {
            addressInfo = (AddressInfo)savedInstanceState.getSerializable("address");
        }

        // With no extra the form starts blank, and submit returns a newly built address.
        if (addressInfo == null) {
            addressInfo = new AddressInfo();
        }

        setContentView(R.layout.activity_address_add);

        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume below, so the push library sees this screen enter and leave the
        // foreground.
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
        outState.putSerializable("address", addressInfo);
    }
}
