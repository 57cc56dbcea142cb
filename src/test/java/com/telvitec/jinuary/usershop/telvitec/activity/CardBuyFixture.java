package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.loginCopy;
import static com.telvitec.jinuary.usershop.Backend.server;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the card-buying screens' tests. */
final class CardBuyFixture {

    /** Starts the stand-in before a screen's first request, logged out. */
    static void start() {
        server();
        LoginHelper.clearLoginInfo(RuntimeEnvironment.getApplication());
    }

    /** Logs in a fresh copy of seed user seedId (with its coupons) named nick; mobile "" leaves it unbound. */
    static JsonObject login(String seedId, String nick, String mobile, double balance) {
        return loginCopy(seedId, nick, (table, row) -> {
            if (table.equals("users")) {
                row.addProperty("mobileNo", mobile);
                row.addProperty("balance", balance);
            }
        }, "users", "coupons");
    }

    /** A copy of seed goods `seedId` under id `newId` (fields set under `server`), which no other test's purchase changes. */
    static JsonObject copyGoods(String seedId, String newId) {
        synchronized (server()) {
            for (JsonElement e : server().store().getAsJsonArray("cardGoods"))
                if (e.getAsJsonObject().get("ydsp_id").getAsString().equals(seedId)) {
                    JsonObject copy = e.getAsJsonObject().deepCopy();
                    copy.addProperty("ydsp_id", newId);
                    server().store().getAsJsonArray("cardGoods").add(copy);
                    return copy;
                }
        }
        throw new AssertionError(seedId);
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
