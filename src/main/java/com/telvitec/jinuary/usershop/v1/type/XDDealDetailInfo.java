package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * One account transaction; money is a signed string, so parse it before summing or comparing.
 */
public class XDDealDetailInfo implements ResponseObject {
	private static final long serialVersionUID = 1L;
	public String date="";
	public String serialNo="";
	public String type="";
	public String money="";//有正负号
	public String description="";
	public String businessType="";//业务类型：
	// A001->购商品。
	// A002->广告。
	// A003->项目启动费。
	// A004->扫码。
	
	// B001->合作商提成。
	// B002->佣金。
	// B003->信汇广告费。
	
	// NA->信汇业务：线上转账，线下取款，线下存款。
}
