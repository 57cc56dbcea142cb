/*
 * Root checked exception for request failures, with an optional HTTP response attached. The
 * subclasses for status failures pass a NetworkResponse. The constructors that take a message, a
 * cause or nothing leave it null.
 */
package com.telvitec.jinuary.common.net;

/**
 * Base of every request error. networkResponse is set only for HTTP status failures.
 */
public class ErrorInfo extends Exception {

	public final NetworkResponse networkResponse;

	public ErrorInfo() {
		networkResponse = null;
	}

	public ErrorInfo(String message) {
		super(message);
		networkResponse = null;
	}

	public ErrorInfo(Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	public ErrorInfo(NetworkResponse response) {
		networkResponse = response;
	}

	/**
	 * Holds the status code and raw body of one HTTP response; the byte array is stored as passed.
	 */
	public static class NetworkResponse {
		public final int statusCode;
		public final byte[] data;

		public NetworkResponse(int statusCode, byte[] data) {
			this.statusCode = statusCode;
			this.data = data;
		}
	}
}
