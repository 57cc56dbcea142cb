/*
 * Error carrying a free-form message that ErrorToast shows to the user verbatim.
 */
package com.telvitec.jinuary.common.api;

import com.telvitec.jinuary.common.net.ErrorInfo;

public class MessageException extends ErrorInfo {

	public MessageException() {
		super();
	}

	public MessageException(String detailMessage) {
		super(detailMessage);
	}

}
