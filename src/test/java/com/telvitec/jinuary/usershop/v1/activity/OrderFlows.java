package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the order and payment screens' tests. */
public final class OrderFlows {

    public static final StandInServer server = StandInServer.start(Integer.getInteger("backend.port", 18080));

    /**
     * Logs in a fresh copy of seed buyer 1 named nick, with its coupons, address and orders (1001 unpaid,
     * 1002 paid, 1003 sent, 1005 a paid personal card, all without invoice) under new ids: old id -> new id.
     */
    public static Map<String, String> buyer(String nick, String mobile, double balance) {
        Map<String, String> ids = new HashMap<>();
        synchronized (server) {
            JsonObject db = server.store();
            for (String table : new String[] {"users", "coupons", "addresses", "orders"})
                for (JsonElement e : db.getAsJsonArray(table).deepCopy()) {
                    JsonObject row = e.getAsJsonObject();
                    if (!row.get("user_id").getAsString().equals("1")) continue;
                    row.addProperty("user_id", nick);
                    if (table.equals("users")) {
                        row.addProperty("nick_name", nick);
                        row.addProperty("mobileNo", mobile);
                        row.addProperty("balance", balance);
                    } else if (table.equals("coupons")) {
                        row.addProperty("id", nick + row.get("id").getAsString());
                    } else if (table.equals("orders")) {
                        int id = db.get("seq").getAsInt() + 1;
                        db.addProperty("seq", id);
                        ids.put(row.get("id").getAsString(), "" + id);
                        row.addProperty("id", id);
                        row.remove("ticket");
                        row.addProperty("ticket_statue", 0);
                    }
                    db.getAsJsonArray(table).add(row);
                }
        }
        LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), nick, "123456", "");
        return ids;
    }

    /** Lets replies from the worker threads reach the main looper until done holds (5 s at most). */
    public static void await(BooleanSupplier done) {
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

    /** Moves the app's clock on, running what falls due. */
    public static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A list row (header and footer rows count) as the list would draw it. */
    public static View row(ListAdapter adapter, int position) {
        return adapter.getView(position, null, null);
    }
}
