/*
 * Full detail of one order: ids, buyer contact, amounts, payment and pickup modes, tailor-group
 * progress, goods, comments and logistics steps.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详细
 *
 */
public class OrderDetailInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String ding_dan_type = ""; // 订单类型
	public String orderId = ""; // ID
	public String zfmoney = "";	// 支付金额
	public String shopName = ""; // 店铺名称
	public String tgid = "";
	public String shopId = "";
	public String createDate = ""; // 创建日期
	public String name = ""; // 名称
	public String mobile = ""; // 电话号码
	public String address = ""; // 地址
	/**
	 * These amounts are doubles, while zfmoney above is a string.
	 */
	public double goodsPrice;	// 商品价格
	public double yunfei;		// 运费
	public double couponPrice;	// 优惠价
	public int coupon_num; // 优惠券数量
	public String remark = ""; //留言
	public String zfRemarks = ""; // 支付备注
	public String dingdanNo = ""; // 订单编号
	public double orderMoney; // 订单金额

	public String tailorStatue = ""; // 裁缝状态
	public String prize_type = ""; // 赢得什么东西
	public String lingquType = ""; // 领取方式
	public String payType = ""; // 支付方式
	public boolean isComment = false; // 评论
	public String share_discount = ""; // 分享折扣
	public int tailorNum; // 裁缝数量
	public int tailorPayNum; // 裁缝支付数量
	/**
	 * tailorImg, comments and logistics have no initializer and stay null until set; only
	 * goodsList starts as an empty list.
	 */
	public List<String> tailorImg; // 裁缝图片
	public String tailorSucceedTime = ""; // 裁缝成功后时间
	public String tailorFailedTime = ""; // 裁缝失败后时间
	public String tailorAddTime = ""; // 裁缝添加时间

	/**
	 * Reuses OrderMsgInfo's nested goods type for each line item.
	 */
	public List<OrderMsgInfo.OrderGoodsInfo> goodsList = new ArrayList<>();

	/**
	 * One logistics step with its date, text, remark, tracking number and carrier name; unlike the
	 * other types here, it does not implement ResponseObject.
	 */
	public static class LogisticsInfo {
		public String date = "";
		public String info = "";

		public String remark = "";

		public String logisticsNo = "";
		public String logisticsName = "";
	}

	public List<CommentInfo> comments;
	public List<LogisticsInfo> logistics;


}
