/*
 * Pairs an activity with a listener for three payment outcomes: success, failure, or still being
 * confirmed. setListener replaces any earlier listener.
 */
package com.telvitec.jinuary.common.payment;

import android.app.Activity;

/**
 * Holds the screen that hears about a payment's outcome.
 */
public class PaymentHelper {

	public interface PaymentListener {
		void onPaySuccess();

		void onPayFailed();

		void onPayConfirming();
	}

	private final Activity activity;
	private PaymentListener listener;

	public PaymentHelper(Activity activity) {
		this.activity = activity;
	}

	public void setListener(PaymentListener listener) {
		this.listener = listener;
	}
}
