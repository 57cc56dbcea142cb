/*
 * Parses a transaction detail reply into a Group of XDDealDetailInfo, one per element of the
 * "data" array. Each entry copies date, serialNo, type, money, description and businessType as
 * strings when present. A non-null parseStatus result is returned in place of the list, and
 * parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.XDDealDetailInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealDetailParser extends StatusParser{
	@Override
	public Group<ResponseObject> parseList(JSONArray data) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject json) throws JSONException {
		ResponseObject result = this.parseStatus(json);
		if (result != null) {
			return result;
		}
		result = new Group<ResponseObject>();
		
		// An empty Group is returned when "data" is missing or JSON null.
		if(!json.isNull("data")){
				JSONArray data = json.getJSONArray("data");

				int count = data.length();
				for (int i = 0; i < count; ++i) {
					JSONObject item = data.getJSONObject(i);
					
					// Each array element gives exactly one entry, even if none of its keys are
					// present.
					final XDDealDetailInfo info = new XDDealDetailInfo();
					if (!item.isNull("date")) {
						info.date = item.getString("date");
					}
					if (!item.isNull("serialNo")) {
						info.serialNo = item.getString("serialNo");
					}
					if (!item.isNull("type")) {
						info.type = item.getString("type");
					}
					if (!item.isNull("money")) {
						// The amount is kept as a string, exactly as the server sent it.
						info.money = item.getString("money");
					}
					if (!item.isNull("description")) {
						info.description = item.getString("description");
					}
					if (!item.isNull("businessType")) {
						info.businessType = item.getString("businessType");
					}
					
					((Group<ResponseObject>) result).add(info);
				}
		}
		return result;
	}

}
