package com.telvitec.jinuary.usershop.telvitec.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import backend.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the card-selling screens' tests. */
final class CardSellFixture {

    static final StandInServer server = StandInServer.start(Integer.getInteger("backend.port", 18080));

    /** Rows with lower ids are the seed's; other tests add copies above it. */
    private static final int SEED_SEQ = 2000;

    /** Logs in a fresh copy of the seed merchant (user 2) named nick at shop level `level`,
     *  with copies of its goods and of the orders it sold; returns the old-to-new order ids. */
    static Map<String, String> merchant(String nick, int level) {
        Map<String, String> ids = new HashMap<>();
        synchronized (server) {
            JsonObject db = server.store();
            for (JsonElement e : db.getAsJsonArray("users").deepCopy()) {
                JsonObject u = e.getAsJsonObject();
                if (!u.get("user_id").getAsString().equals("2")) continue;
                u.addProperty("user_id", nick);
                u.addProperty("nick_name", nick);
                u.addProperty("shop_level", level);
                db.getAsJsonArray("users").add(u);
            }
            for (JsonElement e : db.getAsJsonArray("cardGoods").deepCopy()) {
                JsonObject g = e.getAsJsonObject();
                if (!g.get("user_id").getAsString().equals("2") || g.get("ydsp_id").getAsInt() >= SEED_SEQ) continue;
                String id = "" + seq(db);
                ids.put(g.get("ydsp_id").getAsString(), id);
                g.addProperty("ydsp_id", id);
                g.addProperty("user_id", nick);
                db.getAsJsonArray("cardGoods").add(g);
            }
            for (JsonElement e : db.getAsJsonArray("orders").deepCopy()) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("seller_id").getAsString().equals("2") || o.get("id").getAsInt() >= SEED_SEQ) continue;
                int id = seq(db);
                ids.put(o.get("id").getAsString(), "" + id);
                o.addProperty("id", id);
                o.addProperty("seller_id", nick);
                for (JsonElement l : o.getAsJsonArray("goods"))
                    l.getAsJsonObject().addProperty("ydsp_id", ids.get(l.getAsJsonObject().get("ydsp_id").getAsString()));
                db.getAsJsonArray("orders").add(o);
            }
        }
        LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), nick, "123456", "");
        AppConstants.userInfo = new UserInfo();
        AppConstants.userInfo.shop_level = level;
        AppConstants.userInfo.confirm_brand_id = 1;
        return ids;
    }

    static int seq(JsonObject db) {
        int v = db.get("seq").getAsInt() + 1;
        db.addProperty("seq", v);
        return v;
    }

    /** The live store row of table whose key equals value. */
    static JsonObject row(String table, String key, String value) {
        synchronized (server) {
            for (JsonElement e : server.store().getAsJsonArray(table))
                if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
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

    /** Turns the wheel of the picker dialog shown last to index and confirms. */
    static void pick(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheel_province)).setCurrentItem(index);
        d.findViewById(R.id.tv_ok).performClick();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
