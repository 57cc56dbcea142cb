package com.telvitec.jinuary.usershop.telvitec.activity;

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
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the confirmation and transfer tests: a logged-in confirmer of a brand of its own. */
final class TransFixture {

    /** Copies brand 1 and the seed merchant (user 2) as confirmer nick of the copy; logs in; returns the brand id. */
    static String confirmer(String nick) {
        synchronized (CardSellFixture.server) {
            JsonObject db = CardSellFixture.server.store();
            String brand = "" + CardSellFixture.seq(db);
            JsonObject b = CardSellFixture.row("brands", "id", "1").deepCopy(), u = CardSellFixture.row("users", "user_id", "2").deepCopy();
            b.addProperty("id", brand);
            u.addProperty("user_id", nick);
            u.addProperty("nick_name", nick);
            u.addProperty("confirm_brand_id", brand);
            db.getAsJsonArray("brands").add(b);
            db.getAsJsonArray("users").add(u);
            LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), nick, "123456", "");
            return brand;
        }
    }

    /** Adds a copy of the row of table with key id under a fresh key, with the given properties; returns the key. */
    static String copy(String table, String key, String id, String... props) {
        synchronized (CardSellFixture.server) {
            JsonObject db = CardSellFixture.server.store(), c = CardSellFixture.row(table, key, id).deepCopy();
            String fresh = "" + CardSellFixture.seq(db);
            c.addProperty(key, fresh);
            for (int i = 0; i < props.length; i += 2) c.addProperty(props[i], props[i + 1]);
            db.getAsJsonArray(table).add(c);
            return fresh;
        }
    }

    /** Waits for the first page of ten rows, then drags the list up until `total` rows show. */
    static void pageTo(ListView list, int total) {
        int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
        CardSellFixture.waitFor(() -> list.getCount() - frame == 10);
        for (int i = 0; i < 10 && list.getCount() - frame < total; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int k = 1; k <= 10; k++)
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * k, MotionEvent.ACTION_MOVE, 100, 400 - 39 * k, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        CardSellFixture.waitFor(() -> list.getCount() - frame == total);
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
        synchronized (CardSellFixture.server) {
            return CardSellFixture.row(table, key, id).get(prop);
        }
    }
}
