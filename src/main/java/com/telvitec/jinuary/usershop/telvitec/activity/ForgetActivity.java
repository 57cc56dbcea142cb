/*
 * Runs a three-step password reset inside one activity by stacking fragments in one container. The
 * phone step asks the API to send an SMS code. On a "_0000" status the activity adds or shows the
 * code step for that phone. The code step checks the entered code's length and passes phone and
 * code to the password step, which calls the reset API. Each fragment gets its ShopApi from the
 * activity's appState and cancels its previous request before queueing a new one. Back navigation
 * hides the top step instead of removing it, so a step that is shown again keeps its state.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.SlidingLayout;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.app.BaseFragmentActivity;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.UserInfoParser;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

import java.lang.reflect.Type;

public class ForgetActivity extends BaseFragmentActivity {

	private FragmentTransaction transaction;
	/**
	 * Created lazily by the show methods and kept after hiding, so back handling can test which
	 * step is on top and later calls reuse the same instance.
	 */
	private RegInfoFragment regInfoFragment;
	private CodeFragment codeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Starting the flow drops the saved credentials and replaces the global user with an empty
		// UserInfo; a successful reset fills both again.
		LoginHelper.clearLoginInfo(this);
		AppConstants.userInfo = new UserInfo();

		adjustTitleHeight(findViewById(R.id.ll_title));

		transaction = getSupportFragmentManager().beginTransaction();
		// The phone step is the bottom layer of fl_content and is never hidden, so it is what
		// remains once the later steps are hidden.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new ForgetFragment()).commit();
	}

	/**
	 * Hides the password step first because it sits above the code step; only when neither is
	 * visible does it close the activity. Example: on the code step with the password step never
	 * opened, the first tap hides the code step and the second tap finishes.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (regInfoFragment != null && regInfoFragment.isAdded() && regInfoFragment.isVisible()) {
				transaction.hide(regInfoFragment);
				transaction.commit();
			} else if (codeFragment != null && codeFragment.isAdded() && codeFragment.isVisible()) {
				transaction.hide(codeFragment);
				transaction.commit();
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with JPushInterface.onPause so the push SDK sees each resume and pause of this
		// activity.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onSlideOut(SlidingLayout layout) {
		// Sliding the layout away closes the whole flow, skipping the step-by-step hiding used for
		// the back key.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * First step: reads the phone number and requests an SMS code. Once a send has succeeded, next
	 * only reopens the code step for the stored number.
	 */
	public static class ForgetFragment extends Fragment implements View.OnClickListener {

		private EditText phoneInput;
		private Handler handler;
		private int countdown = 59;
		private String phone = "";
		private ShopApi api;
		private Dialog progressDialog;
		private PhoneCallback callback;
		private RequestHandle<?> request;
		// true until a code has been sent successfully for the entered number
		private boolean phoneStep = true;
		private String code = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_forget, container, false);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			api = ((ForgetActivity) getActivity()).appState;
			progressDialog = new DialogFactory(getActivity()).createSimpleDialog();
			progressDialog.setCancelable(true);
			// Returning false leaves every key, including back, to the dialog's default handling.
			// Back therefore dismisses the spinner while nothing cancels the request.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
			});
			handler = new Handler();
			// Built once and reused for every send. It reads the phone field and the spinner when
			// the result arrives, not when the request is made.
			callback = new PhoneCallback(new CancelOrderApi(), getActivity());
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			bindViews(view);
		}

		private void bindViews(View view) {
			phoneInput = (EditText) view.findViewById(R.id.et_phone);
			view.findViewById(R.id.btn_next).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_code:
				phone = phoneInput.getText().toString().trim();
				// Only empty input or input shorter than 11 characters is rejected; a 12-character
				// entry still goes on to requestCode.
				if (phone.equals("") || phone.length() < 11) {
					ToastUtils.showToast(getActivity(), "请输入正确的手机号", 1000);
				} else {
					requestCode();
				}
				break;
			case R.id.btn_next:
				// phoneStep is cleared only by a "_0000" reply. After that, editing the number and
				// pressing next shows the code step with the previously stored phone and sends
				// nothing.
				if (phoneStep) {
					phone = phoneInput.getText().toString().trim();
					if (phone.equals("") || phone.length() < 11) {
						ToastUtils.showToast(getActivity(), "请输入正确的手机号", 1000);
					} else {
						requestCode();
					}
				} else {
					if (getActivity() != null) {
						((ForgetActivity) getActivity()).showCodeFragment(phone);
					}
				}
				break;
			}
		}

		private void requestCode() {
			progressDialog.show();
			// Cancels a send that is still in flight so only the newest request is outstanding;
			// the same "1" argument is passed as in the code step's resend.
			if (request != null) {
				request.cancel();
			}
			request = api.sendSms(callback, phone, "1");
			api.addToQueue(request);
		}

		private class PhoneCallback extends ResponseParser {

			public PhoneCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parse, Context context) {
				super(parse, context);
			}

			@Override
			protected void onResult(final ResponseObject data, ErrorInfo error) {
				// The spinner closes on every reply. Only a BasicStatus is examined, and its
				// message is toasted whether or not the status is "_0000".
				progressDialog.dismiss();
				if (data != null && data instanceof BasicStatus) {
					BasicStatus sts = (BasicStatus) data;
					if (sts.status.equals("_0000")) {
						phoneStep = false;
						if (ForgetFragment.this.getActivity() != null) {
							((ForgetActivity) ForgetFragment.this.getActivity()).showCodeFragment(phone);
						}
					}
					ToastUtils.showToast(context, sts.msg, 1000);
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (handler != null) {
				// Drops any posted runnables so nothing queued runs after the fragment is gone.
				handler.removeCallbacksAndMessages(null);
			}
			if (request != null) {
				request.cancel();
			}
		}
	}

	/**
	 * Second step: shows a resend countdown as soon as its view exists and, on next, hands the
	 * phone and entered code to the password step. Its phone is assigned directly by
	 * showCodeFragment rather than through arguments.
	 */
	public static class CodeFragment extends BaseFragment implements View.OnClickListener {

		private EditText codeInput;
		private Handler handler;
		private int countdown = 59;
		public String phone = "";
		public String extra = "";
		private ShopApi api;
		private Dialog progressDialog;
		private CodeCallback callback;
		private RequestHandle<?> request;
		private TextView sendCodeButton;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_send_code, container, false);
		}

		@Override
		protected void loadData() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			api = ((ForgetActivity) getActivity()).appState;
			progressDialog = new DialogFactory(getActivity()).createSimpleDialog();
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back while the spinner is up cancels the pending resend; returning false
					// still lets the dialog close.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (request != null) {
							request.cancel();
						}
					}
					return false;
				}
			});
			handler = new Handler();
			callback = new CodeCallback(getActivity(), new TypeToken<BasicStatus>() {
			}.getType());
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			bindViews(view);
			// Reaching this step means a code was just sent, so the countdown starts here. Showing
			// the hidden fragment again does not recreate its view, so the countdown does not
			// restart.
			startCountdown();
		}

		private void bindViews(View view) {
			codeInput = (EditText) view.findViewById(R.id.et_code);
			sendCodeButton = (TextView) view.findViewById(R.id.tv_code);
			sendCodeButton.setOnClickListener(this);
			view.findViewById(R.id.btn_next).setOnClickListener(this);
		}

		/**
		 * One runnable reposts itself every second. With countdown at 59 it shows 59, decrements
		 * and reposts, continuing until it has shown 0. The next tick sees -1, re-enables the
		 * button, restores its label and resets the count to 59, so the button stays disabled for
		 * about 60 seconds.
		 */
		private void startCountdown() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (countdown < 0) {
						sendCodeButton.setEnabled(true);
						countdown = 59;
						sendCodeButton.setText("获取验证码");
						sendCodeButton.setBackgroundResource(R.drawable.bg_theme_press_corner);
						sendCodeButton.setTextColor(getResources().getColor(R.color.white));
					} else {
						sendCodeButton.setEnabled(false);
						sendCodeButton.setText(countdown + "秒后重发");
						sendCodeButton.setBackgroundResource(R.drawable.shape_se_trans_corner);
						sendCodeButton.setTextColor(getResources().getColor(R.color.text_black_66));
						countdown--;
						handler.postDelayed(this, 1000);
					}
				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_code:
				// The resend button is enabled only after a countdown has finished, when countdown
				// is back at 59.
				progressDialog.show();
				if (request != null) {
					request.cancel();
				}
				request = api.sendSms(callback, phone, "1");
				api.addToQueue(request);
				break;
			case R.id.btn_next:
				String code = codeInput.getText().toString().trim();
				// Codes shorter than 4 characters are rejected locally; the code is not checked
				// with the server here but sent along with the reset request.
				if (TextUtils.isEmpty(code) || code.length() < 4) {
					ToastUtils.showUniqueToast(getActivity(), "请输入正确的验证码");
				} else {
					if (getActivity() != null) {
						((ForgetActivity) getActivity()).showRegInfoFragment(phone, code);
					}
				}
				break;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			if (request != null) {
				request.cancel();
			}
		}

		private class CodeCallback extends StatusResponseHandler<BasicStatus> {

			public CodeCallback(Context context, Type type) {
				super(context, type);
			}

			@Override
			protected void onResult(ResponseObject result, final ErrorInfo error) {
				// Only a "_0000" reply restarts the countdown from 59. Failures just close the
				// spinner, leaving the button enabled for another try, and show no message.
				progressDialog.dismiss();
				if (result != null && result instanceof BasicStatus) {
					BasicStatus status = (BasicStatus) result;
					if (status.status.equals("_0000")) {
						startCountdown();
					}
				}
			}
		}
	}

	/**
	 * Final step: validates the new password and sends phone, code and password to resetPassword.
	 */
	public static class RegInfoFragment extends Fragment implements View.OnClickListener {

		/**
		 * Set by showRegInfoFragment on every call, so they hold the latest phone and code when
		 * confirm is pressed.
		 */
		public String phone = "";
		public String code = "";
		private EditText passwordInput;
		private ShopApi api;
		private Dialog progressDialog;
		private PasswordCallback callback;
		private RequestHandle<?> request;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = View.inflate(getActivity(), R.layout.fragment_reg_info, null);
			passwordInput = (EditText) rootView.findViewById(R.id.et_password);
			rootView.findViewById(R.id.btn_next).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.btn_next)).setText("确认");
			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			api = ((ForgetActivity) getActivity()).appState;
			progressDialog = new DialogFactory(getActivity()).createSimpleDialog();
			callback = new PasswordCallback(new UserInfoParser(), getActivity());
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (request != null) {
				request.cancel();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				String password = passwordInput.getText().toString().trim();
				// Length is counted after trimming: 6 to 18 characters pass, while 5 or 19 are
				// rejected.
				if (password.length() < 6 || password.length() > 18) {
					ToastUtils.showUniqueToast(getActivity(), "密码长度错误");
				} else {
					progressDialog.show();
					if (request != null) {
						request.cancel();
					}
					request = api.resetPassword(callback, phone, code, password);
					api.addToQueue(request);
				}
				break;
			}
		}

		private class PasswordCallback extends ResponseParser {

			public PasswordCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parse, Context context) {
				super(parse, context);
			}

			@Override
			protected void onResult(final ResponseObject data, ErrorInfo error) {
				progressDialog.dismiss();
				if (data != null && data instanceof UserInfo) {
					ToastUtils.showUniqueToast(RegInfoFragment.this.getActivity(), "修改成功");
					UserInfo info = (UserInfo) data;
					LoginHelper.saveLoginInfo(context, info.nick_name, info.password, info.mobile_no);
					AppConstants.userInfo = info;

					Intent intent = new Intent();
					intent.putExtra("info", info);
					RegInfoFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);

					RegInfoFragment.this.getActivity().finish();
				}
				if (data != null && data instanceof BasicStatus) {
					BasicStatus status = (BasicStatus) data;
					ToastUtils.showToast(context, status.msg, 1000);
				}
			}
		}
	}

	/**
	 * Consumes the back key while a later step is on top and hides that step; otherwise it defers
	 * to the superclass. The password step is tested with isVisible and the code step with
	 * !isHidden.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (regInfoFragment != null && regInfoFragment.isAdded() && regInfoFragment.isVisible()) {
				getSupportFragmentManager().beginTransaction().hide(regInfoFragment).commit();
				return true;
			} else if (codeFragment != null && codeFragment.isAdded() && !codeFragment.isHidden()) {
				getSupportFragmentManager().beginTransaction().hide(codeFragment).commit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds the code step on first use and only shows it afterwards, so its countdown and handler
	 * survive being hidden. The phone is assigned in both paths while the committed transaction
	 * has not yet run, so it is set before the fragment's views are created.
	 */
	public void showCodeFragment(String phone) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (codeFragment == null) {
			codeFragment = new CodeFragment();
		}
		if (!codeFragment.isAdded()) {
			transaction.add(R.id.fl_content, codeFragment);
			codeFragment.phone = phone;
			transaction.commit();
		} else {
			transaction.show(codeFragment);
			transaction.commit();
		}
		codeFragment.phone = phone;
	}

	/**
	 * Same add-or-show pattern. Here extra becomes the fragment's code, and both fields are set
	 * right after commit, before the queued transaction runs.
	 */
	public void showRegInfoFragment(String phone, String extra) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (regInfoFragment == null) {
			regInfoFragment = new RegInfoFragment();
		}
		if (!regInfoFragment.isAdded()) {
			transaction.add(R.id.fl_content, regInfoFragment);
			transaction.commit();
		} else {
			transaction.show(regInfoFragment);
			transaction.commit();
		}
		regInfoFragment.phone = phone;
		regInfoFragment.code = extra;
	}
}
