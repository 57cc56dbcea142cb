package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.idle;
import static com.telvitec.jinuary.usershop.Backend.idleUntil;
import static com.telvitec.jinuary.usershop.Backend.server;
import static com.telvitec.jinuary.usershop.Backend.type;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.StandInServer;

/** Shared steps of the account screens' tests. */
public final class AccountFlows {

    public static void awaitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An account on the stand-in whose phone login is "WX_" + phone. */
    public static JsonObject newUser(String phone, String password) {
        StandInServer s = server();
        synchronized (s) {
            JsonObject u = s.store().getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
            u.addProperty("user_id", "9" + phone);
            u.addProperty("nick_name", "WX_" + phone);
            u.addProperty("password", password);
            u.addProperty("mobileNo", phone);
            u.addProperty("bound", "用户" + phone.substring(7));
            s.store().getAsJsonArray("users").add(u);
            return u;
        }
    }

    /** The view of the step shown last in a screen that stacks its steps as fragments. */
    public static View top(FragmentActivity a) {
        List<Fragment> f = a.getSupportFragmentManager().getFragments();
        return f.get(f.size() - 1).getView();
    }

    public static void typeTop(FragmentActivity a, int id, String text) {
        ((EditText) top(a).findViewById(id)).setText(text);
    }

    /** The phone and SMS code steps of a screen that stacks its steps: a wrong phone is refused first. */
    public static void phoneAndCode(FragmentActivity a, String phone) {
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.btn_next).performClick();
        awaitToast("验证码已发送");
        typeTop(a, R.id.et_code, server().smsCode(phone));
        top(a).findViewById(R.id.btn_next).performClick();
        idle();
    }

    /** Logs in on LoginActivity with phone and password, and returns the closed screen. */
    public static LoginActivity login(String phone, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_pwd, password);
        ShadowToast.reset();
        a.findViewById(R.id.btn_bind).performClick();
        idleUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        c.pause().stop().destroy();
        return a;
    }
}
