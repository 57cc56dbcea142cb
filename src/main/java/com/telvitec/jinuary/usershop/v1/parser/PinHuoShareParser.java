/*
 * Parses the "data" object into a PinHuoShareInfo, made of scalar fields plus one PinHuoMember for
 * each element of the "member" array. A non-null parseStatus result is returned unchanged, and a
 * missing or null "data" yields an empty PinHuoShareInfo.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.PinHuoShareInfo;
import com.telvitec.jinuary.usershop.v1.type.PinHuoShareInfo.PinHuoMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付后的拼货分享返回数据转换类
 *
 */

public class PinHuoShareParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			PinHuoShareInfo info = new PinHuoShareInfo();
			
			response = info;
			
			if(!obj.isNull("data")){
				JSONObject data = obj.getJSONObject("data");
				
				if(!data.isNull("tgid")){
					info.tgid = data.getString("tgid");
				}
				
				if(!data.isNull("title")){
					info.title = data.getString("title");
				}
				
				if(!data.isNull("groupId")){
					info.groupId = data.getString("groupId");
				}
				
				if(!data.isNull("tuanName")){
					info.tuanName = data.getString("tuanName");
				}
				
				if(!data.isNull("tuanImg")){
					info.tuanImg = data.getString("tuanImg");
				}
				
				if(!data.isNull("endDate")){
					info.endDate = data.getString("endDate");
				}
				
				if(!data.isNull("num")){
					// num and payNum are read with getInt, so a value that isn't numeric throws
					// JSONException and aborts the whole parse.
					info.num = data.getInt("num");
				}
				
				if(!data.isNull("payNum")){
					info.payNum = data.getInt("payNum");
				}
				
				if(!data.isNull("member")){
					JSONArray memberArray = data.getJSONArray("member");
					// Members are appended in array order to info.members, which must already be
					// non-null because this loop never allocates it.
					int len = memberArray.length();
					
					for(int n = 0; n < len; n++){
						JSONObject member = memberArray.getJSONObject(n);
						
						PinHuoMember pm = new PinHuoMember();
						
						if(!member.isNull("bound")){
							// The member's name comes from the "bound" key.
							pm.name = member.getString("bound");
						}
						
						if(!member.isNull("img")){
							pm.img = member.getString("img");
						}
						
						// A member with neither key is still added, with both of its fields left
						// at their defaults.
						info.members.add(pm);
					}
				}
			}
		}
		return response;
	}
}
