/*
 * Turns every broadcast it receives into a status-bar notification with a fixed new-order message
 * that opens the main tab screen when tapped.
 */
package com.telvitec.jinuary.usershop.v1.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.activity.MainTabActivity;

/**
 * 轮询通知接收器
 */
public class PollingReceiver extends BroadcastReceiver {

    /**
     * Fixed id, so each new notification replaces the one already shown instead of adding another.
     */
    private final int notificationId = 101;

    private NotificationManager notificationManager;
    private PendingIntent pi;

    /**
     * 显示状态栏
     *
     * @param message
     */
    private void showNotification(Context con, String message) {

        // The manager and pending intent are cached on this receiver instance and built only on
        // first use.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if(pi == null) {

            Intent notificationIntent = new Intent(con, MainTabActivity.class);
            pi = PendingIntent.getActivity(con, 0, notificationIntent, 0);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(con);
        builder.setContentTitle(con.getResources().getString(R.string.app_name));
        builder.setTicker(con.getResources().getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setPriority(NotificationCompat.PRIORITY_MAX); // 设置该通知优先级
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pi);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConstants.debugMode)
            Log.e(getClass().getSimpleName(), "onReceive");

        // The incoming intent is not read; the same text is shown every time.
        showNotification(context, "您有新的订单了");
    }
}
