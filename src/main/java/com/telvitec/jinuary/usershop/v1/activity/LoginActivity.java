/*
 * Runs the login screen. onCreate wipes stored login data and resets the shared UserInfo, then
 * hosts a LoginFragment that logs in either by phone and password or through WeChat. The WeChat
 * path is a chain of callbacks: the button sends the auth request, the code arrives as an EventBus
 * String event, fetchWxToken trades it for openid, unionid and access token, fetchWxUserInfo reads
 * nickname and avatar, and loginWithWx sends them to the shop server. Both paths end in
 * LoginResultCallback, which saves the credentials and finishes the activity with the UserInfo
 * under "info".
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ErrorToast;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.api.StringListener;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.request.StringRequest;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.SlidingLayout;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseFragmentActivity;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.telvitec.activity.ForgetActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.RegisterActivity;
import com.telvitec.jinuary.usershop.util.WeChatAuth;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;
import com.telvitec.jinuary.usershop.v1.parser.UserInfoParser;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity
{
    /**
     * The activity is this layout's click listener, and its visibility decides in onBackPressed
     * whether back hands userInfo to the caller.
     */
    private LinearLayout bindLayout;
    /**
     * Sent back as the "info" extra by returnUserInfo; while null, no extra is attached.
     */
    private UserInfo userInfo;

    /**
     * Sliding the screen away leaves like the back paths do: RESULT_OK with no Intent, so the
     * caller gets no user.
     */
    @Override
    public void onSlideOut(SlidingLayout view)
    {
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    /**
     * Only the back button reacts here; it finishes with RESULT_OK, no data and the slide-out
     * animation.
     */
    public void click(View v)
    {
        switch (v.getId())
        {
            case R.id.ib_back:
                // 返回主界面
                setResult(Activity.RESULT_OK, null);
                finish();
                overridePendingTransition(0, R.anim.activity_anim_out);
                break;
            default:
                break;
        }
    }

    /**
     * Finishes with RESULT_OK in every case, carrying userInfo under "info" only when one is held.
     */
    public void returnUserInfo()
    {
        Intent intent = new Intent();
        if (userInfo != null)
        {
            intent.putExtra("info", userInfo);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2)
    {
        // -1 is Activity.RESULT_OK. For any request code, a child that returns OK with a UserInfo
        // under "info" has that user passed straight to this screen's caller, and this screen
        // closes. Register is started with request code 1 through the activity, so its result
        // arrives here. super still runs so the support library can route results of requests the
        // fragment started.
        if (arg1 == -1)
        {
            if (arg2 != null && arg2.getSerializableExtra("info") != null)
            {
                UserInfo userInfo = (UserInfo) arg2.getSerializableExtra("info");
                Intent intent = new Intent();
                intent.putExtra("info", userInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onBackPressed()
    {
        // Only when the back stack is empty does back leave the screen here. Any other value goes to
        // super.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            // Back returns the user only when the bind area is showing and a user is held;
            // otherwise it closes like the back button, with RESULT_OK and no data.
            if (bindLayout.getVisibility() == View.VISIBLE && userInfo != null)
            {
                returnUserInfo();
            }
            else
            {
                setResult(Activity.RESULT_OK, null);
                finish();
                overridePendingTransition(0, R.anim.activity_anim_out);
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Opening the login screen logs the user out: saved login info is cleared and
        // AppConstants.userInfo is replaced with an empty UserInfo before any attempt starts.
        LoginHelper.clearLoginInfo(this);
        AppConstants.userInfo = new UserInfo();
        adjustTitleHeight(findViewById(R.id.ll_title));
        bindLayout = (LinearLayout) findViewById(R.id.ll_bind);
        bindLayout.setOnClickListener(this);
        // The fragment reads appState from this activity in its own onCreate, so it has to be
        // hosted by a LoginActivity.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new LoginFragment()).commit();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // JPush is told about pause and resume in step with the activity lifecycle, as the other
        // screens here do.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        JPushInterface.onResume(this);
    }

    /**
     * Holds the login form and all network state. Each request field keeps the latest request so
     * it can be cancelled when replaced, by back on the dialog, or in onDestroy.
     */
    public static class LoginFragment extends Fragment implements View.OnClickListener
    {
        private StringRequest wxTokenRequest;
        private StringRequest wxUserInfoRequest;
        private EditText pwdInput;
        private Button wxButton;
        /**
         * openId, accessToken and unionId are filled by fetchWxToken and read by fetchWxUserInfo
         * and loginWithWx; an empty string means not yet known.
         */
        private String openId = "";
        private String accessToken = "";
        private String unionId = "";
        private RequestHandle<?> pendingRequest;
        /**
         * Shared by phone and WeChat login, so starting either one cancels an unfinished login of
         * the other kind.
         */
        private StringRequest wxLoginRequest;
        private Handler uiHandler;
        private CodeRequestCallback codeCallback;
        private TextView codeText;
        private ShopApi appState;
        private LoginResultCallback loginCallback;
        /**
         * Set from the input by the code and login clicks; requestSmsCode sends whatever it holds
         * at that moment.
         */
        private String phone = "";
        private String smsCode = "";
        private EditText phoneInput;
        private EditText codeInput;
        /**
         * Seconds left on the resend countdown: counts 59 down to 0, then -1 ends it and the value
         * is reset to 59.
         */
        private int countdownSeconds = 59;
        /**
         * One dialog shared by every request; the error and parse-failure branches dismiss it as
         * well as the success ones.
         */
        private Dialog loadingDialog;

        /**
         * Handles the SMS code reply: the dialog is closed and a BasicStatus has its message
         * toasted. The countdown starts only for the success status compared below.
         */
        private class CodeRequestCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser
        {

            public CodeRequestCallback(ResponseParser<? extends ResponseObject> parser,
                                       Context context)
            {
                super(parser, context);
            }

            @Override
            protected void onResult(ResponseObject parsedObject, ErrorInfo error)
            {
                loadingDialog.dismiss();
                if (parsedObject != null && parsedObject instanceof BasicStatus)
                {
                    BasicStatus status = (BasicStatus) parsedObject;
                    if (status.status.equals("_0000"))
                    {
                        // 倒计时结束前禁止重复获取验证码
                        uiHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                // Trace: the first tick shows 59 and leaves 58. After 60 ticks,
                                // one per second, the label has shown 59 down to 0 and the value
                                // is -1. The next tick re-enables the view, restores the label and
                                // resets the count to 59 for a later request.
                                if (countdownSeconds < 0)
                                {
                                    codeText.setEnabled(true);
                                    countdownSeconds = 59;
                                    codeText.setText("获取验证码");
                                }
                                else
                                {
                                    codeText.setEnabled(false);
                                    codeText.setText("获取验证码(" + countdownSeconds + ")");
                                    countdownSeconds--;
                                    // Each tick reposts itself one second later. onDestroy() removes all
                                    // handler callbacks, so the loop ends with the fragment.
                                    uiHandler.postDelayed(this, 1000);
                                }
                            }
                        });
                    }
                    // The server message is toasted for every BasicStatus reply, whether or not it
                    // started the countdown.
                    ToastUtils.showToast(context, status.msg, 1000);
                }
            }
        }

        /**
         * Ends both login paths, phone and WeChat, because both requests are built with this
         * callback.
         */
        private class LoginResultCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser
        {

            public LoginResultCallback(ResponseParser<? extends ResponseObject> parser,
                                       Context context)
            {
                super(parser, context);
            }

            @Override
            protected void onResult(ResponseObject parsedObject, ErrorInfo error)
            {
                // 回主界面
                loadingDialog.dismiss();
                // A UserInfo means the login went through: nick name, password and mobile number
                // are stored through LoginHelper, and the user goes back to the activity's caller
                // under "info".
                if (parsedObject != null && parsedObject instanceof UserInfo)
                {
                    UserInfo userInfo = (UserInfo) parsedObject;
                    LoginHelper.saveLoginInfo(context, userInfo.nick_name, userInfo.password,
                                              userInfo.mobile_no);
                    Intent intent = new Intent();
                    intent.putExtra("info", userInfo);
                    LoginFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    LoginFragment.this.getActivity().finish();
                }
                // A BasicStatus reply has its msg toasted; a result of neither type only closes
                // the dialog.
                if (parsedObject != null && parsedObject instanceof BasicStatus)
                {
                    BasicStatus status = (BasicStatus) parsedObject;
                    ToastUtils.showToast(context, status.msg, 1000);
                }
            }
        }

        /**
         * Second WeChat step: uses accessToken and openId from fetchWxToken to read the profile.
         * The nickname must be non-empty to go on; the avatar URL may stay empty. Each failure
         * branch closes the dialog and shows a toast.
         */
        private void fetchWxUserInfo()
        {
            wxUserInfoRequest = appState.getWeChatUserInfo(new StringListener()
            {
                @Override
                public void onError(ErrorInfo errorInfo)
                {
                    loadingDialog.dismiss();
                    ErrorToast.showError(getActivity(), errorInfo);
                }

                @Override
                public void onSuccess(String resultFromServer)
                {
                    try
                    {
                        // 能走到这说明已经授权成功
                        JSONObject resultObject = new JSONObject(resultFromServer);
                        String nickName = "";
                        String headImage = "";
                        if (!resultObject.isNull("nickname"))
                        {
                            nickName = resultObject.getString("nickname");
                        }
                        if (!resultObject.isNull("headimgurl"))
                        {
                            headImage = resultObject.getString("headimgurl");
                        }
                        // An empty nickname, whether absent or JSON null, stops the flow here
                        // instead of logging in with a blank name.
                        if (!nickName.isEmpty())
                        {
                            loginWithWx(nickName, headImage);
                        }
                        else
                        {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(getActivity(), "获取微信用户资料失败", 1000);
                        }
                    }
                    catch (JSONException e)
                    {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(getActivity(), "获取微信用户资料失败", 1000);
                        e.printStackTrace();
                    }
                }
            }, accessToken, openId);
            appState.removeCache(wxUserInfoRequest.getCacheKey());
            appState.addToQueue(wxUserInfoRequest);
        }

        /**
         * onClick has already validated phone. Any earlier SMS request is cancelled before the new
         * one replaces it in pendingRequest.
         */
        private void requestSmsCode()
        {
            loadingDialog.show();
            if (pendingRequest != null)
            {
                pendingRequest.cancel();
            }
            pendingRequest = appState.sendSms(codeCallback, phone, "1");
            appState.addToQueue(pendingRequest);
        }

        /**
         * Called from onViewCreated once the layout exists. It binds the form views and routes the
         * WeChat, login, register, code and forgot-password clicks to onClick.
         */
        private void initViews(View rootView)
        {
            pwdInput = (EditText) rootView.findViewById(R.id.et_pwd);
            pwdInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });
            wxButton = (Button) rootView.findViewById(R.id.btn_wx);
            wxButton.setOnClickListener(this);
            phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
            codeInput = (EditText) rootView.findViewById(R.id.et_code);
            rootView.findViewById(R.id.btn_bind).setOnClickListener(this);
            rootView.findViewById(R.id.btn_register).setOnClickListener(this);
            codeText = (TextView) rootView.findViewById(R.id.tv_code);
            codeText.setOnClickListener(this);
            rootView.findViewById(R.id.tv_forget).setOnClickListener(this);
        }

        /**
         * First WeChat step: trades the auth code from onEventMainThread for openid, access token
         * and unionid, then chains to fetchWxUserInfo.
         */
        private void fetchWxToken(String code)
        {
            wxTokenRequest = appState.getWeChatAccessToken(new StringListener()
            {

                @Override
                public void onError(ErrorInfo errorInfo)
                {
                    loadingDialog.dismiss();
                    ErrorToast.showError(getActivity(), errorInfo);
                }

                @Override
                public void onSuccess(String resultFromServer)
                {
                    try
                    {
                        // 能走到这说明已经授权成功
                        JSONObject resultObject = new JSONObject(resultFromServer);
                        // The three values are reset first so ones left from an earlier attempt
                        // cannot pass the check below.
                        openId = accessToken = unionId = "";
                        if (!resultObject.isNull("openid"))
                        {
                            openId = resultObject.getString("openid");
                        }
                        if (!resultObject.isNull("access_token"))
                        {
                            accessToken = resultObject.getString("access_token");
                        }
                        if (!resultObject.isNull("unionid"))
                        {
                            unionId = resultObject.getString("unionid");
                        }
                        // All three values are required; a missing unionid fails the flow even
                        // when an access token came back.
                        if (openId.isEmpty() || unionId.isEmpty() || accessToken.isEmpty())
                        {
                            loadingDialog.dismiss();
                            ToastUtils.showLongToast(getActivity(), "微信授权失败");
                        }
                        else
                        {
                            fetchWxUserInfo();
                        }
                    }
                    catch (JSONException e)
                    {
                        loadingDialog.dismiss();
                        ToastUtils.showLongToast(getActivity(), "微信授权失败");
                        e.printStackTrace();
                    }
                }
            }, "", code);
            appState.removeCache(wxTokenRequest.getCacheKey());
            appState.addToQueue(wxTokenRequest);
        }

        /**
         * Last WeChat step. The dialog shown at the button click stays up until
         * LoginResultCallback closes it.
         */
        private void loginWithWx(String nickName, String headImage)
        {
            if (wxLoginRequest != null)
            {
                wxLoginRequest.cancel();
            }
            wxLoginRequest = appState.wxLogin(loginCallback, openId, unionId, nickName, headImage);
            appState.addToQueue(wxLoginRequest);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.fragment_login, container, false);
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Registration pairs with the unregister in onDestroy(). onEventMainThread receives the WeChat
            // code.
            EventBus.getDefault().register(this);
            // The cast ties this fragment to LoginActivity; any other host would throw here.
            appState = ((LoginActivity) getActivity()).appState;
            loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
            loadingDialog.setCancelable(true);
            // Back on the dialog cancels only the login request in flight. Returning false leaves
            // the key to the dialog, which then closes because it is cancelable.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (wxLoginRequest != null)
                        {
                            wxLoginRequest.cancel();
                        }
                    }
                    return false;
                }
            });
            // Created in onCreate on the main thread, so countdown ticks run on the UI thread and
            // may update codeText.
            uiHandler = new Handler();
            // Each callback is paired with its parser: CancelOrderApi for the SMS reply,
            // UserInfoParser for both logins.
            codeCallback = new CodeRequestCallback(new CancelOrderApi(), getActivity());
            loginCallback = new LoginResultCallback(new UserInfoParser(), getActivity());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            initViews(view);
        }

        /**
         * Public entry for phone login. It reuses wxLoginRequest, so a pending WeChat login is
         * cancelled first; onClick passes the phone already prefixed.
         */
        public void loginWithPhone(String phone, String pwd)
        {
            loadingDialog.show();
            if (wxLoginRequest != null)
            {
                wxLoginRequest.cancel();
            }
            wxLoginRequest = appState.login(loginCallback, phone, pwd);
            appState.addToQueue(wxLoginRequest);
        }

        @Override
        public void onClick(View v)
        {
            String pwd;
            switch (v.getId())
            {
                case R.id.btn_bind:
                    // 用手机号登录
                    phone = "";
                    if (TextUtils.isEmpty(phone))
                    {
                        phone = phoneInput.getText().toString().trim();
                        // A trimmed entry shorter than 11 characters, for example 10 digits, is
                        // rejected. break then leaves the switch without sending anything.
                        if (phone.equals("") || phone.length() < 11)
                        {
                            ToastUtils.showToast(getActivity(), "请输入正确的手机号", 1000);
                            break;
                        }
                    }


                    pwd = pwdInput.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd))
                    {
                        ToastUtils.showLongToast(getActivity(), "请输入密码");
                        break;
                    }
                    // The server receives the number with a "WX_" prefix; the field phone keeps
                    // the bare number.
                    loginWithPhone("WX_" + phone, pwd);
                    break;
                case R.id.tv_forget:
                    // 跳转至忘记密码界面
                    Intent intent = new Intent(getActivity(), ForgetActivity.class);
                    // Started from the fragment with request code 0. The result still passes
                    // through LoginActivity.onActivityResult, which finishes only if it carries a
                    // user.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.btn_wx:
                    // 跳转至微信授权界面
                    loadingDialog.show();
                    WeChatAuth.sendWeChatAuth();
                    break;
                case R.id.tv_code:
                    // Same 11-character rule as login. The value is kept in phone for
                    // requestSmsCode.
                    phone = phoneInput.getText().toString().trim();
                    if (phone.equals("") || phone.length() < 11)
                    {
                        ToastUtils.showToast(getActivity(), "请输入正确的手机号", 1000);
                        break;
                    }
                    // 获取验证码
                    requestSmsCode();
                    break;
                case R.id.btn_register:
                    Intent i = new Intent(getActivity(), RegisterActivity.class);
                    // Started through the activity with request code 1, so
                    // LoginActivity.onActivityResult can finish with the user it returns.
                    getActivity().startActivityForResult(i, 1);
                    break;
                default:
                    break;
            }
        }

        /**
         * wechat登录回调传回code值布计算获取AccessToken
         * @param code
         */
        public void onEventMainThread(String code)
        {
            // EventBus calls this on the main thread for each String posted while the fragment is
            // registered. An empty string means no code came back, so only the dialog is closed.
            if (!code.equals(""))
            {
                // 去获取AccessToken
                fetchWxToken(code);
            }
            else
            {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onPause()
        {
            super.onPause();
        }

        @Override
        public void onDestroy()
        {
            // Stops the countdown, unregisters from EventBus and cancels the WeChat, login and SMS
            // requests.
            super.onDestroy();
            // Unregistering matches the register in onCreate, so a later String event cannot reach
            // a destroyed fragment.
            EventBus.getDefault().unregister(this);
            if (uiHandler != null)
            {
                uiHandler.removeCallbacksAndMessages(null);
            }
            if (wxLoginRequest != null)
            {
                wxLoginRequest.cancel();
            }
            if (pendingRequest != null)
            {
                pendingRequest.cancel();
            }
            if (wxTokenRequest != null)
            {
                wxTokenRequest.cancel();
            }
            if (wxUserInfoRequest != null)
            {
                wxUserInfoRequest.cancel();
            }
        }
    }
}
