/*
 * Switches a window's status bar content to dark or light through a vendor window extension
 * reached by reflection, returning false when the window is null or any lookup or call fails.
 */
package com.telvitec.jinuary.usershop.util;

import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
	public static boolean setStatusBarDarkMode(Window window, boolean darkmode) {
		boolean flag = true;
		if (window != null) {
			Class<? extends Window> winClass = window.getClass();
			try {
				Class<?> maLayoutParam = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field darkModeFlag = maLayoutParam.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				int darkModeFlagValue = darkModeFlag.getInt(maLayoutParam);
				Method extraFlagField = winClass.getMethod("setExtraFlags", int.class, int.class);
				if (darkmode) {
					extraFlagField.invoke(window, darkModeFlagValue, darkModeFlagValue);
				} else {
					extraFlagField.invoke(window, 0, darkModeFlagValue);
				}
			} catch (Exception e) {
				// Any failure, such as the class being absent on other systems, makes the method
				// report false.
				flag = false;
			}
		} else {
			flag = false;
		}
		
		return flag;
	}
}
