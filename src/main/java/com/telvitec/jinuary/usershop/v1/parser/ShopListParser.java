/*
 * Parses a status-wrapped response whose data array lists shops into a Group of ShopListInfo, one
 * per entry in array order. A non-null parseStatus result is returned without reading data.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.ShopListInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListParser extends StatusParser {

	@Override
	public ResponseObject parseObject(JSONObject jsonObj) throws JSONException {
		ResponseObject object = parseStatus(jsonObj);
		if (object != null)
			return object;

		Group<ResponseObject> group = new Group<ResponseObject>();
		// object and group point to the same Group, so items added in the loop show up in the
		// returned value; a missing data key returns that Group empty.
		object = group;
		if (!jsonObj.isNull("data")) {
			JSONArray jarray = jsonObj.getJSONArray("data");

			int len = jarray.length();
			for (int i = 0; i < len; ++i) {
				// An entry that is not a JSON object makes getJSONObject throw, so one bad entry
				// fails the whole list rather than being skipped.
				JSONObject jItem = jarray.getJSONObject(i);
				ShopListInfo shopInfo = new ShopListInfo();

				// Each field is set only when its key is present and non-null; absent keys leave
				// ShopListInfo's defaults.
				if (!jItem.isNull("shop_id")) {
					shopInfo.shop_id = jItem.getString("shop_id");
				}

				if (!jItem.isNull("user_id")) {
					shopInfo.user_id = jItem.getString("user_id");
				}

				if (!jItem.isNull("address")) {
					shopInfo.address = jItem.getString("address");
				}

				if (!jItem.isNull("info")) {
					shopInfo.info = jItem.getString("info");
				}

				if (!jItem.isNull("mobile")) {
					shopInfo.mobile = jItem.getString("mobile");
				}

				if (!jItem.isNull("name")) {
					shopInfo.name = jItem.getString("name");
				}

				if (!jItem.isNull("shopowner")) {
					// The key shopowner fills shopOwner.
					shopInfo.shopOwner = jItem.getString("shopowner");
				}

				if (!jItem.isNull("shop_type")) {
					shopInfo.shop_type = jItem.getString("shop_type");
				}

				if (!jItem.isNull("xy")) {
					shopInfo.xy = jItem.getString("xy");
				}

				if (!jItem.isNull("url")) {
					shopInfo.url = jItem.getString("url");
				}

				if (!jItem.isNull("is_agency")) {
					shopInfo.is_agency = jItem.getString("is_agency");
				}

				if (!jItem.isNull("is_open")) {
					shopInfo.is_open = jItem.getString("is_open");
				}

				if (!jItem.isNull("money_dec")) {
					shopInfo.money_dec = jItem.getString("money_dec");
				}
				
				group.add(shopInfo);
			}
		}
		return object;
	}

	@Override
	public Group<ResponseObject> parseList(JSONArray jsonArray) {
		return null;
	}

}
