/*
 * One group-buy listing with its shop, timing, counts and the goods it offers.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.List;

/**
 * 分组信息
 *
 */
public class GroupListInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String end_time = ""; // 结束时间
	public String title = ""; // 标题
	public String info = "";
	/**
	 * num, isTailorGroup and tailorGroupNum are numbers held as strings and default to "0".
	 */
	public String num = "0";
	public String tg_id = "";
	public String shop_id = "";
	public String b_pic = "";
	public String s_pic = "";
	public String isTailorGroup = "0"; // 是否是裁团
	public String tailorGroupNum = "0"; // 裁团数量
	public String origin = ""; // 出处
	public int goodsNum; // 商品数量
	/**
	 * Unlike most fields here, goods has no initializer and stays null until set.
	 */
	public List<GroupGoodsInfo> goods; // 商品列表
	public String shop_name = ""; // 店铺名称
	public String user_name = ""; // 用户名称
	public String shop_img = "";
	public String shop_address = ""; // 店铺地址
	public String shop_mobile = "";
	public String tag = "";
}
