/*
 * An order to be received: recipient contact, order id and price, and its list of goods lines.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class ReceiveOrderInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String address = ""; // 地址
	public String username = ""; // 用户名
	public String mobile = ""; // 手机号码
	public String dd_id = "";
	public String dd_price = "";
	/**
	 * Starts as an empty list, not null.
	 */
	public List<ReceiveOrderListInfo> pl_list = new ArrayList<ReceiveOrderInfo.ReceiveOrderListInfo>();

	/**
	 * One goods line with small, normal and large pictures, name, spec, count and prices, all
	 * strings.
	 */
	public static class ReceiveOrderListInfo implements ResponseObject {

		private static final long serialVersionUID = 1L;
		public String s_pl_pic = ""; // 小图片
		public String pic = ""; // 图片
		public String b_pl_pic = "";
		public String num = "";
		public String name = "";
		public String money = "";
		public String guige = ""; // 规格
		public String ddsp_price= "";
	}
}
