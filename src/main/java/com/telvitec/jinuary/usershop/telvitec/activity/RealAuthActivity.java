/*
 * Collects a name and an ID card number and submits them as a real-name authentication request.
 * onCreate builds the callback and dialog and binds the views. fillUserInfo then prefills and
 * locks both fields from the shared AppConstants.userInfo when its bankNumber differs from
 * AppConstants.defaultShopId. A tap on btn_add checks that both fields are non-empty and calls
 * requestAuth, which sends only when logged in. AuthCallback then dismisses the dialog and
 * replaces the shared userInfo with a fresh UserInfo before handling the result.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.client.BasicStatusParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

public class RealAuthActivity extends BaseActivity{

    public String className = this.getClass().getSimpleName();
    private RequestHandle<?> authCall;
    private AuthCallback authCallback;
    private Dialog loadingDialog;

    private EditText nameEdit;
    private EditText idCardEdit;
    private ScrollView scrollView;

    @SuppressLint("SimpleDateFormat")
	private void requestAuth(boolean showLoading, String accountName, String idCard) {
        if (LoginHelper.isLoggedIn(this)) {
            if (showLoading)
                loadingDialog.show();
            if (authCall != null)
                authCall.cancel();
            authCall = appState.realAuth(authCallback, accountName, idCard);
            appState.addToQueue(authCall);
        }
    }

    private class AuthCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public AuthCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> dataParser, Context context) {
            super(dataParser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo errorInfo) {
            // Runs on success and on failure: the shared user info is replaced by an empty
            // UserInfo either way, so later readers see no cached details.
            super.onResult(response, errorInfo);
            loadingDialog.dismiss();
            AppConstants.userInfo = new UserInfo();
            handleSuccess(response, true);
        }
    }

    private void initViews() {

        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("实名认证");
        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardEdit = (EditText) findViewById(R.id.et_idcard);
        findViewById(R.id.btn_add).setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.sv);
    }

    /**
     * The fields are locked only when userInfo exists and its bankNumber differs from
     * defaultShopId; otherwise both stay editable and empty.
     */
    private void fillUserInfo(){
        UserInfo userInfo = AppConstants.userInfo;
        if (userInfo != null && !userInfo.bankNumber.equals(AppConstants.defaultShopId)) {
            idCardEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            idCardEdit.setText(userInfo.credentNo);
            nameEdit.setText(userInfo.bankName);
        }
    }

    @Override
    public void finish() {
        // Cancels a pending request and hides the keyboard before closing.
        if (authCall != null)
            authCall.cancel();
        KeyboardUtils.hideKeyboard(idCardEdit,this);
        super.finish();
    }
    /**
     * Nothing to reload, since this screen makes no load request.
     */
    @Override
    protected void reload() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The name is checked before the ID number, and the first empty field gets the error
            // and focus.
            case R.id.btn_add:
                String accountName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(accountName)) {
                    nameEdit.setError("不能为空");
                    nameEdit.requestFocus();
                    return;
                }
                String idCard = idCardEdit.getText().toString().trim();
                if (TextUtils.isEmpty(idCard)) {
                    idCardEdit.setError("不能为空");
                    idCardEdit.requestFocus();
                    return;
                }
                requestAuth(true, accountName, idCard);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //回调初始化
        authCallback = new AuthCallback(new BasicStatusParser(), this);
        //对话框初始化
        loadingDialog = new DialogFactory(this).createDiyDialog();
        loadingDialog.setCancelable(false);
        // Back while loading dismisses the dialog and closes the screen, and finish then cancels
        // the request.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    finish();
                }
                return false;
            }
        });

        setContentView(R.layout.activity_real_auth);
        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();
        fillUserInfo();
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
