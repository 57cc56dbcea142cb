/*
 * Shows a URL in an ImageView through the shared ImageOptions loader, using rgbOptions for general
 * images and userOptions for avatars.
 */
package com.telvitec.jinuary.common.ui;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoaderHelper {

	public static void displayImage(Context context, String url, ImageView image) {
		ImageOptions.imageLoader.displayImage(url, image, ImageOptions.rgbOptions);
	}

	public static void displayAvatar(Context context, String url, ImageView image) {
		ImageOptions.imageLoader.displayImage(url, image, ImageOptions.userOptions);
	}

}
