/*
 * Error for a non-2xx status that no narrower subclass handles; it keeps the response.
 */
package com.telvitec.jinuary.common.net;

public class HttpStatusException extends ErrorInfo {

	public HttpStatusException(NetworkResponse response) {
		super(response);
	}
}
