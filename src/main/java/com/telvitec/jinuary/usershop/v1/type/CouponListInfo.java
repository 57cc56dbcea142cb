/*
 * Describes one coupon and the shop it belongs to, with its limits, usage state and times.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 优惠券
 *
 */
public class CouponListInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	
	public String shop_id = ""; // 商铺ID
	/**
	 * balance, total_money and indate are numeric and default to 0, unlike the string fields,
	 * which default to empty.
	 */
	public double balance;
	public double total_money;
	public String status = ""; // 0：未使用，1：已使用，2：过期
	public String consumption = ""; // 需要多少优惠券
	public int indate;
	public String limit_money = ""; // 限额
	public String used_time = ""; // 使用时间
	public String shop_name = ""; // 商铺名称
	public String info = ""; // 信息
	public String id = ""; // ID
	public String name = ""; // 名称
	public String add_time = ""; // 添加时间
	public String enable_time = ""; // 使用时间
}
