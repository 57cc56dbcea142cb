/*
 * Error for an HTTP 401 or 403 reply; it keeps that reply's status and body.
 */
package com.telvitec.jinuary.common.net;

public class AuthException extends ErrorInfo {

	public AuthException(NetworkResponse response) {
		super(response);
	}
}
