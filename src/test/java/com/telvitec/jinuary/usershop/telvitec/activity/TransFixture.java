package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.loginCopy;
import static com.telvitec.jinuary.usershop.Backend.row;
import static com.telvitec.jinuary.usershop.Backend.seq;
import static com.telvitec.jinuary.usershop.Backend.server;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.R;

import java.time.Duration;

/** Shared steps of the confirmation and transfer tests (a logged-in confirmer of a brand of its own) and of paged seller lists. */
final class TransFixture {

    /** Copies brand 1 and the seed merchant (user 2) as confirmer nick of the copy; logs in; returns the brand id. */
    static String confirmer(String nick) {
        synchronized (server()) {
            JsonObject db = server().store();
            String brand = "" + seq(db);
            JsonObject b = row("brands", "id", "1").deepCopy();
            b.addProperty("id", brand);
            db.getAsJsonArray("brands").add(b);
            loginCopy("2", nick, (table, u) -> u.addProperty("confirm_brand_id", brand), "users");
            return brand;
        }
    }

    /** Adds a copy of the row of table with key id under a fresh key, with the given properties; returns the key. */
    static String copy(String table, String key, String id, String... props) {
        synchronized (server()) {
            JsonObject db = server().store(), c = row(table, key, id).deepCopy();
            String fresh = "" + seq(db);
            c.addProperty(key, fresh);
            for (int i = 0; i < props.length; i += 2) c.addProperty(props[i], props[i + 1]);
            db.getAsJsonArray(table).add(c);
            return fresh;
        }
    }

    /** Waits for the first page of ten rows, then drags the list up until `total` rows show. */
    static void pageTo(ListView list, int total) {
        int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
        waitFor(() -> list.getCount() - frame == 10);
        for (int i = 0; i < 10 && list.getCount() - frame < total; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int k = 1; k <= 10; k++)
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * k, MotionEvent.ACTION_MOVE, 100, 400 - 39 * k, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitFor(() -> list.getCount() - frame == total);
    }

    /** The detail rows of ll_detail as "label=value;...". */
    static String details(android.app.Activity a) {
        LinearLayout detail = a.findViewById(R.id.ll_detail);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < detail.getChildCount(); i++) {
            View row = detail.getChildAt(i);
            if (row.findViewById(R.id.tv_attr) != null)
                s.append(((TextView) row.findViewById(R.id.tv_attr)).getText()).append('=')
                        .append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(';');
        }
        return s.toString();
    }

    static JsonElement at(String table, String key, String id, String prop) {
        synchronized (server()) {
            return row(table, key, id).get(prop);
        }
    }
}
