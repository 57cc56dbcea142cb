/*
 * Holds the single ImageLoader instance and prebuilt display option sets that other UI code passes
 * with each display call. Every set caches in memory and on disk, starts loading without delay,
 * and shows one placeholder for loading, an empty URI and failure. The sets differ only in bitmap
 * format, scaling, corner rounding and placeholder. The fields are public, static and not final,
 * so reassigning one changes it for every later caller.
 */
package com.telvitec.jinuary.common.ui;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telvitec.jinuary.common.R;

public class ImageOptions {

	public static final int DEF_RADIUS = 20;

	/**
	 * getInstance returns the library singleton, which must be initialized with a configuration
	 * before any display call.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * ARGB_8888 keeps transparency at four bytes per pixel, twice the two bytes of the RGB_565
	 * used by the other sets, e.g. 40,000 versus 20,000 bytes for a 100 by 100 image.
	 */
	public static DisplayImageOptions argbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.ic_image_default)
			.showImageForEmptyUri(R.drawable.ic_image_default).showImageOnFail(R.drawable.ic_image_default)
			.delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public static DisplayImageOptions rgbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_image_default)
			.showImageForEmptyUri(R.drawable.ic_image_default).showImageOnFail(R.drawable.ic_image_default)
			.delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	/**
	 * EXACTLY only scales images down to the target size, while EXACTLY_STRETCHED in the other
	 * sets also scales small images up.
	 */
	public static DisplayImageOptions exactOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_image_default)
			.showImageForEmptyUri(R.drawable.ic_image_default).showImageOnFail(R.drawable.ic_image_default)
			.delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Corners are rounded with a radius of DEF_RADIUS, 20 pixels.
	 */
	public static DisplayImageOptions roundedOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_image_default)
			.showImageForEmptyUri(R.drawable.ic_image_default).showImageOnFail(R.drawable.ic_image_default)
			.delayBeforeLoading(0).displayer(new RoundedBitmapDisplayer(DEF_RADIUS))
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	/**
	 * The banner and user sets differ from rgbOptions only in their placeholder drawable.
	 */
	public static DisplayImageOptions bannerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_banner_default)
			.showImageForEmptyUri(R.drawable.ic_banner_default).showImageOnFail(R.drawable.ic_banner_default)
			.delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public static DisplayImageOptions userOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_user_default)
			.showImageForEmptyUri(R.drawable.ic_user_default).showImageOnFail(R.drawable.ic_user_default)
			.delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

}
