package com.telvitec.jinuary.usershop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the tests share: the stand-in backend and WeChat's side, and the waits for their replies. */
public final class Backend {

    /** The stand-in backend, started on first use. */
    public static StandInServer server() {
        return StandInServer.start(Integer.getInteger("backend.port", 18080));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets replies from the worker threads reach the main looper until done holds (400 x 50 ms at most); returns done. */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        return done.getAsBoolean();
    }

    public static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", idleUntil(done));
    }

    /** A slow finger drag, held still before lifting so it ends without a fling; then a second passes. */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Cuts the way to the stand-in for scheme "http" or "https" off (false), or opens it again (true). */
    public static void proxy(String scheme, boolean on) {
        if (on) System.setProperty(scheme + ".proxyHost", "127.0.0.1");
        else System.clearProperty(scheme + ".proxyHost");
    }

    /** The next id of the store's sequence. */
    public static int seq(JsonObject db) {
        int v = db.get("seq").getAsInt() + 1;
        db.addProperty("seq", v);
        return v;
    }

    /** The live store row of table whose key equals value. */
    public static JsonObject row(String table, String key, String value) {
        StandInServer s = server();
        synchronized (s) {
            for (JsonElement e : s.store().getAsJsonArray(table))
                if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Logs in a fresh copy named nick of seed user seedId with its rows of tables ("users" first): the user row
     * renamed, coupon ids prefixed with nick, each row passed through edit(table, row) before it is added.
     * Returns the user row.
     */
    public static JsonObject loginCopy(String seedId, String nick, BiConsumer<String, JsonObject> edit, String... tables) {
        JsonObject user = null;
        StandInServer s = server();
        synchronized (s) {
            JsonObject db = s.store();
            for (String table : tables)
                for (JsonElement e : db.getAsJsonArray(table).deepCopy()) {
                    JsonObject row = e.getAsJsonObject();
                    if (!row.get("user_id").getAsString().equals(seedId)) continue;
                    row.addProperty("user_id", nick);
                    if (table.equals("users")) {
                        row.addProperty("nick_name", nick);
                        user = row;
                    } else if (table.equals("coupons"))
                        row.addProperty("id", nick + row.get("id").getAsString());
                    edit.accept(table, row);
                    db.getAsJsonArray(table).add(row);
                }
        }
        LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), nick, user.get("password").getAsString(), "");
        return user;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs action with the app's WeChat API recording what is sent to WeChat (and still sending it); returns that. */
    public static List<BaseReq> sentToWeChat(Runnable action) {
        IWXAPI real = BaseApplication.wxApi;
        List<BaseReq> sent = new ArrayList<>();
        BaseApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    return m.invoke(real, args);
                });
        try {
            action.run();
        } finally {
            BaseApplication.wxApi = real;
        }
        return sent;
    }

    /** WeChat's part: it answers the app's WXEntryActivity with resp through the SDK's message channel. */
    public static void weChatAnswers(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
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
    }
}
