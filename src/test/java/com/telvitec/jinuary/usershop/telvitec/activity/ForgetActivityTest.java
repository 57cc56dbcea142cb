package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
        ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        a.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.btn_next).performClick();
        awaitToast("验证码已发送");
        typeTop(a, R.id.et_code, server().smsCode(phone));
        top(a).findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确认", ((Button) top(a).findViewById(R.id.btn_next)).getText().toString());
        typeTop(a, R.id.et_password, "new-pass1");
        top(a).findViewById(R.id.btn_next).performClick();
        await(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        assertFalse(login(phone, "old-pass1").isFinishing());
        assertTrue(login(phone, "new-pass1").isFinishing());
    }
}
