/*
 * Tests LoginActivity's phone and WeChat logins, using AccountFlows helpers to type, to log in and
 * to pass messages to and from WeChat. A failed login keeps the screen open and shows the server's
 * message. A good login finishes with RESULT_OK, puts the UserInfo in the info extra, sets the
 * nickname in AppConstants and stores the password in preferences. shortPhoneIsRefused calls no
 * server().
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telvitec.jinuary.common.ui.PreferencesUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void phoneLoginShowsServerMessageThenSavesAndReturnsUser() throws Exception {
        server();
        // With a wrong password, the activity stays open and the nickname stays empty.
        LoginActivity bad = login("13800000001", "wrong-pass");
        assertFalse(bad.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConstants.nickname);

        LoginActivity ok = login("13800000001", "123456");
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        UserInfo user = (UserInfo) shadowOf(ok).getResultIntent().getSerializableExtra("info");
        assertEquals("13800000001", user.mobile_no);
        assertEquals("WX_13800000001", AppConstants.nickname);
        assertEquals("123456", PreferencesUtils.getPreference(ok, AppConstants.passwordKey));
    }

    @Test
    public void shortPhoneIsRefused() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A seven-digit phone is refused first. With a valid phone and an empty password, the
        // password toast follows.
        type(a, R.id.et_phone, "1380000");
        type(a, R.id.et_pwd, "123456");
        a.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13800000001");
        type(a, R.id.et_pwd, "");
        a.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void weChatAuthCodeLogsInThroughLoginWX() throws Exception {
        server();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        // The WeChat button must send an auth request with the snsapi_userinfo scope.
        List<BaseReq> sent = sentToWeChat(() -> c.get().findViewById(R.id.btn_wx).performClick());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c7wx";
        resp.state = "yummy_user";
        // The answer's code appears in the names the server returns, which is why c7wx shows up in
        // both bound and the nickname.
        weChatAnswers(resp);

        LoginActivity a = c.get();
        // The result is read only after the activity finishes, so the test idles until it does.
        idleUntil(a::isFinishing);
        UserInfo user = (UserInfo) shadowOf(a).getResultIntent().getSerializableExtra("info");
        assertEquals("微信用户c7wx", user.bound);
        assertEquals("WXO_o_c7wx", AppConstants.nickname);
        // Runs the rest of the lifecycle so the activity is torn down.
        c.pause().stop().destroy();
    }
}
