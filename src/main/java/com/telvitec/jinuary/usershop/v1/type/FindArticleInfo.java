/*
 * One article entry with title, body, image, tag, link and time; isHead is a string like the rest,
 * and all fields start empty.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 文章
 *
 */
public class FindArticleInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String title = ""; // 标题
	public String content = ""; // 内容
	public String img = ""; // 图片
	public String id = ""; // ID
	public String tag = ""; // 标签
	public String isHead = "";
	public String url = ""; // 网址
	public String add_time = ""; // 添加时间

	
}
