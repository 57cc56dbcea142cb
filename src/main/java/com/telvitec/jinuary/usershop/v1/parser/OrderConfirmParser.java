/*
 * Reads num, share_discount and order_id from the "data" object into an OrderConfirmInfo. A
 * missing or null "data" yields an empty OrderConfirmInfo, and a non-null parseStatus result is
 * returned unchanged.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.OrderConfirmInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
 * 订单确认返回数据转换类
 */
public class OrderConfirmParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		// Returns null without reading the array; only parseObject produces a result.
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			OrderConfirmInfo info = new OrderConfirmInfo();
			response = info;
			
			
			if(!obj.isNull("data")){
				JSONObject data = obj.getJSONObject("data");
				
				if(!data.isNull("num")){
					// num is read as an int, so a value that isn't numeric throws JSONException.
					info.num = data.getInt("num");
				}
				
				if(!data.isNull("share_discount")){
					info.share_discount = data.getString("share_discount");
				}
				
				if(!data.isNull("order_id")){
					info.order_id = data.getString("order_id");
				}
			}
		}
		return response;
	}
}
