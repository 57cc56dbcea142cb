/*
 * Hides the soft keyboard using the EditText's window token, so the field must be attached to a
 * window for the call to act.
 */
package com.telvitec.jinuary.common.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

	public static void hideKeyboard(EditText editText, Context context) {
		InputMethodManager im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
