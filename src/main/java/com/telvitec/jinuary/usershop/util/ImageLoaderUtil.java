/*
 * Both methods show a URL in an ImageView through the shared image loader with rgbOptions and,
 * given a non-null context, attach a click listener that does nothing.
 */
package com.telvitec.jinuary.usershop.util;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.telvitec.jinuary.common.ui.ImageOptions;

public class ImageLoaderUtil {

	public static void loadImage(final Context context, String url, ImageView imageView) {
		ImageOptions.imageLoader.displayImage(url, imageView, ImageOptions.rgbOptions);
		if (context != null) {
			// Setting a listener makes the view clickable, so taps on the image are consumed here
			// instead of reaching its parent.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// No action on click
				}
			});
		}
	}
	
	public static void loadImageWithClick(final Context context, String url, ImageView imageView) {
		ImageOptions.imageLoader.displayImage(url, imageView, ImageOptions.rgbOptions);
		if (context != null) {
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// No action on click
				}
			});
		}
	}
	
}
