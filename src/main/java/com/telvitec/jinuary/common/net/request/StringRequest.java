/*
 * Fetches a URL by GET or POST and gives the listener the body as a UTF-8 string, whatever charset
 * the server declares.
 */
package com.telvitec.jinuary.common.net.request;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.Listeners;
import com.telvitec.jinuary.common.net.RequestHandle;

import java.nio.charset.StandardCharsets;

/**
 * Delivers the response body decoded as UTF-8.
 */
public class StringRequest extends RequestHandle<String> {

	private final Listeners.ResponseListener<String> listener;

	public StringRequest(int method, String url, Listeners.ResponseListener<String> listener,
			Listeners.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	public StringRequest(String url, Listeners.ResponseListener<String> listener,
			Listeners.ErrorListener errorListener) {
		// The short constructor always makes a GET.
		this(GET, url, listener, errorListener);
	}

	@Override
	protected String parseResponse(ErrorInfo.NetworkResponse response) {
		// Malformed UTF-8 turns into replacement characters instead of an exception, so this parse
		// raises no error.
		return new String(response.data, StandardCharsets.UTF_8);
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onSuccess(response);
	}
}
