package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.CouponListInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
 * 优惠券列表返回数据转换类
 */
public class CouponListParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			// This empty CouponListInfo is returned only when "data" is missing or null. Otherwise
			// it is replaced by the result of parseCoupon.
			response = new CouponListInfo();
			
			if(!obj.isNull("data")){
				JSONObject data = obj.getJSONObject("data");
				
				CouponInfoParser cip = new CouponInfoParser();
				response = cip.parseCoupon(data);
			}
		}
		
		return response;
	}
}
