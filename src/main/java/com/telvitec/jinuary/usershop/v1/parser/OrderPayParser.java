/*
 * Copies the payment fields of the "data" object into one OrderPayInfo. Each field is set only
 * when its key is present and non-null, so an absent key leaves the field at its default. Money
 * amounts are read with getDouble, and identifiers and text with getString. A non-null parseStatus
 * result is returned unchanged, and a missing or null "data" yields an empty OrderPayInfo.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.OrderPayInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		// Returns null without reading the array.
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			OrderPayInfo info = new OrderPayInfo();
			
			response = info;
			
			if(!obj.isNull("data")){
				
				JSONObject data = obj.getJSONObject("data");
				
				if(!data.isNull("balance")){
					// getDouble throws JSONException if the value can't be read as a number. That
					// aborts the whole parse, so no partly filled object is returned.
					info.balance = data.getDouble("balance");
				}
				
				if(!data.isNull("totalPrice")){
					info.totalPrice = data.getDouble("totalPrice");
				}
				
				if(!data.isNull("zfMoney")){
					info.zfMoney = data.getDouble("zfMoney");
				}
				
				if(!data.isNull("accountMoney")){
					info.accountMoney = data.getDouble("accountMoney");
				}
				
				if(!data.isNull("orderId")){
					info.orderId = data.getString("orderId");
				}
				
				// JSON keys and field names differ in places: "discount_id" fills discountId, and
				// "tailorgroup_status" below fills tailorStatue.
				if(!data.isNull("discount_id")){
					info.discountId = data.getString("discount_id");
				}
				
				if(!data.isNull("needMoney")){
					info.needMoney = data.getDouble("needMoney");
				}
				
				if(!data.isNull("coupon_order_money")){
					info.coupon_order_money = data.getDouble("coupon_order_money");
				}
				
				if(!data.isNull("coupon_money")){
					info.coupon_money = data.getDouble("coupon_money");
				}
				
				if(!data.isNull("zfNum")){
					info.zfNum = data.getString("zfNum");
				}
				
				if(!data.isNull("tailorgroup_status")){
					info.tailorStatue = data.getString("tailorgroup_status");
				}
				
				if(!data.isNull("username")){
					info.username = data.getString("username");
				}
				
				if(!data.isNull("mobile")){
					info.mobile = data.getString("mobile");
				}
				
				if(!data.isNull("address")){
					info.address = data.getString("address");
				}
				
				if(!data.isNull("goodPrice")){
					info.goodPrice = data.getDouble("goodPrice");
				}
				
				if(!data.isNull("yunfei")){
					info.yunfei = data.getDouble("yunfei");
				}
			}
		}
		return response;
	}
}
