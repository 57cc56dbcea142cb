/*
 * One product inside a group-buy listing, with ids, text, pictures, original and current price,
 * quantity and search key.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 商品信息
 *
 */
public class GroupGoodsInfo implements ResponseObject {
	
	private static final long serialVersionUID = 1L;
	
	public String tgspId = ""; // 商品 ID
	public String title = "";
	public String ydspId = "";
	public String spstatus = "";
	public String info = ""; // 信息，描述
	public String s_pic = "";
	public String b_pic = "";
	public String pic = ""; // 图片
	public String guige = ""; // 规格，种类
	public String infourl = "";
	/**
	 * isDetail, yuanjia and totale_num have no initializer, so they default to false, 0.0 and 0.
	 */
	public boolean isDetail; // 是否详细的
	public double yuanjia; // 原价
	public double price = 0.0; // 价格
	public int num = 0; // 数量
	public long totale_num; // 总的数量
	public String searchKey = ""; // 搜索关键字
}
