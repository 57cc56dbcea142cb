/*
 * Parses any JSON object into a BasicStatus, copying status and msg when present. Because it
 * implements the raw ResponseParser type, parseObject is declared as returning ResponseObject.
 */
package com.telvitec.jinuary.common.client;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicStatusParser implements ResponseParser {


	public BasicStatus parseStatus(JSONObject object) throws JSONException {
		// Unlike StatusParser, this always returns a status object, even for an empty object or a
		// success code.
		BasicStatus status = new BasicStatus();
		if (object.isNull("status") == false) {
			status.setStatus(object.getString("status"));
		}
		if (object.isNull("msg") == false) {
			status.msg = object.getString("msg");
		}
		return status;
	}

	@Override
	public ResponseObject parseObject(JSONObject source) throws JSONException {
		return parseStatus(source);
	}

	@Override
	public Group<BasicStatus> parseList(JSONArray objects) {
		// Lists are not parsed; callers get null.
		return null;
	}
}
