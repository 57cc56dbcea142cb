package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.loginCopy;
import static com.telvitec.jinuary.usershop.Backend.seq;
import static com.telvitec.jinuary.usershop.Backend.server;

import android.app.Dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the card-selling screens' tests. */
final class CardSellFixture {

    /** Rows with lower ids are the seed's; other tests add copies above it. */
    private static final int SEED_SEQ = 2000;

    /** Logs in a fresh copy of the seed merchant (user 2) named nick at shop level `level`,
     *  with copies of its goods and of the orders it sold; returns the old-to-new order ids. */
    static Map<String, String> merchant(String nick, int level) {
        Map<String, String> ids = new HashMap<>();
        loginCopy("2", nick, (table, u) -> u.addProperty("shop_level", level), "users");
        synchronized (server()) {
            JsonObject db = server().store();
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
        AppConstants.userInfo = new UserInfo();
        AppConstants.userInfo.shop_level = level;
        AppConstants.userInfo.confirm_brand_id = 1;
        return ids;
    }

    /** Turns the wheel of the picker dialog shown last to index and confirms. */
    static void pick(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheel_province)).setCurrentItem(index);
        d.findViewById(R.id.tv_ok).performClick();
    }
}
