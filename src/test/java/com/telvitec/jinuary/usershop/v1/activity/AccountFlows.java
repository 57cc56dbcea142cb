package com.telvitec.jinuary.usershop.v1.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/** Shared steps of the account screens' tests. */
public final class AccountFlows {

    public static StandInServer server() {
        return StandInServer.start(Integer.getInteger("backend.port", 18080));
    }

    /** Lets replies from the worker threads reach the main looper until cond holds (5 s at most). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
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

    public static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The view of the step shown last in a screen that stacks its steps as fragments. */
    public static View top(FragmentActivity a) {
        List<Fragment> f = a.getSupportFragmentManager().getFragments();
        return f.get(f.size() - 1).getView();
    }

    public static void typeTop(FragmentActivity a, int id, String text) {
        ((EditText) top(a).findViewById(id)).setText(text);
    }

    /** Logs in on LoginActivity with phone and password, and returns the closed screen. */
    public static LoginActivity login(String phone, String password) throws InterruptedException {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_pwd, password);
        ShadowToast.reset();
        a.findViewById(R.id.btn_bind).performClick();
        await(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        c.pause().stop().destroy();
        return a;
    }
}
