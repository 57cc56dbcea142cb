/*
 * Point balances returned after an exchange, both held as strings that start empty.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 积分数据
 *
 */
public class PointsExchangeResult implements ResponseObject {

	private static final long serialVersionUID = 1L;
	public String integral = "";
	public String buy_integral = "";
}
