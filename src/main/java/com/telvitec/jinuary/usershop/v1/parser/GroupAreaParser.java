/*
 * Turns a response whose "data" is an array into a Group of GroupAreaInfo entries, one per
 * element, built by parseArea. When parseStatus returns a non-null result, that result is returned
 * as is and "data" is never read.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.GroupAreaInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAreaParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		// A missing or null "data" still yields an empty Group, never null.
		if(response == null){
			Group<ResponseObject> groupList = new Group<ResponseObject>();
			
			response = groupList;
			
			if(!obj.isNull("data")){
				JSONArray array = obj.getJSONArray("data");
				
				for(int i = 0; i < array.length(); i++){
					JSONObject articleObj = array.getJSONObject(i);
					
					groupList.add(parseArea(articleObj));
				}
			}
		}
		
		return response;
	}
	
	/**
	 * Each of the three fields is set only when its key is present and non-null; otherwise it
	 * keeps its default value.
	 */
	public GroupAreaInfo parseArea(JSONObject obj) throws JSONException{
		GroupAreaInfo ai = new GroupAreaInfo();
		
		if(!obj.isNull("id")){
			ai.id = obj.getString("id");
		}
		if(!obj.isNull("city")){
			// The "city" key fills the name field.
			ai.name = obj.getString("city");
		}
		if(!obj.isNull("farm")){
			ai.farm = obj.getString("farm");
		}
		return ai;
	}

}
