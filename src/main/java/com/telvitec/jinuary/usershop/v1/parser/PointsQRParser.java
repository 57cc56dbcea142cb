/*
 * Reads the single "pic" string from the "data" object into a PointsQRInfo, which stays empty when
 * "data" or "pic" is missing or null; a non-null parseStatus result is returned unchanged.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.PointsQRInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsQRParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		// Returns null without reading the array; only parseObject produces a result.
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
        
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			PointsQRInfo pqi = new PointsQRInfo();
			
			response = pqi;
			
			if(!obj.isNull("data")){
				JSONObject data = obj.getJSONObject("data");
				
				if(!data.isNull("pic")){
					pqi.pic = data.getString("pic");
				}
			}
		}
		
		return response;
	}

}
