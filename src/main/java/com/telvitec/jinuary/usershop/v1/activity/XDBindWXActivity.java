/*
 * Binds a WeChat account to the shop. Name, ID number and WeChat ID are each checked for emptiness
 * and sent together in one bind request. If the cached AppConstants.userInfo holds a WeChat ID
 * that differs from AppConstants.defaultShopId, the fields are shown read-only and the submit
 * button is hidden. While the request runs, a non-cancelable progress dialog is shown; pressing
 * back on it finishes the screen and cancels the request.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

/**
 * 
 * 小店绑定微信账号
 * 
 */
public class XDBindWXActivity extends BaseActivity {

	public String tag = getClass().getSimpleName();

	private EditText etName, etIdCard, etWx;
	private Button btnAdd;

	private RequestHandle<?> bindTask;
	private BindWxCallback bindCallback;
	private Dialog progressDialog;

	/**
	 * Sends nothing and shows no dialog unless LoginHelper reports a login. An earlier bind
	 * request is cancelled first, so only the newest one is pending.
	 */
	@SuppressLint("SimpleDateFormat")
	private void bindWX(String name, String idCard, String wx) {
		if (LoginHelper.isLoggedIn(this)) {
			progressDialog.show();
			if (null != bindTask) {
				bindTask.cancel();
			}
			bindTask = appState.bindWeChat(bindCallback, name, idCard, wx);
			appState.addToQueue(bindTask);
		}
	}

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("微信绑定");
		etName = (EditText) findViewById(R.id.et_name);
		etIdCard = (EditText) findViewById(R.id.et_idcard);
		etWx = (EditText) findViewById(R.id.et_wx);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		// Runs after every view is looked up, since fillUserInfo writes into them.
		fillUserInfo();
	}

	/**
	 * 用户信息带入。
	 */
	private void fillUserInfo() {
		// A WeChat ID that differs from AppConstants.defaultShopId counts as already bound, so
		// wxNo must be non-null for this equals call. Only in that case are the stored ID number,
		// real name and WeChat ID shown, all read-only.
		UserInfo userInfo = AppConstants.userInfo;
		if (null != userInfo) {
			if (!userInfo.wxNo.equals(AppConstants.defaultShopId)) {
				btnAdd.setVisibility(View.GONE);
				etIdCard.setEnabled(false);
				etName.setEnabled(false);

				etIdCard.setText(userInfo.credentNo);
				etName.setText(userInfo.realName);
				etWx.setText(userInfo.wxNo);
				etWx.setEnabled(false);
			}
		}
	}

	@Override
	public void finish() {
		// Also reached when back is pressed on the progress dialog, so a pending bind is cancelled
		// before the screen closes.
		if (null != bindTask) {
			bindTask.cancel();
		}
		KeyboardUtils.hideKeyboard(etIdCard, this);
		super.finish();
	}

	@Override
	protected void reload() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_add:
			// Fields are checked in screen order, and the first empty one gets an inline error and
			// focus. The request is sent only when all three are filled.
			String name = etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				etName.setError("不能为空");
				etName.requestFocus();
				return;
			}
			String idCard = etIdCard.getText().toString().trim();
			if (TextUtils.isEmpty(idCard)) {
				etIdCard.setError("不能为空");
				etIdCard.requestFocus();
				return;
			}
			String wx = etWx.getText().toString().trim();
			if (TextUtils.isEmpty(wx)) {
				etWx.setError("不能为空");
				etWx.requestFocus();
				return;
			}
			bindWX(name, idCard, wx);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback and progress dialog exist before initViews, so a tap can use them at once.
		// Back cannot dismiss the dialog; instead it finishes the activity.
		bindCallback = new BindWxCallback(new BasicStatusParser(), this);
		progressDialog = new DialogFactory(this).createDiyDialog();
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (progressDialog.isShowing()) {
						finish();
					}
				}
				return false;
			}
		});
		setContentView(R.layout.activity_xd_bindwx);
		adjustTitleHeight(findViewById(R.id.ll_title));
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class BindWxCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public BindWxCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo error) {
			// Here the cached user info is reset after handleSuccess rather than before it. Either
			// way the reset happens whatever the result.
			super.onResult(result, error);
			progressDialog.dismiss();
			handleSuccess(result, true);
			AppConstants.userInfo = new UserInfo();
		}

	}
}
