/*
 * A stored delivery address linked to a user and a district id, with recipient name, phone and
 * pickup mode.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 接收者地址信息
 *
 */
public class ReceiverAddrInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	
	public String ling_qu_type = ""; // 模式
	public String id = "";
	public String username = ""; // 收货人名称
	public String user_id = "";
	public String addr = ""; // 详细地址
	public String di_qu_id = ""; // 地区ID
	public String mobile = ""; // 收货人电话号码
}
