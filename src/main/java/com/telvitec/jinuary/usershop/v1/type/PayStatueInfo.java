/*
 * Payment result for an order: totals, payment time, share discount, tailor-group progress and the
 * goods paid for.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.List;

/**
 * 支付信息
 *
 */
public class PayStatueInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public double totalPrice; // 总价格
	public double zfMoney; // 支付金额
	public String orderId = "";
	public String tailorStatue = ""; // 裁缝身份信息
	public int tailorPayNum; // 裁缝付费数量
	public int tailorNum; // 裁缝数量
	public String zfDate = ""; // 支付的时间日期
	/**
	 * tailorImg and goods have no initializer and stay null until set.
	 */
	public List<String> tailorImg; // 裁缝图片
	/**
	 * Defaults to "0" rather than empty.
	 */
	public String shareDiscount = "0";
	public String tailorSucceedTime = ""; // 裁缝成功时间
	public String tailorFailedTime = ""; // 裁缝失败日期
	public String tailorAddTime = ""; // 裁缝添加时间
	public List<payGoods> goods;  // 支付物件


	/**
	 * One paid item with title, count, money and price as strings, plus its pictures.
	 */
	public static class payGoods implements ResponseObject {
		private static final long serialVersionUID = 1L;
		public String title = "";
		public String num = "";
		public String money = "";
		public String price = "";
		public String info = "";
		public String b_pic = "";
		public String s_pic = "";
	}
}
