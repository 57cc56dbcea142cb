/*
 * Shop list entry with the same identity, contact and flag fields as the detail view, plus a
 * distance value.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class ShopListInfo implements ResponseObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Sentinel -1 used as the default for dis.
	 */
	public static double DEFAULT_DIATANCE = -1;

	public String shop_id = "";

	public String user_id = "";// 用户id

	public String address = "";// 地址

	public String info = "";// 备注

	public String mobile = "";// 电话号码

	/**
	 * Defaults to placeholder text rather than an empty string.
	 */
	public String name = "店铺名称";//店铺名称

	public String shopOwner = "";//店长，团长是店长

	public String shop_type = "";//店铺类型

	// 坐标
	public String xy = "0,0";

	public String url = "";

	public String is_agency = "0";//是否为合伙人，1：是

	public String is_open = "0";//是否自动接单，1：是

	public String money_dec = "";//合伙人保证金

	public double dis = DEFAULT_DIATANCE;//距离，如果是-1，则代表和我无关，否则代表所在位置。

}
