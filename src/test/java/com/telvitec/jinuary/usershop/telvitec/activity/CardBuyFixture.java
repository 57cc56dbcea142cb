package com.telvitec.jinuary.usershop.telvitec.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the card-buying screens' tests. */
final class CardBuyFixture {

    static final StandInServer server = StandInServer.start(Integer.getInteger("backend.port", 18080));

    /** Starts the stand-in before a screen's first request, logged out. */
    static void start() {
        LoginHelper.clearLoginInfo(RuntimeEnvironment.getApplication());
    }

    /** Logs in a fresh copy of seed user seedId (with its coupons) named nick; mobile "" leaves it unbound. */
    static JsonObject login(String seedId, String nick, String mobile, double balance) {
        JsonObject user = null;
        synchronized (server) {
            JsonObject db = server.store();
            for (String table : new String[] {"users", "coupons"})
                for (JsonElement e : db.getAsJsonArray(table).deepCopy()) {
                    JsonObject row = e.getAsJsonObject();
                    if (!row.get("user_id").getAsString().equals(seedId)) continue;
                    row.addProperty("user_id", nick);
                    if (table.equals("users")) {
                        row.addProperty("nick_name", nick);
                        row.addProperty("mobileNo", mobile);
                        row.addProperty("balance", balance);
                        user = row;
                    } else row.addProperty("id", nick + row.get("id").getAsString());
                    db.getAsJsonArray(table).add(row);
                }
        }
        LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), nick, user.get("password").getAsString(), "");
        return user;
    }

    /** A copy of seed goods `seedId` under id `newId` (fields set under `server`), which no other test's purchase changes. */
    static JsonObject copyGoods(String seedId, String newId) {
        synchronized (server) {
            for (JsonElement e : server.store().getAsJsonArray("cardGoods"))
                if (e.getAsJsonObject().get("ydsp_id").getAsString().equals(seedId)) {
                    JsonObject copy = e.getAsJsonObject().deepCopy();
                    copy.addProperty("ydsp_id", newId);
                    server.store().getAsJsonArray("cardGoods").add(copy);
                    return copy;
                }
        }
        throw new AssertionError(seedId);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The text shown right after the label `attr` in a container of label/value rows, or null. */
    static String valueOf(ViewGroup rows, String attr) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView label = row.findViewById(com.telvitec.jinuary.usershop.R.id.tv_attr);
            if (label != null && attr.contentEquals(label.getText()))
                return ((TextView) row.findViewById(com.telvitec.jinuary.usershop.R.id.tv_name)).getText().toString();
        }
        return null;
    }
}
