/*
 * Runs the two-step phone binding. Tapping the code text validates the number and asks the server
 * to send an SMS, and the bind button sends the number with the entered code. Both calls share one
 * modal progress dialog, which is shown before each request and dismissed by each callback. A
 * successful send starts a once-per-second countdown that keeps the code text disabled. A
 * successful bind stores the phone in AppConstants, rewrites the saved login details, and closes
 * the screen.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.BindPhoneParser;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.type.BindPhoneInfo;

/**
 * Binds a phone number to the account using an SMS code. When AppConstants.phone already holds
 * a number, the form becomes a read-only display of it.
 */
public class BindPhoneActivity extends BaseActivity {
    /**
     * Values are read from the inputs at click time, and the request methods use these fields
     * rather than the inputs.
     */
    private String phone = "";
    private String code = "";
    /**
     * Seconds left before another code can be requested. The callback counts it down to -1 and
     * then restores it to 59.
     */
    private int countdown = 59;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView titleText;
    private Button bindButton;
    private TextView sendCodeText;
    private RequestHandle<?> bindRequest;
    private RequestHandle<?> sendCodeRequest;
    private BindCallback bindCallback;
    private SendCodeCallback sendCodeCallback;
    /**
     * Runs the countdown ticks. onDestroy removes its queued callbacks, so no tick touches the
     * views after the screen is gone.
     */
    private Handler handler;
    private Dialog progressDialog;

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.ib_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.bindphone));

        bindButton = (Button) findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(this);

        sendCodeText = (TextView) findViewById(R.id.tv_code);
        sendCodeText.setOnClickListener(this);

        // A non-empty phone means a phone is already bound, so the code field and both buttons
        // are hidden and the number cannot be edited.
        if (!TextUtils.isEmpty(AppConstants.phone)) {
            codeInput.setVisibility(View.GONE);
            bindButton.setVisibility(View.GONE);
            sendCodeText.setVisibility(View.GONE);
            phoneInput.setEnabled(false);
            phoneInput.setText("您已绑定手机号：" + AppConstants.phone);
            phoneInput.setTextColor(getResources().getColor(R.color.text_black_27));
        }
    }

    /**
     * Any earlier send request is cancelled before a new one is queued, so only one is held at a
     * time.
     */
    private void requestCode() {
        progressDialog.show();
        if (sendCodeRequest != null) {
            sendCodeRequest.cancel();
        }

        sendCodeRequest = appState.sendSms(sendCodeCallback, phone, "0");
        appState.addToQueue(sendCodeRequest);
    }

    /**
     * Follows the same pattern as requestCode: one bind request at a time, with the dialog shown
     * until BindCallback dismisses it.
     */
    private void bindPhone() {
        progressDialog.show();
        if (bindRequest != null) {
            bindRequest.cancel();
        }
        bindRequest = appState.bindMobile(bindCallback, phone, code);
        appState.addToQueue(bindRequest);
    }

    @Override
    protected void reload() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The bind path checks only that phone and code are non-empty. The send-code path
            // below also requires at least 11 characters, so "1380013" passes here but is rejected
            // there.
            case R.id.btn_bind:
                phone = phoneInput.getText().toString().trim();
                if (phone.equals("")) {
                    ToastUtils.showToast(this, "请输入正确的手机号", 1000);
                    return;
                }

                code = codeInput.getText().toString().trim();
                if (code.equals("")) {
                    ToastUtils.showToast(this, "请输入验证码", 1000);
                    return;
                }

                bindPhone();
                break;

            case R.id.tv_code:
                phone = phoneInput.getText().toString().trim();
                if (phone.equals("") || phone.length() < 11) {
                    ToastUtils.showToast(this, "请输入正确的手机号", 1000);
                    return;
                }

                requestCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindCallback = new BindCallback(new BindPhoneParser(), this);
        sendCodeCallback = new SendCodeCallback(new CancelOrderApi(), this);

        progressDialog = new DialogFactory(this).createDiyDialog();
        // Back does not dismiss the dialog. The key listener below handles Back instead, by
        // cancelling the bind request and closing the screen.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (bindRequest != null) {
                        bindRequest.cancel();
                    }
                    finish();
                }
                return false;
            }
        });

        // Created on the main thread, so posted countdown ticks run there and can update the code
        // text directly.
        handler = new Handler();

        setContentView(R.layout.activity_bindphone);

        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes every pending countdown tick, because a null token matches all callbacks and
            // messages.
            handler.removeCallbacksAndMessages(null);
        }

        if (bindRequest != null) {
            bindRequest.cancel();
        }

        if (sendCodeRequest != null) {
            sendCodeRequest.cancel();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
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

    private class BindCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
        public BindCallback(ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            super.onResult(response, error);
            progressDialog.dismiss();
            if (response != null && response instanceof BindPhoneInfo) {
                BindPhoneInfo data = (BindPhoneInfo)response;
                // Updates the shared phone first, so reopening this screen shows the read-only
                // bound state.
                AppConstants.phone = data.phone;

                // The stored login is cleared and then rewritten with the nickname, password and
                // phone returned by the server, replacing whatever was stored before.
                LoginHelper.clearLoginInfo(context);
                LoginHelper.saveLoginInfo(context, data.newNickName, data.newPassword, data.phone);
                if (AppConstants.userInfo != null) {
                    AppConstants.userInfo.mobile_no = data.phone;
                }

                ToastUtils.showLongToast(context, "手机绑定成功");
                finish();
            }
        }
    }

    private class SendCodeCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
        public SendCodeCallback(ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            progressDialog.dismiss();
            if (response != null && response instanceof BasicStatus) {
                BasicStatus data = (BasicStatus)response;
                // Only status "_0000" starts the countdown. The server message is toasted whenever
                // a BasicStatus arrives.
                if (data.status.equals("_0000")) {
                    // The first tick shows 59 and decrements, and the runnable reposts itself
                    // every 1000 ms. After the tick that shows 0 the value is -1, so one second
                    // later the text is re-enabled and reset, about 60 seconds in all.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (countdown < 0) {
                                sendCodeText.setEnabled(true);
                                countdown = 59;
                                sendCodeText.setText("获取验证码");
                            } else {
                                sendCodeText.setEnabled(false);
                                sendCodeText.setText("获取验证码(" + countdown + ")");
                                countdown--;

                                handler.postDelayed(this, 1000);
                            }
                        }
                    });
                }

                ToastUtils.showToast(context, data.msg, 1000);
            }
        }
    }
}
