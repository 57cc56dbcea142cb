/*
 * One image address paired with its descriptive text, both starting as empty strings.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 集体图片信息
 *
 */
public class GroupStoryInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	
	public String imageaddr = ""; // 网址
	public String detail = ""; // 细节
	
}
