/*
 * Turns a status-wrapped JSON response whose data is an array of address entries into a Group of
 * ReceiverAddrInfo. parseStatus is checked first; a non-null result from it is returned as is, and
 * the data array is never read.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.ReceiverAddrInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverAddrListParser extends StatusParser {

	@Override
	public ResponseObject parseObject(JSONObject jsonObj) throws JSONException {
		ResponseObject object = parseStatus(jsonObj);
		if (object != null)
			return object;

		Group<ResponseObject> group = new Group<ResponseObject>();
		// A missing or null data key yields an empty Group rather than null.
		if (!jsonObj.isNull("data")) {
			JSONArray jarray = jsonObj.getJSONArray("data");

			int len = jarray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject jItem = jarray.getJSONObject(i);
				ReceiverAddrInfo addrInfo = new ReceiverAddrInfo();
				if (!jItem.isNull("ling_qu_type")) {
					// The cast needs a JSON string here; a numeric value throws ClassCastException
					// out of parseObject.
					addrInfo.ling_qu_type = (String) jItem.get("ling_qu_type");
				}
				if (!jItem.isNull("tg_id")) {
					// The tg_id key fills the id field.
					addrInfo.id = (String) jItem.get("tg_id");
				}
				if (!jItem.isNull("username")) {
					addrInfo.username = (String) jItem.get("username");
				}

				if (!jItem.isNull("user_id")) {
					addrInfo.user_id = (String) jItem.get("user_id");
				}

				if (!jItem.isNull("addr")) {
					addrInfo.addr = (String) jItem.get("addr");
				}

				if (!jItem.isNull("di_qu_id")) {
					addrInfo.di_qu_id = (String) jItem.get("di_qu_id");
				}
				if (!jItem.isNull("mobile")) {
					addrInfo.mobile = (String) jItem.get("mobile");
				}
				group.add(addrInfo);
			}
		}
		object = group;
		return object;
	}

	@Override
	public Group<ResponseObject> parseList(JSONArray jsonArray) {
		// Returns null for any input; addresses come only from parseObject.
		return null;
	}

}
