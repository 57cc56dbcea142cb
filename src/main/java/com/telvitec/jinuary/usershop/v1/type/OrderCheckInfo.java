/*
 * Result of an order check: isHas is 1 when one exists and 0 otherwise, with its id.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class OrderCheckInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public int isHas = 0; // 是否有 0：没有，1：有
	public String id = ""; // ReorderId
}
