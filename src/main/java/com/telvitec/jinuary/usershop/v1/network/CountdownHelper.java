/*
 * Shows the time left until endDate in a TextView as days plus hh:mm:ss and refreshes it every
 * second by reposting itself on the view. The pending Runnable is kept in the view's tag so a new
 * call replaces, rather than adds to, the running countdown.
 */
package com.telvitec.jinuary.usershop.v1.network;

import android.annotation.SuppressLint;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CountdownHelper {

    /**
     * 倒计时显示
     */
    @SuppressLint("SimpleDateFormat")
    public static void startCountdown(final TextView view, final String endDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endTime = df.parse(endDate);
            long remainMillis = endTime.getTime() - System.currentTimeMillis();
            if (remainMillis > 0) {
                long millis = 1000;
                long minutes = millis * 60;
                long hours = minutes * 60;
                long days = hours * 24;
                // For 90061000 ms left this gives 1 day, 1 hour, 1 minute and 1 second, shown as
                // "1天 01:01:01".
                int day = (int) (remainMillis / days);
                int hour = (int) ((remainMillis % days) / hours);
                int min = (int) ((remainMillis % days % hours) / minutes);
                int sec = (int) (remainMillis % days % hours % minutes / millis);
                DecimalFormat fmt = new DecimalFormat("00");
                view.setText(day + "天 " + fmt.format(hour) + ":" + fmt.format(min) + ":" + fmt.format(sec));
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        startCountdown(view, endDate);
                    }
                };
                // Overwrites the view's tag, so the view must not use its tag for anything else.
                if (view.getTag() instanceof Runnable) {
                    view.removeCallbacks((Runnable) view.getTag());
                }
                view.setTag(task);
                view.postDelayed(task, 1000);
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached when the end time has passed or cannot be parsed; the tag is cast to Runnable
        // here, so it must be the scheduled task or null.
        if (view.getHandler() != null) {
            view.getHandler().removeCallbacks((Runnable) view.getTag());
        }
        view.setText("-天 -:-:-:");
    }
}
