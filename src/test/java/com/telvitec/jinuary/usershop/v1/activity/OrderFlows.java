package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.loginCopy;
import static com.telvitec.jinuary.usershop.Backend.seq;
import static com.telvitec.jinuary.usershop.Backend.server;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Shared steps of the order and payment screens' tests. */
public final class OrderFlows {

    /**
     * Logs in a fresh copy of seed buyer 1 named nick, with its coupons, address and orders (1001 unpaid,
     * 1002 paid, 1003 sent, 1005 a paid personal card, all without invoice) under new ids: old id -> new id.
     */
    public static Map<String, String> buyer(String nick, String mobile, double balance) {
        Map<String, String> ids = new HashMap<>();
        loginCopy("1", nick, (table, row) -> {
            if (table.equals("users")) {
                row.addProperty("mobileNo", mobile);
                row.addProperty("balance", balance);
            } else if (table.equals("orders")) {
                int id = seq(server().store());
                ids.put(row.get("id").getAsString(), "" + id);
                row.addProperty("id", id);
                row.remove("ticket");
                row.addProperty("ticket_statue", 0);
            }
        }, "users", "coupons", "addresses", "orders");
        return ids;
    }

    /** Moves the app's clock on, running what falls due. */
    public static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A list row (header and footer rows count) as the list would draw it. */
    public static View row(ListAdapter adapter, int position) {
        return adapter.getView(position, null, null);
    }
}
