/*
 * Abstract base combining the error callback with a Bitmap response callback.
 */
package com.telvitec.jinuary.common.api;

import android.graphics.Bitmap;

import com.telvitec.jinuary.common.net.Listeners;

public abstract class BitmapListener implements
		Listeners.ErrorListener, Listeners.ResponseListener<Bitmap> {

}
