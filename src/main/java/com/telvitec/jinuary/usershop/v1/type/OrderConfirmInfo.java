/*
 * Result of confirming an order: the order id, a count, and a share discount kept as text.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 订单信息
 *
 */
public class OrderConfirmInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public int num = 0; // 数量
	public String share_discount = ""; // 折扣
	public String order_id = "";
}
