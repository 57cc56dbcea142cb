/*
 * Payment summary for one order: amounts owed and paid, balance, shipping, goods and coupon
 * values, and the recipient's contact.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class OrderPayInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String orderId = "";
	public String discountId = ""; // 折扣ID
	public String zfNum = ""; // 支付表单号码
	/**
	 * Money fields are doubles defaulting to 0.0; ids and contact fields are strings defaulting to
	 * empty.
	 */
	public double zfMoney; // 支付订单金额
	public double accountMoney; // 账户体现
	public double needMoney; // 需要金钱
	public double balance; // 余额
	public String tailorStatue = ""; // 裁缝状态
	public double totalPrice; // 总价格
	public double yunfei; // 运费
	public double goodPrice; // 物件价格
	public double coupon_order_money;
	public double coupon_money;
	public String username = ""; // 用户名
	public String mobile = ""; // 手机号码
	public String address = ""; // 地址
}
