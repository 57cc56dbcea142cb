package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.telvitec.jinuary.common.ui.PreferencesUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;
import com.telvitec.jinuary.usershop.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void phoneLoginShowsServerMessageThenSavesAndReturnsUser() throws Exception {
        server();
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
        assertEquals("123456", PreferencesUtils.getPreference(ok, AppConstants.yummyKey));
    }

    @Test
    public void shortPhoneIsRefused() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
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
        Application app = RuntimeEnvironment.getApplication();
        IWXAPI real = BaseApplication.wxApi;
        List<BaseReq> sent = new ArrayList<>();
        BaseApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    return m.invoke(real, args);
                });
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        try {
            c.get().findViewById(R.id.btn_wx).performClick();
        } finally {
            BaseApplication.wxApi = real;
        }
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        // WeChat's part: it answers the app's WXEntryActivity through the SDK's message channel.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c7wx";
        resp.state = "yummy_user";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());

        LoginActivity a = c.get();
        await(a::isFinishing);
        UserInfo user = (UserInfo) shadowOf(a).getResultIntent().getSerializableExtra("info");
        assertEquals("微信用户c7wx", user.bound);
        assertEquals("WXO_o_c7wx", AppConstants.nickname);
        c.pause().stop().destroy();
    }
}
