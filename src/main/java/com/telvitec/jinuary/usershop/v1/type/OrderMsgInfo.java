/*
 * Summary of one order for listing: ids, dates, amounts as strings, goods lines, an offline ticket
 * and any attached cards, with two nested item types.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.telvitec.type.OrderTicketInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单信息
 *
 */
public class OrderMsgInfo implements ResponseObject {

	/**
	 * Ids, counts and status codes are ints defaulting to 0, while money values are strings;
	 * coupon_money starts as "0" rather than empty.
	 */
	public int id;
	public String ding_dan_type = ""; // 订单类型
	public String create_date = ""; // 创建日期
	public String price = ""; // 价格
	public String real_money = ""; // 真实金额
	public String coupon_money = "0"; // 金券金额
	public String zhifu_date = ""; // 支付日期
	public String send_time = ""; // 发送时间
	public int goods_nums; // 产品数量
	public String ding_danno = ""; // 订单编号
	public String zfmoney = ""; // 支付金额
	public String order_type_name = ""; // 订单类型名称
	public String goods_name = ""; // 产品名称
	public List<OrderGoodsInfo> goodsList = new ArrayList<>();
	public int type = 0; // 购物渠道
	public String goods_price = ""; // 商品价格
	public String b_pic = ""; // 大图片
	public String s_pic = ""; // 小图片
	public int ticket_id; // 线下传票ID
	public int ticket_statue; // 线下传票状态
	/**
	 * ticket and the card and goods lists are created up front, so they are non-null until
	 * replaced; goods_type_extra is left null.
	 */
	public OrderTicketInfo ticket = new OrderTicketInfo(); // 线下传票详情（如果有）
	public String goods_type_name = "";
	public List<CardEntity> card = new ArrayList<>();
	public String express = ""; // 物流号
	public String express_name = ""; // 物流支付商
	public List<String> goods_type_extra;
	public int card_type_extra;
	public int is_delay;

	/**
	 * One goods line of an order, with its count and price held as strings.
	 */
	public static class OrderGoodsInfo implements ResponseObject {

		private static final long serialVersionUID = 1L;
		public String name = ""; // 名字
		public String s_pic = ""; // 小图片
		public String b_pic = ""; // 大图片
		public String orderId = ""; // ID
		public String num = ""; // 数量
		public String price = ""; // 价格
		public String info = "";
	}

	/**
	 * One card attached to a goods line, with its number and password; its string fields have no
	 * initializer and start null.
	 */
	public static class CardEntity implements ResponseObject{
		public int ddsp_id;
		public int statue;
		public String card_number;
		public String card_password;
	}
}
