/*
 * Runs phone-number registration as three fragments stacked in one container (R.id.fl_content).
 * RegisterFragment asks for an SMS code for the entered number; when the server replies with
 * status "_0000", it calls showCodeFragment. CodeFragment collects the code and passes phone and
 * code to showRegInfoFragment. RegInfoFragment sends the register request; on a UserInfo reply it
 * saves the login, returns it as the activity result and finishes. Back and the title's back
 * button hide the topmost visible fragment to reveal the one below, and finish only when no later
 * stage is showing.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.UserInfoParser;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.lang.reflect.Type;

public class RegisterActivity extends BaseFragmentActivity {

    /**
     * Kept across show and hide calls so a stage is reused rather than re-added; after recreation
     * it is found again by its "regInfo" tag.
     */
    private RegInfoFragment regInfoFragment;
    /**
     * Used by onKeyDown, which begins a fresh transaction before each hide.
     */
    private FragmentTransaction transaction;
    /**
     * Reused like regInfoFragment and looked up by the "code" tag after recreation.
     */
    private CodeFragment codeFragment;

    @Override
    public void onSlideOut(SlidingLayout sl) {
        // Swiping the sliding layout away closes the whole flow, whichever stage is showing.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Clears any stored login and replaces the global user with an empty UserInfo, so
        // registration starts without the previous session.
        LoginHelper.clearLoginInfo(this);
        AppConstants.userInfo = new UserInfo();
        adjustTitleHeight(findViewById(R.id.ll_title));
        transaction = getSupportFragmentManager().beginTransaction();
        if (savedInstanceState == null) {
            // Only the first stage is added here, and it has no tag. On recreation the fragment
            // manager restores the added fragments itself, so this branch only re-reads the
            // references.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new RegisterFragment()).commit();
        } else {
            codeFragment = (CodeFragment) getSupportFragmentManager().findFragmentByTag("code");
            regInfoFragment = (RegInfoFragment) getSupportFragmentManager().findFragmentByTag("regInfo");
        }
    }

    /**
     * The code stage is added over the phone stage in the same container. Because back only hides
     * it, a later call shows the same instance with its typed input and running countdown intact,
     * and onViewCreated does not run again.
     */
    public void showCodeFragment(String phone) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (codeFragment == null) {
            codeFragment = new CodeFragment();
        }
        if (!codeFragment.isAdded()) {
            transaction.add(R.id.fl_content, codeFragment, "code");
            codeFragment.phone = phone;
            transaction.commit();
        } else {
            transaction.show(codeFragment);
            transaction.commit();
        }
        // Assigned on every call so a reused fragment uses the latest number when it resends a
        // code. The commit above runs later on the main thread, so this still lands before any
        // click.
        codeFragment.phone = phone;
    }

    /**
     * Works like showCodeFragment. Phone and code are set after the commit so a reused instance
     * registers with the values from this call.
     */
    public void showRegInfoFragment(String phone, String smsCode) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (regInfoFragment == null) {
            regInfoFragment = new RegInfoFragment();
        }
        if (!regInfoFragment.isAdded()) {
            transaction.add(R.id.fl_content, regInfoFragment, "regInfo");
            transaction.commit();
        } else {
            transaction.show(regInfoFragment);
            transaction.commit();
        }
        regInfoFragment.phone = phone;
        regInfoFragment.smsCode = smsCode;
    }

    /**
     * Handles the title back button in the same order as onKeyDown: registration info first, then
     * the code stage, then finish. This path checks isVisible for both stages.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // The last stage is checked first because it sits on top; hiding it reveals the
                // code stage.
                if (regInfoFragment != null && regInfoFragment.isAdded() && regInfoFragment.isVisible()) {
                    transaction.hide(regInfoFragment);
                    transaction.commit();
                } else {
                    if (codeFragment != null && codeFragment.isAdded() && codeFragment.isVisible()) {
                        transaction.hide(codeFragment);
                        transaction.commit();
                    } else {
                        finish();
                    }
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A true return consumes the key so the activity stays open while an inner stage is
            // hidden. Only when neither later stage is showing does the key reach super, which
            // keeps the default back handling.
            if (regInfoFragment != null && regInfoFragment.isAdded() && regInfoFragment.isVisible()) {
                // a transaction can only be committed once, so each hide gets a new one
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(regInfoFragment);
                transaction.commit();
                return true;
            } else {
                if (codeFragment != null && codeFragment.isAdded() && !codeFragment.isHidden()) {
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.hide(codeFragment);
                    transaction.commit();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    /**
     * Second stage: shows a resend countdown and collects the SMS code. It can request another
     * code for the phone set by the activity.
     */
    public static class CodeFragment extends BaseFragment implements View.OnClickListener {

        private ShopApi presenter;
        private Dialog loadingDialog;
        private RequestHandle<?> request;
        private Handler handler;
        private TextView sendCodeButton;
        private SendCodeCallback callback;
        private EditText codeInput;

        /**
         * Set by RegisterActivity.showCodeFragment before the user can click; the empty default is
         * used only if no number was set.
         */
        public String phone = "";
        public String smsCode = "";
        /**
         * Seconds shown on the resend button; startCountdown decrements it and resets it to 59
         * once it drops below zero.
         */
        private int countdown = 59;


        /**
         * Each run either shows the remaining seconds and re-posts itself one second later, or
         * re-enables the button once the counter is negative. Trace: the first run shows 59 and
         * leaves 58. The run that shows 0 leaves -1, and the next run, about 60 seconds after the
         * start, restores the button and sets the counter back to 59.
         */
        private void startCountdown() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (countdown < 0) {
                        // Restores the clickable look and label so the user can ask for a new
                        // code.
                        sendCodeButton.setEnabled(true);
                        countdown = 59;
                        sendCodeButton.setText("获取验证码");
                        sendCodeButton.setBackgroundResource(R.drawable.bg_theme_press_corner);
                        sendCodeButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        // Disabled while counting so a second send cannot start during the wait.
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

        private void bindViews(View v) {
            codeInput = (EditText) v.findViewById(R.id.et_code);
            sendCodeButton = (TextView) v.findViewById(R.id.tv_code);
            sendCodeButton.setOnClickListener(this);
            v.findViewById(R.id.btn_next).setOnClickListener(this);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_send_code, container, false);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Takes the API object from the hosting RegisterActivity, so this fragment must only
            // be attached to that activity.
            presenter = ((RegisterActivity) getActivity()).appState;
            loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
            loadingDialog.setCancelable(true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back while the loading dialog is up cancels the pending SMS request.
                    // Returning false lets the cancelable dialog close itself as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && request != null) {
                        request.cancel();
                    }
                    return false;
                }
            });
            handler = new Handler();
            callback = new SendCodeCallback(getActivity(), new TypeToken<BasicStatus>() {
            }.getType());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            bindViews(view);
            // The countdown starts as soon as the view exists, since the previous stage has just
            // sent a code.
            startCountdown();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    String code = codeInput.getText().toString().trim();
                    // Accepts any trimmed input of at least 4 characters. The code is not checked
                    // here; it is sent with the register request in the next stage.
                    if (TextUtils.isEmpty(code) || code.length() < 4) {
                        ToastUtils.showToast(getActivity(), "请输入正确的验证码");
                        return;
                    }
                    if (getActivity() != null) {
                        ((RegisterActivity) getActivity()).showRegInfoFragment(phone, code);
                    }
                    break;
                case R.id.tv_code:
                    loadingDialog.show();
                    // Cancels any earlier send so only the latest request's callback handles the
                    // dialog and countdown.
                    if (request != null) {
                        request.cancel();
                    }
                    request = presenter.sendSms(callback, phone, "0");
                    presenter.addToQueue(request);
                    break;
            }
        }

        private class SendCodeCallback extends StatusResponseHandler<BasicStatus> {
            public SendCodeCallback(Context context, Type type) {
                super(context, type);
            }

            @Override
            protected void onResult(ResponseObject response, ErrorInfo error) {
                loadingDialog.dismiss();
                // Only a BasicStatus whose status equals "_0000" restarts the countdown. Any other
                // reply or a failure only closes the loading dialog.
                if (response != null && response instanceof BasicStatus && ((BasicStatus) response).status.equals("_0000")) {
                    startCountdown();
                }
            }
        }

        @Override
        protected void loadData() {

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (handler != null) {
                // Drops the pending countdown runnable so it does not touch views after the
                // fragment is gone.
                handler.removeCallbacksAndMessages(null);
            }
            if (request != null) {
                // Cancels an in-flight request so its callback does not run after destroy.
                request.cancel();
            }
        }
    }

    /**
     * First stage: reads the phone number and requests an SMS code. The code stage opens only
     * after the server accepts that request.
     */
    public static class RegisterFragment extends Fragment implements View.OnClickListener {
        private ShopApi presenter;
        private Dialog loadingDialog;
        private RequestHandle<?> request;
        private Handler handler;
        private RegisterSendCodeCallback callback;
        private EditText phoneInput;

        private String phone = "";
        private String code = "";


        private int countdown = 59;

        /**
         * True until a code request succeeds. After that, "next" moves straight to the code stage
         * with the saved number and sends no new SMS.
         */
        private boolean phoneStage = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_register, container, false);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Depends on the host being RegisterActivity, like the other stages.
            presenter = ((RegisterActivity) getActivity()).appState;
            loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
            loadingDialog.setCancelable(true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false leaves back handling to the cancelable dialog, which closes
                    // it without cancelling the request.
                    return false;
                }
            });
            handler = new Handler();
            callback = new RegisterSendCodeCallback(new CancelOrderApi(), getActivity());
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
                    // Only checks for at least 11 characters after trimming. For example, a
                    // 10-digit entry is rejected with a toast and no request is sent.
                    if (phone.equals("") || phone.length() < 11) {
                        ToastUtils.showToast(getActivity(), "请输入正确的手机号", 1000);
                        return;
                    }
                    requestCode();
                    break;
                case R.id.btn_next:
                    // In the phone stage the number is re-read and validated before each request.
                    // Later, the number stored from the successful request is used and edits to
                    // the field are ignored.
                    if (phoneStage) {
                        phone = phoneInput.getText().toString().trim();
                        if (phone.equals("") || phone.length() < 11) {
                            ToastUtils.showToast(getActivity(), "请输入正确的手机号", 1000);
                        } else {
                            requestCode();
                        }
                    } else {
                        if (getActivity() != null) {
                            ((RegisterActivity) getActivity()).showCodeFragment(phone);
                        }
                    }
                    break;
            }
        }

        /**
         * Shows the loading dialog, cancels any earlier request and queues an SMS request for the
         * current phone with "0" as the second argument, the same value CodeFragment uses.
         */
        private void requestCode() {
            loadingDialog.show();
            if (request != null) {
                request.cancel();
            }
            request = presenter.sendSms(callback, phone, "0");
            presenter.addToQueue(request);
        }

        private class RegisterSendCodeCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

            public RegisterSendCodeCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
                super(parser, context);
            }

            @Override
            protected void onResult(com.telvitec.jinuary.common.type.ResponseObject response, ErrorInfo error) {
                loadingDialog.dismiss();
                if (response != null && response instanceof BasicStatus) {
                    BasicStatus status = (BasicStatus) response;
                    if (status.status.equals("_0000")) {
                        // Set before switching stages so returning to this screen and pressing
                        // next does not send another SMS.
                        phoneStage = false;
                        if (getActivity() != null) {
                            ((RegisterActivity) getActivity()).showCodeFragment(phone);
                        }
                    }
                    // The server message is shown whatever the status, so both acceptance and
                    // rejection are reported to the user.
                    ToastUtils.showToast(context, status.msg, 1000);
                }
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
    }

    /**
     * Last stage: takes a password and registers with the phone and SMS code passed down from the
     * code stage.
     */
    public static class RegInfoFragment extends Fragment implements View.OnClickListener {

        private ShopApi presenter;
        private Dialog loadingDialog;
        private RequestHandle<?> request;
        private RegInfoRegisterCallback registerCallback;
        private EditText passwordInput;

        public String phone = "";
        public String smsCode = "";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so layout params from the root of fragment_reg_info are
            // not applied by a container.
            View view = View.inflate(getActivity(), R.layout.fragment_reg_info, null);
            passwordInput = (EditText) view.findViewById(R.id.et_password);
            view.findViewById(R.id.btn_next).setOnClickListener(this);
            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            presenter = ((RegisterActivity) getActivity()).appState;

            loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
            registerCallback = new RegInfoRegisterCallback(new UserInfoParser(), getActivity());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    String password = passwordInput.getText().toString().trim();
                    // A trimmed length of 6 through 18 characters is accepted. For example,
                    // "abcde" (5) and a 19-character password are rejected with a toast.
                    if (password.length() < 6 || password.length() > 18) {
                        ToastUtils.showToast(getActivity(), "密码长度错误");
                        return;
                    }
                    loadingDialog.show();
                    if (request != null) {
                        request.cancel();
                    }
                    // Sends phone, SMS code and password with two empty strings for the remaining
                    // arguments; a previous pending register request is cancelled first.
                    request = presenter.register(registerCallback, phone, smsCode, password, "", "");
                    presenter.addToQueue(request);
                    break;
            }
        }

        private class RegInfoRegisterCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

            public RegInfoRegisterCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
                super(parser, context);
            }

            @Override
            protected void onResult(ResponseObject response, ErrorInfo error) {
                loadingDialog.dismiss();
                // A UserInfo reply means the account was created. The returned credentials are
                // stored, the global user is replaced, and the info is returned to the caller with
                // RESULT_OK before the flow closes.
                if (response != null && response instanceof UserInfo) {
                    UserInfo info = (UserInfo) response;
                    LoginHelper.saveLoginInfo(context, info.nick_name, info.password, info.mobile_no);
                    AppConstants.userInfo = info;
                    Intent intent = new Intent();
                    intent.putExtra("info", info);
                    // The fragment may already be detached when the reply arrives; the login is
                    // still saved in that case, but no result is set.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
                // Status replies, such as a rejected code or number, only show the server's
                // message and keep this stage open for another try.
                if (response != null && response instanceof BasicStatus) {
                    BasicStatus status = (BasicStatus) response;
                    ToastUtils.showToast(context, status.msg, 1000);
                }
            }

        }
    }
}
