/*
 * Describes one advertising banner by image, link, description and address text; the two-argument
 * constructor fills only image and link.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 广告信息
 *
 */
public class BannerInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String descp = ""; // 描述
	public String img = "";
	public String url = ""; // 网址
	public String addr = "";
	
	public BannerInfo() {
		
	}
	
	public BannerInfo(String img, String url) {
		this.img = img;
		this.url = url;
	}
}
