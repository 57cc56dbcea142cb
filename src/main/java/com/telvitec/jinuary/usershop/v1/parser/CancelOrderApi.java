/*
 * Reads only the reply envelope: parseObject always returns a new BasicStatus holding "status" and
 * "msg" when they are present. Unlike the other parsers here, it implements ResponseParser
 * directly, and its parseStatus never returns null. parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderApi implements ResponseParser{
	@Override
	public Group<BasicStatus> parseList(JSONArray data) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject json) throws JSONException {
		ResponseObject result = parseStatus(json);
		return result;
	}
	
	public BasicStatus parseStatus(JSONObject json) throws JSONException {
		final BasicStatus fisrtStatus = new BasicStatus();
		
		// A missing or JSON null "status" or "msg" leaves the BasicStatus default for that field.
		if(!json.isNull("status")){
			fisrtStatus.setStatus(json.getString("status"));
		}
		if(!json.isNull("msg")){
			fisrtStatus.msg = json.getString("msg");
		}
		return fisrtStatus;
	}
}
