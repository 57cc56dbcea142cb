/*
 * Parses a bank list reply into a Group holding one XDBankInfo for each element of the "data"
 * array, copying each element's "name" into bank. A non-null parseStatus result is returned in
 * place of the list, and parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.XDBankInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankApi extends StatusParser{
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
		
		// An empty Group is returned when "data" is missing or JSON null.
		result = new Group<ResponseObject>();
		
		if(!json.isNull("data")){
				// Throws JSONException if "data" is not an array; a missing "name" still adds an
				// entry with bank unset.
				JSONArray data = json.getJSONArray("data");

				int count = data.length();
				for (int i = 0; i < count; ++i) {
					JSONObject item = data.getJSONObject(i);
					
					final XDBankInfo info = new XDBankInfo();
					if (!item.isNull("name")) {
						info.bank = item.getString("name");
					}
					
					((Group<ResponseObject>) result).add(info);
				}
		}
		return result;
	}

}
