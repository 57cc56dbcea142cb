package com.telvitec.jinuary.usershop.v1.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/** Shared steps of the group-buy screens' tests. */
public final class GroupFlows {

    public static StandInServer server() {
        return StandInServer.start(Integer.getInteger("backend.port", 18080));
    }

    /** A new account on the stand-in (a copy of the first one, with no orders), logged in. */
    public static void loginNewBuyer(String nick) {
        StandInServer s = server();
        synchronized (s) {
            com.google.gson.JsonObject u = s.store().getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
            u.addProperty("user_id", nick);
            u.addProperty("nick_name", nick);
            s.store().getAsJsonArray("users").add(u);
            com.telvitec.jinuary.usershop.v1.network.LoginHelper.saveLoginInfo(
                    org.robolectric.RuntimeEnvironment.getApplication(), nick, u.get("password").getAsString(), "");
        }
    }

    /** Lets replies from the worker threads reach the main looper until cond holds (5 s at most). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hosts a fragment that no screen hosts in a plain activity, as a pager page would be. */
    public static <F extends Fragment> F host(F fragment) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    /** Every text shown under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
