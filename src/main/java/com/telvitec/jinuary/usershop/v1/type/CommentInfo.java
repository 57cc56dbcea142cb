/*
 * One user review: author name, text, star level, image path and time, all strings that start
 * empty.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 评论
 *
 */
public class CommentInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	
	public String img = ""; // 图片路径
	public String content =""; // 评论内容
	public String star_level = ""; // 星级
	public String add_time = ""; // 添加时间
	public String user_name = ""; // 用户名
}
