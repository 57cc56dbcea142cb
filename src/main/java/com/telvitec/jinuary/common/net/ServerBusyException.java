/*
 * Error for an HTTP status of 500 or above; it keeps the response.
 */
package com.telvitec.jinuary.common.net;

public class ServerBusyException extends ErrorInfo {

	public ServerBusyException(NetworkResponse response) {
		super(response);
	}
}
