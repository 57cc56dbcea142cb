/*
 * Tests binding a phone to an account that has none. After logging in as a new user without a
 * phone, it checks the missing-phone and missing-code refusals, requests an SMS code, and binds
 * with the code the server sent. It then checks that the app's stored phone and nickname follow
 * the new phone and that the screen, opened again, shows the bound number read-only with no bind
 * button.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Test
    public void smsCodeBindsPhoneWhichThenShowsReadOnly() throws Exception {
        String phone = "13900000401";
        // The new user's mobileNo is cleared, so the account logs in without a bound phone.
        newUser("13900000400", "pass-401").addProperty("mobileNo", "");
        assertTrue(login("13900000400", "pass-401").isFinishing());
        assertEquals("", AppConstants.phone);
        BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();

        // Validation order: a missing phone is refused before a missing code.
        a.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // tv_code asks the server to send a code to the typed phone.
        a.findViewById(R.id.tv_code).performClick();
        awaitToast("验证码已发送");
        // The code is read back from the server for this phone, so the bind request carries a code
        // it accepts.
        type(a, R.id.et_code, server().smsCode(phone));
        a.findViewById(R.id.btn_bind).performClick();
        idleUntil(a::isFinishing);

        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, AppConstants.phone);
        // The nickname follows the newly bound phone as "WX_" + phone, replacing the one logged in
        // with.
        assertEquals("WX_" + phone, AppConstants.nickname);
        BindPhoneActivity again = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        EditText shown = again.findViewById(R.id.et_phone);
        // Opened again with a phone bound, the field is disabled and shows the number.
        assertFalse(shown.isEnabled());
        assertEquals("您已绑定手机号：" + phone, shown.getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.btn_bind).getVisibility());
    }
}
