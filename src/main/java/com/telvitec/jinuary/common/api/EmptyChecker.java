/*
 * Treats null, empty text and the literal bodies "[]" and "null" as empty.
 */
package com.telvitec.jinuary.common.api;

import android.text.TextUtils;

public class EmptyChecker {

    public static boolean isEmpty(String object) {
        return TextUtils.isEmpty(object) || object.equals("[]")
                || object.equals("null");
    }

}
