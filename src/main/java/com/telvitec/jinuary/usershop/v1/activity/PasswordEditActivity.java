/*
 * Changes the account password. The button handler reads and checks three fields, and
 * submitPasswordChange sends the old and new values through appState while a progress dialog
 * blocks the screen. PasswordCallback handles the reply, and on a success status it clears the
 * stored login data and opens the login screen. At most one request is held in request, and both a
 * new submit and finish cancel the earlier one.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.client.BasicStatusParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

/**
 * Description：密码修改
 */
public class PasswordEditActivity extends BaseActivity {

    private TextView titleView;
    private Button bindButton;
    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText confirmPasswordView;
    /**
     * Set from the trimmed input on each click and read later by submitPasswordChange. oldPassword
     * is updated even when a later check on the same click fails.
     */
    private String oldPassword = "";
    private String newPassword = "";
    private PasswordCallback callback;
    private Dialog dialog;
    /**
     * The single pending change request; it is replaced on each submit and cancelled by finish.
     */
    private RequestHandle<?> request;

    private void initViews() {
        oldPasswordView = (EditText) findViewById(R.id.et_old);
        newPasswordView = (EditText) findViewById(R.id.et_new);
        confirmPasswordView = (EditText) findViewById(R.id.et_again);

        findViewById(R.id.ib_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("密码修改");
        bindButton = (Button) findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(this);
    }

    private void submitPasswordChange() {
        // The dialog is shown before sending and is dismissed in PasswordCallback.onResult, so
        // input stays blocked while the request runs.
        dialog.show();
        // Cancelling the earlier handle keeps only the latest change request pending when the
        // button is tapped again.
        if (request != null) {
            request.cancel();
        }
        request = appState.changePassword(callback, oldPassword, newPassword);
        appState.addToQueue(request);
    }

    @Override
    public void finish() {
        // Cancels a pending request before closing, whether the user backs out or the success path
        // in PasswordCallback calls finish.
        if (request != null) {
            request.cancel();
        }
        super.finish();
    }

    @Override
    protected void reload() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_bind:
                // Checks run in order and stop at the first failure with a toast: old password
                // empty, new password empty, confirmation differs. All three fields are trimmed,
                // so "abc " and "abc" count as equal. An empty confirmation fails the equality
                // test, because the new password is non-empty by that point.
                oldPassword = oldPasswordView.getText().toString().trim();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.showToast(this, "请输入原密码", 1000);
                    break;
                }
                newPassword = newPasswordView.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showToast(this, "请输入新密码", 1000);
                    break;
                }
                String confirm = confirmPasswordView.getText().toString().trim();
                if (!confirm.equals(newPassword)) {
                    ToastUtils.showToast(this, "2次输入的新密码，不一致", 1000);
                    break;
                }
                submitPasswordChange();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback and dialog are built in onCreate, before any click can reach
        // submitPasswordChange.
        callback = new PasswordCallback(new BasicStatusParser(), this);
        dialog = new DialogFactory(this).createDiyDialog();
        // Because the dialog is not cancelable, the back key does not simply hide it. Instead, the
        // key listener finishes the activity while the dialog is showing, and finish also cancels
        // the request.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (PasswordEditActivity.this.dialog.isShowing()) {
                        finish();
                    }
                }
                // Returning false leaves the key event unconsumed, so the dialog's default
                // handling still sees it.
                return false;
            }
        });
        setContentView(R.layout.activity_password_edit);
        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    private class PasswordCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public PasswordCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo e) {
            // The dialog is dismissed for every reply, success or error, before the base class
            // handles the reply.
            if (dialog != null) {
                dialog.dismiss();
            }
            super.onResult(response, e);
            if (response != null && response instanceof BasicStatus) {
                BasicStatus s = (BasicStatus) response;
                // Only the status "_0000" is treated as success. This method does nothing further
                // for any other status, so the screen stays open with its fields filled in.
                if (s.status.equals("_0000")) {
                    ToastUtils.showToast(context, "修改成功，请重新登录", 1000);
                    // Login data is cleared before LoginActivity opens, and this screen finishes
                    // so that back does not return to it.
                    LoginHelper.clearLoginInfo(context);
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
