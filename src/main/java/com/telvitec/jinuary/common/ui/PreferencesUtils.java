/*
 * Reads and writes values in one private SharedPreferences file named "preferences". putPreference
 * picks the editor method from the value's runtime type and saves through EditorCompat, which
 * prefers apply and falls back to commit. getPreference reads only String values.
 */
package com.telvitec.jinuary.common.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferencesUtils {


	private static final String PREFERENCES_NAME = "preferences";

	public static String getPreference(Context context, String key) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Returns an empty string for a missing key. A key stored by putPreference as a number or
		// boolean is not a String, and getString throws ClassCastException for it.
		return p.getString(key, "");
	}


	public static void putPreference(Context context, String key, Object value) {
		SharedPreferences.Editor e = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof String) {
			e.putString(key, (String) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			e.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else {
			// Other types are stored as their toString text, e.g. a Double 1.5 becomes "1.5"; a
			// null value fails here.
			e.putString(key, value.toString());
		}
		EditorCompat.applyEditor(e);
	}

	// Uses apply() through reflection when it exists, otherwise commit().
	private static class EditorCompat {
		/**
		 * Looked up once, when EditorCompat is first used.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
			}
			return null;
		}

		public static void applyEditor(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException unused) {
			} catch (IllegalAccessException unused) {
			} catch (InvocationTargetException unused) {
			}
			// Reached when apply is missing or its invocation failed; commit writes synchronously.
			editor.commit();
		}
	}
}
