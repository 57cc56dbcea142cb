/*
 * Response for one shop's details: ids, contact data, a coordinate string that defaults to "0,0",
 * and "0"/"1" string flags. It also holds a nested group structure for attached content.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;

public class ShopDetailInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String shop_id = "";

	public String user_id = "";// 用户id

	public String address = "";// 地址

	public String info = "";// 备注

	public String mobile = "";// 电话号码

	public String name = "";//店铺名称，同nickname

	public String shopOwner = "";//店长姓名

	public String shop_type = "";//店铺类型为团长或团员。

	// 坐标
	public String xy = "0,0";

	public String url = "";

	public String is_agency = "0";//是否为合伙人，1：是

	public String is_open = "0";//是否自动接单，1：是

	public String money_dec = "";//合伙人保证金

	/**
	 * Group of groups in which each inner group may hold any ResponseObject subtype; it starts
	 * empty.
	 */
	public Group<Group<? extends ResponseObject>> group=new Group<Group<? extends ResponseObject>>();

	//团夺定、接龙

	public static class ShopGoodsInfo implements ResponseObject{
		private static final long serialVersionUID = 1L;
	}



}
