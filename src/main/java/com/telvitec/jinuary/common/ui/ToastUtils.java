/*
 * Shows toasts only while the static enabled switch is on, except for the single reused toast.
 */
package com.telvitec.jinuary.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Gates showToast and showLongToast; showUniqueToast ignores it.
     */
    public static boolean enabled = true;

    public static void showToast(Context context, CharSequence text) {
        if (enabled) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(Context context, CharSequence text,
            int duration) {
        if (enabled) {
            Toast.makeText(context, text, duration).show();
        }
    }

	/**
	 * Created from the first context passed to showUniqueToast and then kept in this static field;
	 * later calls change only its text, so it keeps the short duration.
	 */
	private static Toast toast;

	// Reuses a single toast so repeated messages replace each other.
	public static void showUniqueToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	@SuppressLint("ShowToast")
	public static void showLongToast(Context ctx, CharSequence txt) {
		if (enabled) {
			Toast.makeText(ctx, txt, Toast.LENGTH_LONG).show();
		}
	}
}
