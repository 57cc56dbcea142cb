/*
 * Holds one recipient's name, phone and address split into province, city, district and detail
 * line; every field starts empty, not null.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 收货人信息
 */
public class AddressInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	
	public String username = ""; // 收货人名称
	public String addr = ""; // 详细地址
	public String mobile = ""; // 收货人电话号码
	public String province = ""; // 收货人所在的省
	public String city = ""; // 收货人所在的市
	public String area = ""; // 收货人所在的区
}
