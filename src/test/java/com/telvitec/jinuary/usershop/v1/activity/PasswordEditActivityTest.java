/*
 * Registers and logs in a new user, then drives the password change screen through an empty
 * submit, a mismatched confirmation and a valid change. A valid change finishes the screen, clears
 * the saved nickname, starts LoginActivity, and leaves the new password as the one that logs in.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordEditActivityTest {

    @Test
    public void changedPasswordClearsLoginAndOpensLogin() throws Exception {
        String phone = "13900000301";
        newUser(phone, "old-pass1");
        assertTrue(login(phone, "old-pass1").isFinishing());
        PasswordEditActivity a = Robolectric.buildActivity(PasswordEditActivity.class).setup().get();

        // With every field empty, the check stops at the first one, the old password.
        a.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_old, "old-pass1");
        type(a, R.id.et_new, "new-pass1");
        type(a, R.id.et_again, "new-pass2");
        a.findViewById(R.id.btn_bind).performClick();
        // The two new passwords differ only in their last digit, which is enough to be refused
        // before any request is sent.
        assertEquals("2次输入的新密码，不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_again, "new-pass1");
        a.findViewById(R.id.btn_bind).performClick();
        // Runs the app until the server's answer finishes the screen.
        idleUntil(a::isFinishing);

        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConstants.nickname);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logging in again proves that the server now holds the new password.
        assertTrue(login(phone, "new-pass1").isFinishing());
    }
}
