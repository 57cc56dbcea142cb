/*
 * Turns fetched bytes into a Bitmap that fits within the given bounds, in two stages. First, a
 * power-of-two sample size chosen from the image's bounds keeps memory low during decoding. Then
 * an exact proportional scale brings the result within the limits. parseResponse runs on the
 * worker thread, and the listener gets the finished bitmap on the main thread.
 */
package com.telvitec.jinuary.common.net.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.Listeners;
import com.telvitec.jinuary.common.net.ParseException2;
import com.telvitec.jinuary.common.net.RequestHandle;

/**
 * Fetches an image and decodes it, scaled down to fit maxWidth x maxHeight (0 = no limit).
 */
public class ImageRequest extends RequestHandle<Bitmap> {

	private final Listeners.ResponseListener<Bitmap> listener;
	private final int maxWidth;
	private final int maxHeight;
	private final Bitmap.Config decodeConfig;

	public ImageRequest(String url, Listeners.ResponseListener<Bitmap> listener, int maxWidth,
			int maxHeight, Bitmap.Config decodeConfig, Listeners.ErrorListener errorListener) {
		super(GET, url, errorListener);
		this.listener = listener;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.decodeConfig = decodeConfig;
	}

	@Override
	protected Bitmap parseResponse(ErrorInfo.NetworkResponse response) throws ErrorInfo {
		byte[] data = response.data;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = decodeConfig;
		options.inSampleSize = 1;
		// The sample size doubles while one more halving would still leave the image at or above a
		// limit. Example: width 4000 with maxWidth 500 goes to 2, 4 and then 8, and stops because
		// 4000/16 = 250 is below 500, so the image decodes at 500 wide.
		while ((maxWidth > 0 && width / (options.inSampleSize * 2) >= maxWidth)
				|| (maxHeight > 0 && height / (options.inSampleSize * 2) >= maxHeight)) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Bytes that do not decode as an image give null, which becomes a parse error.
		if (bitmap == null) {
			throw new ParseException2();
		}
		// The width limit sets the scale first; if the height still exceeds its limit, the scale
		// drops further. Example: 500x900 with limits 400x600 gives 0.8, then 720 > 600 so the
		// scale becomes 600/900, and the result is 333x600.
		float scale = 1f;
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			scale = (float) maxWidth / bitmap.getWidth();
		}
		if (maxHeight > 0 && bitmap.getHeight() * scale > maxHeight) {
			scale = (float) maxHeight / bitmap.getHeight();
		}
		if (scale < 1f) {
			// Math.max keeps each side at least one pixel, since createScaledBitmap rejects zero
			// sizes.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			// createScaledBitmap can return the same bitmap, and that one must not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		listener.onSuccess(response);
	}
}
