package com.telvitec.jinuary.common.ui;

import android.graphics.Bitmap;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.telvitec.jinuary.common.R;

/**
 * Shared image-loading configurations; each variant pairs a bitmap format with its own placeholder
 * drawable.
 */
public class ImageOptions {

	public static final int DEF_RADIUS = 20;

	public static d_2 imageLoader = d_2.a();

	/**
	 * Same as rgbOptions except for ARGB_8888, which keeps alpha at twice the memory per pixel.
	 */
	public static c_2 argbOptions = new c_2.a_2().a(true).b(true)
			.a(Bitmap.Config.ARGB_8888).a(R.drawable.ic_image_default)
			.b(R.drawable.ic_image_default).c(R.drawable.ic_image_default)
			.d(0).a(com.a.a.b.a.d.EXACTLY_STRETCHED).a();

	public static c_2 rgbOptions = new c_2.a_2().a(true).b(true)
			.a(Bitmap.Config.RGB_565).a(R.drawable.ic_image_default)
			.b(R.drawable.ic_image_default).c(R.drawable.ic_image_default)
			.d(0).a(com.a.a.b.a.d.EXACTLY_STRETCHED).a();

	/**
	 * Differs from rgbOptions only in using EXACTLY instead of EXACTLY_STRETCHED.
	 */
	public static c_2 exactOptions = new c_2.a_2().a(true).b(true)
			.a(Bitmap.Config.RGB_565).a(R.drawable.ic_image_default)
			.b(R.drawable.ic_image_default).c(R.drawable.ic_image_default)
			.d(0).a(com.a.a.b.a.d.EXACTLY).a();

	/**
	 * Takes DEF_RADIUS as its constructor argument.
	 */
	public static c_2 roundedOptions = new c_2.a_2().a(true).b(true)
			.a(Bitmap.Config.RGB_565).a(R.drawable.ic_image_default)
			.b(R.drawable.ic_image_default).c(R.drawable.ic_image_default)
			.d(0).a(new com.a.a.b.c.b(DEF_RADIUS))
			.a(com.a.a.b.a.d.EXACTLY_STRETCHED).a();

	public static c_2 bannerOptions = new c_2.a_2().a(true).b(true)
			.a(Bitmap.Config.RGB_565).a(R.drawable.ic_banner_default)
			.b(R.drawable.ic_banner_default).c(R.drawable.ic_banner_default)
			.d(0).a(com.a.a.b.a.d.EXACTLY_STRETCHED).a();

	public static c_2 userOptions = new c_2.a_2().a(true).b(true)
			.a(Bitmap.Config.RGB_565).a(R.drawable.ic_user_default)
			.b(R.drawable.ic_user_default).c(R.drawable.ic_user_default)
			.d(0).a(com.a.a.b.a.d.EXACTLY_STRETCHED).a();

}
