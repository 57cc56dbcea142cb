/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label in seconds, minutes, hours or days
 * ago, or a month-day date once it is more than two days old.
 */
package com.telvitec.jinuary.usershop.v1.network;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    /**
     * 172800000 ms, which still fits in int arithmetic.
     */
    public static long twoDaysMillis = 24 * 60 * 60 * 1000 * 2;

    /**
     * 时间显示格式化
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatRelativeTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String showTime = "";
        try {
            Date createDate = sdf.parse(time);
            long now = System.currentTimeMillis();
            long beginTime = createDate.getTime();
            long between = now - beginTime;
            if(between > twoDaysMillis) {
                showTime = format.format(createDate);
            } else {
                // Within the two-day window day is at most 2; a gap of 3 hours 20 minutes gives
                // day 0 and hour 3, so the label is "3小时前".
                long day = between / 24 / 60 / 60 / 1000;
                if(day > 0) {
                    showTime = day + "天前";
                } else {
                    long hour = between / 60 / 60 / 1000;
                    if(hour > 0) {
                        showTime = hour + "小时前";
                    } else {
                        long minute = between / 60 / 1000;
                        if(minute > 0) {
                            showTime = minute + "分钟前";
                        } else {
                            long second = between / 1000;
                            if(second > 0) {
                                showTime = second + "秒前";
                            } else {
                                // Also reached for times in the future, since a negative gap makes
                                // every unit zero or less.
                                showTime = "刚刚";
                            }
                        }
                    }
                }
            }
        } catch (ParseException e) {
        }
        // An unparseable time returns the empty string.
        return showTime;
    }
}
