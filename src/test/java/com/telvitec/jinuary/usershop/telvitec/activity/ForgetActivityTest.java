/*
 * Checks that a password reset reached from the login screen's forgot link replaces the old
 * password. The test registers a user, completes the phone-and-code step with the shared
 * AccountFlows helpers, sets a new password and then tries both passwords through fresh logins.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.v1.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @Test
    public void phoneCodeNewPasswordReplacesTheOldOne() throws Exception {
        String phone = "13900000201";
        newUser(phone, "old-pass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        // ForgetActivity is built from the intent the login screen started, so it gets whatever
        // extras that click provides.
        ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        phoneAndCode(a, phone);
        // After the code step, the top step's button reads 确认, which shows the flow has reached
        // the password step.
        assertEquals("确认", ((Button) top(a).findViewById(R.id.btn_next)).getText().toString());
        typeTop(a, R.id.et_password, "new-pass1");
        top(a).findViewById(R.id.btn_next).performClick();
        idleUntil(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // A login screen that finishes stands for a successful login. The old password must no
        // longer finish it, and the new one must.
        assertFalse(login(phone, "old-pass1").isFinishing());
        assertTrue(login(phone, "new-pass1").isFinishing());
    }
}
