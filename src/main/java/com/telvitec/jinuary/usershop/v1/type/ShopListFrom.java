/*
 * Serializable record of one reserved good and its option list. The constructor copies the given
 * options into a list the object owns.
 */
package com.telvitec.jinuary.usershop.v1.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopListFrom implements Serializable{
	private static final long serialVersionUID = 1L;

	public String yd_id = "";
	public String goodsName = "";
	public String goodsUrl = "";
	public String goodsType = "";
	public List<ReserveGoodsFrom.ReserveGoodsStd> standards = new ArrayList<>();
	public boolean isBuy = true; //商品是否购买

	public ShopListFrom(String yd_id, String goodsName, String goodsUrl,
			String goodsType, List<ReserveGoodsFrom.ReserveGoodsStd> standards) {
		super();
		this.yd_id = yd_id;
		this.goodsName = goodsName;
		this.goodsUrl = goodsUrl;
		this.goodsType = goodsType;
		// Clearing and then adding copies the elements, so later changes to the caller's list do
		// not show here; a null list makes addAll throw.
		this.standards.clear();
		this.standards.addAll(standards);
	}

}
