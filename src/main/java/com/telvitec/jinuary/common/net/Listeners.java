/*
 * Holds the callback types a request uses to hand back its parsed result or its error.
 */
package com.telvitec.jinuary.common.net;

public class Listeners {

	public interface ResponseListener<T> {
		void onSuccess(T response);
	}

	public interface ErrorListener {
		void onError(ErrorInfo error);
	}
}
