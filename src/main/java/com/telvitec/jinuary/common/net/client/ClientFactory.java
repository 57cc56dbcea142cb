package com.telvitec.jinuary.common.net.client;

import android.content.Context;

import com.telvitec.jinuary.common.net.RequestQueue;

public class ClientFactory {

	/** A ready queue: four worker threads, 15 s connect and read timeouts. */
	public static RequestQueue create(Context context) {
		return new RequestQueue(4, 15000);
	}
}
