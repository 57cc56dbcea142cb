/*
 * Robolectric tests of the push and polling receivers. Broadcasts go through the application, the
 * main looper is idled so the receivers run, and the shadows show which activity or notification
 * resulted, covering notification routing, the alias set at login and the polling order
 * notification.
 */
package com.telvitec.jinuary.usershop.v1.receiver;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvitec.jinuary.usershop.v1.activity.MainTabActivity;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service's part: the broadcast JPushReceiver is registered for. */
    private Intent push(String action, String extra) {
        Intent i = new Intent(action).addCategory(app.getPackageName());
        if (extra != null) i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(i);
        // Idling runs the receiver before the intent is read. getNextStartedActivity also removes
        // the intent it returns, so intents already read by earlier pushes do not come back.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensTheNamedScreen() {
        // Registration, custom messages and received notifications start nothing; only an opened
        // notification starts an activity.
        assertNull(push(JPushInterface.ACTION_REGISTRATION_ID, null));
        assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"1\",\"url\":\"http://a\"}"));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"1\",\"url\":\"http://a\"}"));

        Intent web = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"1\",\"url\":\"http://shop.example/news\"}");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://shop.example/news", web.getStringExtra("WebActivity_url"));
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
        // context rather than from an activity.
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An empty extra, a type other than 1, a missing url or non-JSON text all fall back to the
        // main screen. The extra is passed as the assertion message, so a failure names its case.
        for (String extra : new String[]{"", "{\"type\":\"2\",\"url\":\"http://a\"}", "{\"type\":\"1\"}", "not json"}) {
            Intent main = push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
            assertEquals(extra, MainTabActivity.class.getName(), main.getComponent().getClassName());
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // A url with no type starts nothing at all, unlike the fallback cases above.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"http://a\"}"));
    }

    @Test
    public void loginSetsSignedPushAlias() throws Exception {
        newUser("13800001414", "123456");
        // The login screen finishing shows that the login succeeded; only then is the alias
        // compared.
        assertTrue(login("13800001414", "123456").isFinishing());
        assertEquals("5a4c83c647363838951f3667821620fa", JPushInterface.getAlias());
    }

    @Test
    public void pollingBroadcastShowsOneOrderNotification() {
        // The broadcast is sent twice, yet a single notification under id 101 must remain, with
        // the app name as its title and an intent that opens the main tab screen.
        app.sendBroadcast(new Intent(app, PollingReceiver.class));
        app.sendBroadcast(new Intent(app, PollingReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("您有新的订单了", shadowOf(n).getContentText());
        assertEquals(app.getString(com.telvitec.jinuary.usershop.R.string.app_name), shadowOf(n).getContentTitle());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.class.getName(), open.getComponent().getClassName());
    }
}
