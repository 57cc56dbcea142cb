/*
 * Combines error and String response callbacks; ResponseCallback implements it.
 */
package com.telvitec.jinuary.common.api;

import com.telvitec.jinuary.common.net.Listeners;

public interface StringListener extends Listeners.ErrorListener,
		Listeners.ResponseListener<String> {

}
