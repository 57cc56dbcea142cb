/*
 * Wraps an I/O failure during a request that was not a socket timeout.
 */
package com.telvitec.jinuary.common.net;

public class NetworkException extends ErrorInfo {

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
