/*
 * One pickup location with address text, type, link, coordinates, distance and related ids.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class ReserveDQInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	
	public String ling_qu_type = ""; // 领取方式
	public String id = ""; // ID
	public String address = ""; // 地址
	public String addr = ""; // 转换后的地址
	public String type = ""; // 类型
	public String url = "";
	public double poix = 0.0; // ?位置x
	public String info = ""; // 信息

	public String pc_end_date = "";
	public String diqu_id = "";
	public String pc_id = "";
	public String pcdq_id = "";
	public String pc_statue = "";
	public String pc_name = "";

	/**
	 * Only poiy has accessors; since the field is also public, both routes reach the same value.
	 */
	public double getPoiy() {
		return poiy;
	}

	public void setPoiy(double poiy) {
		this.poiy = poiy;
	}

	public double poiy = 0.0; // ?位置Y
	/**
	 * Starts at -1 rather than 0, from a float literal widened to double.
	 */
	public double dis = -1f; // ？距离

	@Override
	public String toString() {
		// Prints id under the label tg_id and leaves out the distance, the pc_ fields and diqu_id.
		return "ReserveDQInfo [ling_qu_type=" + ling_qu_type + ", tg_id="
				+ id + ", address=" + address + ", addr=" + addr + ", type="
				+ type + ", url=" + url + ", poix=" + poix + ", info=" + info
				+ ", poiy=" + poiy + "]";
	}

}
