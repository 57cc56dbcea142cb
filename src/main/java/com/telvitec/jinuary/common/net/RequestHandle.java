package com.telvitec.jinuary.common.net;

import java.util.Map;

/**
 * One request for RequestQueue. Method 0 is GET, 1 is POST of getParams() as a form.
 */
public abstract class RequestHandle<T> {

	public static final int GET = 0;
	public static final int POST = 1;

	private final int method;
	private final String url;
	private final Listeners.ErrorListener errorListener;
	private Object tag;
	private volatile boolean canceled;

	public RequestHandle(int method, String url, Listeners.ErrorListener errorListener) {
		this.method = method;
		this.url = url;
		this.errorListener = errorListener;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public String getCacheKey() {
		return url;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/** RequestQueue keeps no cache, so every request is fetched fresh either way. */
	public void setShouldCache(boolean shouldCache) {
	}

	/** A cancelled request delivers nothing, not even an error. */
	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	protected Map<String, String> getParams() {
		return null;
	}

	/** Runs on the worker thread. */
	protected abstract T parseResponse(ErrorInfo.NetworkResponse response) throws ErrorInfo;

	/** Runs on the main thread. */
	protected abstract void deliverResponse(T response);

	public void deliverError(ErrorInfo error) {
		if (errorListener != null) {
			errorListener.onError(error);
		}
	}
}
