/*
 * Response that wraps a status string and a list of reservable item groups. Each ReserveGoodsInfo
 * holds category, timing and picture fields and its own sp_list of ReserveGoodsStd purchase
 * options. Each option carries prices as strings, an int count and weight fields.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class ReserveGoodsFrom implements ResponseObject {
	private static final long serialVersionUID = 1L;
	public String status = "";
	public List<ReserveGoodsInfo> data = new ArrayList<>();

	/**
	 * One purchasable option of a reserved item. Every price field is a string, so callers must
	 * parse it before doing arithmetic.
	 */
	public static class ReserveGoodsStd implements ResponseObject {
		private static final long serialVersionUID = 1L;
		public String yuding_id = "";// 预订id
		public String price = "";// 原价
		public String sp_id = "";
		public String priceJ = "";// 集赞价
		public String ydsp_id = "";// 预订商品id
		public String guige = "";// 预定商品描述
		public String ydsp_info = "";
		public int count = 0;//购买数量
		public String image_url="";
		public String name="";
		public String money = "";//实际价格
		public String unit = "";//福利
		public String goodweight = "";//重量
		public String chengzhong = "";//称重规格

		public ReserveGoodsStd() {
			super();
		}

		/**
		 * Sets only price, ydsp_id, guige and count. Name, image, money and the other fields keep
		 * their empty defaults.
		 */
		public ReserveGoodsStd(String price, String ydsp_id, String guige,int count) {
			super();
			this.price = price;
			this.ydsp_id = ydsp_id;
			this.guige = guige;
			this.count = count;
		}

	}

	/**
	 * One reservable category or batch, with its dates, pictures and price summary.
	 */
	public static class ReserveGoodsInfo implements ResponseObject {
		private static final long serialVersionUID = 1L;
		public String pin_lei_type = "";
		public String fen_shu = "";
		public String jie_dan_date = "";// 倒计时时间
		public String weight = "";
		public String s_pl_pic = "";// 圆角图标
		public String pl_pic = "";// 图片
		public String pl_info = "";// 介绍
		public String pi_ci_id = "";
		/**
		 * Starts empty so consumers can iterate it without a null check.
		 */
		public List<ReserveGoodsStd> sp_list = new ArrayList<>();
		public String yd_id = "";// 预定id
		public String info = "";
		public String b_pl_pic = "";// 方形图标
		public String can_jia = "";// 参加人数
		public String title = "";
		public String end_date = "";
		public String statue = "";
		public String min_price = "";// 最低价格
		public String pl_name = "";
		public String start_date = "";// 开始日期
		public String pinlei_id = "";// 品类id
		public String base_pic = "";
		public String search_key = "";

		public ReserveGoodsInfo() {
			super();
		}
	}

}
