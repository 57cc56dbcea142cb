/*
 * Turns a raw string response into a call to onResult. onSuccess parses the body and delivers one
 * of three things: the status, an object parsed by the subclass, or the typed "data" field.
 * onError shows a toast and then calls onResult with a null object and the error. Subclasses steer
 * parsing through checkStatus and parseResult. Each parsing failure becomes a MessageException
 * routed through onError, so the subclass sees it both as a toast and as onResult(null, error).
 */
package com.telvitec.jinuary.common.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseCallback<T extends ResponseObject> implements
		StringListener {

	protected boolean debug = false;
	private java.lang.reflect.Type dataType;
	protected Context context;

	public ResponseCallback(Context context, java.lang.reflect.Type dataType) {
		this.context = context;
		this.dataType = dataType;
	}

	@Override
	public void onError(ErrorInfo error) {
		ErrorToast.showError(context, error);
		onResult(null, error);
	}

	protected abstract void onResult(ResponseObject object, ErrorInfo error);

	@Override
	public void onSuccess(String source) {

		// Set just before each onResult call, so an exception thrown inside the subclass's
		// onResult is not reported a second time through onError by the outer catch.
		boolean delivered = false;
		try {
			if (EmptyChecker.isEmpty(source)) {
				onError(new EmptyDataException());
				return;
			}

			if (debug) {
				Log.i("response", getClass().getName() + ":" + source);
			}

			// With this factory, JSON nulls in String fields come out as empty strings in every
			// object this Gson builds.
			Gson gson = new GsonBuilder().registerTypeAdapterFactory(
					new StringJsonConverter.StringTypeAdapterFactory<String>()).create();

			BasicStatus status = null;
			try {
				// Every body is first read as a BasicStatus, and Gson ignores fields that
				// BasicStatus does not declare.
				status = gson.fromJson(source, BasicStatus.class);
				if (status == null) {
					onError(new MessageException("value of Status type is error"));
					return;
				}
			} catch (Exception e) {
						onError(new MessageException("value of Status type is error2"));
				return;
			}
			// A true result from the subclass ends parsing, with the status itself as the result.
			if (checkStatus(status)) {

				delivered = true;
				onResult(status, null);

			} else {

				ResponseObject parsed;
				try {
					// If parseResult returns null, control falls through to the generic "data"
					// path below.
					parsed = parseObject(source);
				} catch (Exception e) {
					onError(new MessageException("use Parser error"));
					return;
				}
				if (parsed != null) {
					delivered = true;
					onResult(parsed, null);
					return;
				}

				// Fall back to reading the "data" field as the expected type.
				JSONObject json;
				Object value;
				try {
					json = new JSONObject(source);
					// optString gives the value as text even when "data" is a nested object, e.g.
					// {"data":{"id":1}} yields the string {"id":1} for Gson to parse; a missing
					// field gives an empty string.
					value = json.optString("data");
				} catch (JSONException e) {
					e.printStackTrace();
					onError(new MessageException("json type is error"));
					return;
				}

				T object = null;
				try {
					object = gson.fromJson((String) value, dataType);
				} catch (Exception e) {
					e.printStackTrace();
					// A status type is answered with the status below, whatever "data" holds.
					if (!BasicStatus.class.isAssignableFrom(TypeToken.get(dataType).getRawType())) {
						onError(new MessageException("data type is error"));
						return;
					}
				}

				// Reached when "data" was missing or empty, since Gson returns null for empty
				// text, or when parsing failed for a status type. The raw class needs an
				// accessible no-argument constructor; otherwise the outer catch reports a generic
				// error.
				if (object == null) {
					object = (T) TypeToken.get(dataType).getRawType().newInstance();
				}
				delivered = true;
				// For status types, the top-level status parsed earlier is delivered instead of
				// this instance.
				if(object instanceof BasicStatus) {
					onResult(status,null);
					return;
				}
				onResult(object, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!delivered) {
				onError(new MessageException("error"));
			}
		}

	}

	protected abstract boolean checkStatus(BasicStatus status);

	protected ResponseObject parseObject(String source) {
		return parseResult(source);
	}


	protected abstract ResponseObject parseResult(String source);
}
