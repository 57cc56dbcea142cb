/*
 * Wraps a socket timeout raised while connecting or reading.
 */
package com.telvitec.jinuary.common.net;

public class TimeoutException extends ErrorInfo {

	public TimeoutException(Throwable cause) {
		super(cause);
	}
}
