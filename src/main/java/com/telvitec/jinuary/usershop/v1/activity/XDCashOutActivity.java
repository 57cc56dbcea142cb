/*
 * Runs the withdrawal screen, where the user moves money out to a bank card or a WeChat account.
 * The balance comes from saved state or the launching intent, and the account details come from
 * AppConstants.userInfo. The user picks one of the bound payout targets, types an amount, and
 * submitWithdraw queues an appState.cashOut request behind a progress dialog that cannot be
 * cancelled. CashOutCallback dismisses that dialog and passes the result to handleSuccess. A new
 * submission cancels pendingRequest first, and so does finish.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.client.BasicStatusParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

public class XDCashOutActivity extends BaseActivity {

	/**
	 * Set in onCreate from saved state or the "balance" intent extra, written back in
	 * onSaveInstanceState, and shown unformatted in balanceView.
	 */
	private String balance="0";// 余额
	private TextView nameView;// 收款人
	private TextView bankNameView;// 行户名
	private TextView codeView;// 行户账号
	private TextView codeTypeLabel;// 账号类型
	private EditText moneyInput;// 提现金额
	private TextView bankOption;// 选择银行卡
	private TextView wxOption;// 选择微信
	private TextView balanceView;// 余额

	private UserInfo userInfo;

	/**
	 * Handle of the latest cash-out request; cancelled before a new submission replaces it and
	 * again in finish.
	 */
	private RequestHandle<?> pendingRequest;
	private CashOutCallback callback;

	/**
	 * Built in onCreate and not cancellable; submitWithdraw shows it, CashOutCallback.onResult
	 * dismisses it, and Back while it shows finishes the activity.
	 */
	private Dialog progressDialog;

	@SuppressLint("SimpleDateFormat")
	private void submitWithdraw(String money) {
		if (LoginHelper.isLoggedIn(this)) {
			progressDialog.show();
			if (pendingRequest != null) {
				pendingRequest.cancel();
			}
			// The bank check runs last, so it would win if both options were selected; onClick
			// keeps them mutually exclusive.
			String by = "";
			if (wxOption.isSelected()) {
				by = "微信号";
			}
			if (bankOption.isSelected()) {
				by = "银行卡";
			}

			// The request is built with the shared callback and only sent once queued; the handle
			// is kept so it can be cancelled.
			pendingRequest = appState.cashOut(callback, by, money);
			appState.addToQueue(pendingRequest);
		}
	}

	/**
	 * Wires click handlers, picks the default payout target and fills the payee fields from
	 * AppConstants.userInfo.
	 */
	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("提现");
		codeTypeLabel=(TextView) findViewById(R.id.tv_type);
		codeView = (TextView) findViewById(R.id.tv_code);
		bankOption = (TextView) findViewById(R.id.tv_bank);
		wxOption = (TextView) findViewById(R.id.tv_wx);
		balanceView = (TextView) findViewById(R.id.tv_balance);
		nameView = (TextView) findViewById(R.id.tv_name);
		bankNameView = (TextView) findViewById(R.id.tv_bank_name);
		moneyInput = (EditText) findViewById(R.id.et_money);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.fl_bank).setOnClickListener(this);
		findViewById(R.id.fl_wx).setOnClickListener(this);
		findViewById(R.id.tv_tixianguize).setOnClickListener(this);
		// An account equal to AppConstants.defaultShopId counts as unbound, the same test onClick
		// uses. Bank is preferred, then WeChat; with neither the screen toasts and finishes.
		if (!userInfo.bankNumber.equals(AppConstants.defaultShopId)) {
			bankOption.setSelected(true);
		} else if (!userInfo.wxNo.equals(AppConstants.defaultShopId)) {
			wxOption.setSelected(true);
		} else {
			ToastUtils.showToast(this, "请绑定银行卡", 1000);
			this.finish();
		}
		UserInfo info=AppConstants.userInfo;
		if(info==null){
			this.finish();
		}else{
			nameView.setText(info.bankName);// 收款人
			bankNameView.setText(info.bank+" "+info.branch);// 行户名
			// onCreate calls updateCodeView right after this, and it overwrites this text with the
			// number for the selected option.
			codeView.setText(info.bankNumber);// 行户账号
			balanceView.setText(balance);
		}
		
	}

	/**
	 * Any state other than bank selected shows the WeChat label and number.
	 */
	private void updateCodeView() {
		if (bankOption.isSelected()) {
			this.codeTypeLabel.setText(getString(R.string.xd_money_bankcode));
			codeView.setText(AppConstants.userInfo.bankNumber);// 行户账号
		} else {
			this.codeTypeLabel.setText(getString(R.string.xd_money_wxcode));
			codeView.setText(AppConstants.userInfo.wxNo);// 行户账号
		}
	}

	@Override
	public void finish() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ok:
			String money = moneyInput.getText().toString().trim();
			if (TextUtils.isEmpty(money)) {
				moneyInput.setError("不能为空");
				moneyInput.requestFocus();
			} else {
				// Non-numeric text is rejected. Only amounts above zero pass: "0.00" is
				// rejected. The trimmed text is sent as typed, so " 12.5 " goes out as "12.5".
				double amount;
				try {
					amount = Double.parseDouble(money);
				} catch (NumberFormatException ex) {
					moneyInput.setError("金额格式不正确");
					moneyInput.requestFocus();
					break;
				}
				if (amount > 0) {
					submitWithdraw(money);
				} else {
					ToastUtils.showToast(this, "提现金额请大于0元", 1000);
				}
			}
			break;
		case R.id.fl_bank:
			// Switching is refused when the target is unbound; otherwise the two options are set
			// exclusively and the shown account follows.
			if (userInfo.bankNumber.equals(AppConstants.defaultShopId)) {
				ToastUtils.showToast(this, "您没有绑定银行卡", 1000);
			} else {
				bankOption.setSelected(true);
				wxOption.setSelected(false);
				updateCodeView();
			}
			break;
		case R.id.fl_wx:
			if (userInfo.wxNo.equals(AppConstants.defaultShopId)) {
				ToastUtils.showToast(this, "您没有绑定微信账户", 1000);
			} else {
				bankOption.setSelected(false);
				wxOption.setSelected(true);
				updateCodeView();
			}
			break;
		case R.id.tv_tixianguize:
			// Opens the withdrawal rules page in WebActivity through its title and URL extras.
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("WebActivity_title", "提现规则");
			intent.putExtra("WebActivity_url",
					"http://html.example/cashout.html");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo=AppConstants.userInfo;
		callback = new CashOutCallback(new BasicStatusParser(), this);
		progressDialog = new DialogFactory(this).createDiyDialog();
		progressDialog.setCancelable(false);
		// The dialog cannot be cancelled, so Back while it shows closes the whole screen instead;
		// returning false leaves the key event unconsumed.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& progressDialog.isShowing()) {
					XDCashOutActivity.this.finish();
				}
				return false;
			}
		});

		// The layout must be set before adjustTitleHeight and initViews look up views.
		setContentView(R.layout.activity_xd_cashout);
		adjustTitleHeight(findViewById(R.id.ll_title));
		
		if (savedInstanceState != null) {
			// Saved state is read first, so a recreated screen keeps the balance it was launched
			// with.
			balance = savedInstanceState.getString("balance");

		} else {
			Intent intent = getIntent();
			balance = intent.getStringExtra("balance");

		}
		// A null or empty balance, or missing user info, ends the screen here, so initViews and
		// updateCodeView never run.
		if(TextUtils.isEmpty(balance) || userInfo == null){
			finish();
		}else{
			initViews();
			updateCodeView();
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("balance", balance);
	}

	@Override
	protected void reload() {
	}

	/**
	 * Passes both the result and the error to the base parser first, then always dismisses the
	 * dialog and calls handleSuccess, whether the request succeeded or failed.
	 */
	private class CashOutCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public CashOutCallback(
				ResponseParser<? extends ResponseObject> responseParser,
				Context context) {
			super(responseParser, context);
		}

		@Override
		protected void onResult(ResponseObject result, ErrorInfo e) {
			super.onResult(result, e);
			progressDialog.dismiss();
			handleSuccess(result, true);
		}

	}
}
