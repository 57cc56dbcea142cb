/*
 * Maps an ErrorInfo to one toast message by testing its runtime type in a fixed order, so if one
 * of these error classes extends another, the first matching branch wins. ResponseCallback calls
 * this from onError before it hands the error on to its subclass.
 */
package com.telvitec.jinuary.common.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.telvitec.jinuary.common.net.AuthException;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.HttpStatusException;
import com.telvitec.jinuary.common.net.NetworkException;
import com.telvitec.jinuary.common.net.ParseException2;
import com.telvitec.jinuary.common.net.ServerBusyException;
import com.telvitec.jinuary.common.net.TimeoutException;

public class ErrorToast {

	@SuppressLint("ShowToast")
	public static void showError(Context context, ErrorInfo error) {
		// A null error shows nothing.
		if (error == null) {
			return;
		}

        if (error instanceof NetworkException) {
            Toast.makeText(context, "网络连接异常", 1000).show();
		} else if (error instanceof EmptyDataException) {
            Toast.makeText(context, "暂无数据", 1000).show();
		} else if (error instanceof MessageException) {
            // MessageException text is shown as is, so the message given where it was created
            // reaches the user.
            Toast.makeText(context, error.getMessage(), 1000).show();
		} else if (error instanceof TimeoutException) {
            Toast.makeText(context, "网络连接超时，请稍后再试", 1000).show();
		} else if (error instanceof AuthException) {

			// 401 and 403 share one message; any other code is appended to a general failure text,
			// e.g. 500 gives that text followed by ":500".
			int code = ((AuthException) error).networkResponse.statusCode;

			if (code == 401 || code == 403) {
                Toast.makeText(context, "授权失败", 1000).show();
			} else {
                Toast.makeText(context, "请求失败:" + code, 1000).show();
			}
		} else if (error instanceof ServerBusyException) {
            Toast.makeText(context, "服务器繁忙，请稍后再试", 1000).show();
		} else if (error instanceof HttpStatusException) {
			// The status code is appended directly to the message, with no separator.
			int statusCode = error.networkResponse.statusCode;
			Toast.makeText(context, "网络异常" + statusCode, 1000).show();
		} else if (error instanceof ParseException2) {
            Toast.makeText(context, "解析错误", 1000).show();
		} else {
            // Any error type not matched above gets the general failure text.
            Toast.makeText(context, "请求失败", 1000).show();
		}
	}

}
