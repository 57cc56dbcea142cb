/*
 * Reads "buy_integral" and "integral" from the "data" object into a PointsExchangeResult, both as
 * strings. A non-null parseStatus result is returned unchanged, and a missing or null "data"
 * yields an empty PointsExchangeResult.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.PointsExchangeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换积分返回数据转换类
 * 
 */
public class PointsExchangeParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		// Returns null without reading the array; only parseObject produces a result.
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			PointsExchangeResult info = new PointsExchangeResult();
			
			response = info;
			
			if(!obj.isNull("data")){
				JSONObject data = obj.getJSONObject("data");
				
				if(!data.isNull("buy_integral")){
					info.buy_integral = data.getString("buy_integral");
				}
				
				if(!data.isNull("integral")){
					info.integral = data.getString("integral");
				}
			}
		}
		return response;
	}
}
