/*
 * Data for sharing a group purchase: its id, title, end date, intention and paid counts, group
 * name and image, and its members.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享团购的类信息
 *
 */
public class PinHuoShareInfo implements ResponseObject {
	
	public static final long serialVersionUID = 1L;

	public String tgid = ""; // 团购ID
	public String title = ""; // 团购标题
	public String endDate = ""; // 结束时间
	public int num; // 意向数
	public int payNum; // 支付数量
	public String groupId = "";
	public String tuanName = ""; // 团购像个昵称，名称
	public String tuanImg = "";
	/**
	 * Starts empty, not null.
	 */
	public List<PinHuoMember> members = new ArrayList<>();

	/**
	 * One member, shown by name and image.
	 */
	public static class PinHuoMember implements ResponseObject {
		public String name = "";
		public String img = "";
	}

}
