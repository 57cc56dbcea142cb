/*
 * One area for group buying with id, name and farm text; selected starts false.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 团购地区信息
 *
 */
public class GroupAreaInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public String farm = ""; // 农场
	public boolean selected = false;

}
