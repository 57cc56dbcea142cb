/*
 * Walks a new user from the login screen through registration and back. The login screen's
 * register button starts RegisterActivity for a result with request code 1. The phoneAndCode
 * helper fills the phone and verification code, then the password step rejects a short password
 * before accepting a valid one. Registration sets the global AppConstants credentials. The
 * register screen's result is then handed back to login by hand, and login must finish and return
 * the new user's info.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.activity.LoginActivity;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void phoneCodePasswordRegistersAndLogsIn() throws Exception {
        // Called only for its effect. The returned server is not used.
        server();
        String phone = "13900000101";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();

        phoneAndCode(a, phone);
        // "abc" has three characters and is rejected with 密码长度错误, while the eight-character
        // "abc12345" passes. Both steps act on the form shown on top.
        typeTop(a, R.id.et_password, "abc");
        top(a).findViewById(R.id.btn_next).performClick();
        assertEquals("密码长度错误", ShadowToast.getTextOfLatestToast());
        typeTop(a, R.id.et_password, "abc12345");
        top(a).findViewById(R.id.btn_next).performClick();
        idleUntil(a::isFinishing);

        // A successful registration stores the nickname as "WX_" plus the phone number, along with
        // the password, in AppConstants.
        assertEquals("WX_" + phone, AppConstants.nickname);
        assertEquals("abc12345", AppConstants.password);
        // Robolectric does not pass results between activities on its own, so the register
        // screen's result intent is delivered to login explicitly, using the original request
        // intent.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(phone, ((UserInfo) shadowOf(login).getResultIntent().getSerializableExtra("info")).mobile_no);
    }
}
