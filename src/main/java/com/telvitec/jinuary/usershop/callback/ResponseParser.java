/*
 * Turns a raw string response into a ResponseObject: onSuccess rejects empty text, peeks at the
 * top-level JSON type, hands a JSONArray or JSONObject to the wrapped parser's parseList or
 * parseObject, and passes the result to onResult. Every failure goes through onError, which shows
 * an error toast and calls onResult with null content, so subclasses override onResult to receive
 * both outcomes. handleSuccess is a helper that shows a success message and can close the
 * Activity.
 */
package com.telvitec.jinuary.usershop.callback;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telvitec.jinuary.common.api.EmptyChecker;
import com.telvitec.jinuary.common.api.EmptyDataException;
import com.telvitec.jinuary.common.api.ErrorToast;
import com.telvitec.jinuary.common.api.MessageException;
import com.telvitec.jinuary.common.api.StringListener;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.ParseException2;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ResponseParser implements StringListener {

	protected Context context;
	private com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> listener;

	private boolean loggingEnabled = false;

	public ResponseParser(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onError(ErrorInfo error) {
		ErrorToast.showError(context, error);
		onResult(null, error);
	}

	/**
	 * A status other than "_0000" shows its message for 1000 ms, and "_0005" also opens the login
	 * screen through LoginHelper.
	 */
	protected void onResult(ResponseObject content, ErrorInfo error) {
		if (content != null && content instanceof BasicStatus) {
			BasicStatus bs = (BasicStatus) content;
			if (!bs.status.equals("_0000")) {
				ToastUtils.showToast(context, bs.msg, 1000);
				if (bs.status.equals("_0005")) {
					LoginHelper.gotoLogin(context);
				}
			}
		}
	}

	protected void handleSuccess(ResponseObject content, boolean needFinish) {
		if (content != null && content instanceof BasicStatus) {
			BasicStatus bs = (BasicStatus) content;
			if (bs.status.equals("_0000")) {
				ToastUtils.showLongToast(context, bs.msg);
				// Finishing applies only when the context is an Activity; any other context just
				// gets the toast.
				if (needFinish && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		}
	}

	@Override
	public void onSuccess(String content) {
		ResponseObject responseObject = null;
		if (loggingEnabled) {
			Log.i("response", this.getClass().getSimpleName() + ":" + content);
		}
		if (EmptyChecker.isEmpty(content)) {
			onError(new EmptyDataException());
		} else {
			Object object = new JSONTokener(content);
			try {
				// nextValue reads only the first value to learn its type; the full text is then
				// parsed again into the matching array or object.
				object = ((JSONTokener) object).nextValue();
				if (object instanceof JSONArray) {
					JSONArray array = new JSONArray(content);
					responseObject = listener.parseList(array);
				} else if (object instanceof JSONObject) {
					JSONObject obj = new JSONObject(content);
					responseObject = listener.parseObject(obj);
				} else {
					JSONObject obj = new JSONObject(content);
					Iterator<String> keys = obj.keys();
					if (keys.hasNext()) {
						String key = keys.next();
						if (key.equals("error")) {
							onError(new MessageException(obj.getString(key)));
							return;
						} else {
							responseObject = listener.parseObject(obj);
						}
					} else {
						onError(new MessageException("value of type is error"));
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// JSON syntax errors map to ParseException2, and anything else, including
				// exceptions thrown by the listener's parse methods, maps to a MessageException.
				// The return stops onResult from running a second time after onError has already
				// called it.
				if (e instanceof JSONException) {
					onError(new ParseException2());
				} else {
					onError(new MessageException("value of type is error2"));
				}
				return;
			}
			onResult(responseObject, null);
		}
	}
}
