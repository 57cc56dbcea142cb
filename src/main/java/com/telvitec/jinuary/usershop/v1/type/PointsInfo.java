/*
 * Total points plus two lists of the same item type, list and goods, both starting empty.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分
 *
 */
public class PointsInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	public String integral= ""; // 总积分
	public String buy_integral= "";
	public List<PointsList> list = new ArrayList<>();
	public List<PointsList> goods = new ArrayList<>();

	/**
	 * One entry with id, name, money and picture as strings; integral here is an int, unlike the
	 * string totals above.
	 */
	public static class PointsList implements ResponseObject {

		private static final long serialVersionUID = 1L;
		public String id = "";
		public String name = "";
		public String money = ""; // 金额
		public String pic = ""; // 图片
		public int integral;
	}
}
