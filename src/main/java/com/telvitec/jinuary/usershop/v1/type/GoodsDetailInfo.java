/*
 * Detail of one product: name, spec, description, large and small pictures, and a Group of
 * image-and-text sections.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 商品信息
 *
 */
public class GoodsDetailInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String name = ""; // 名字
	public String guige = ""; // 规格
	public String info = ""; // 信息
	public String b_pic = ""; // 大图片
	public String s_pic = ""; // 小图片
	/**
	 * Created up front rather than left null.
	 */
	public Group<GroupStoryInfo> details = new Group<>(); // 详细
}
