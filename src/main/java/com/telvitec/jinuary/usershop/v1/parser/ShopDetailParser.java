/*
 * Parses a status-wrapped response whose data object describes one shop into a ShopDetailInfo,
 * copying each present string field. When a group array exists, its entries are wrapped in one
 * Group that is added to info.group. A fresh GroupListParser parses each group entry through
 * parseGroupItem.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.ShopDetailInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailParser extends StatusParser {

	@Override
	public ResponseObject parseObject(JSONObject jsonObj) throws JSONException {
		ResponseObject object = parseStatus(jsonObj);
		if (object != null)
			return object;
		
		// The result is created before data is checked, so a response without data still returns
		// an empty ShopDetailInfo, not null.
		object = new ShopDetailInfo();
		ShopDetailInfo info = (ShopDetailInfo)object;
		if (!jsonObj.isNull("data")) {
			JSONObject jItem = jsonObj.getJSONObject("data");
			if (!jItem.isNull("shop_id")) {
				info.shop_id = jItem.getString("shop_id");
			}

			if (!jItem.isNull("user_id")) {
				info.user_id = jItem.getString("user_id");
			}

			if (!jItem.isNull("address")) {
				info.address = jItem.getString("address");
			}

			if (!jItem.isNull("info")) {
				info.info = jItem.getString("info");
			}

			if (!jItem.isNull("mobile")) {
				info.mobile = jItem.getString("mobile");
			}

			if (!jItem.isNull("name")) {
				info.name = jItem.getString("name");
			}

			// The JSON key shopowner maps to the camel-case field shopOwner.
			if (!jItem.isNull("shopowner")) {
				info.shopOwner = jItem.getString("shopowner");
			}

			if (!jItem.isNull("shop_type")) {
				info.shop_type = jItem.getString("shop_type");
			}

			if (!jItem.isNull("xy")) {
				info.xy = jItem.getString("xy");
			}

			if (!jItem.isNull("url")) {
				info.url = jItem.getString("url");
			}

			if (!jItem.isNull("is_agency")) {
				info.is_agency = jItem.getString("is_agency");
			}

			if (!jItem.isNull("is_open")) {
				info.is_open = jItem.getString("is_open");
			}

			if (!jItem.isNull("money_dec")) {
				info.money_dec = jItem.getString("money_dec");
			}
			
			if(!jItem.isNull("group")) {
				JSONArray jArray = jItem.getJSONArray("group");
				int len = jArray.length();
				Group<ResponseObject> group = new Group<ResponseObject>();
				// The Group is tagged with a fixed type label before items are added.
				group.setType("店铺团购");
				for(int i = 0; i < len; i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					group.add(new GroupListParser().parseGroupItem(jObj));
				}
				// All group entries go into a single Group, so info.group gains exactly one
				// element per parse, even for an empty array.
				info.group.add(group);
			}
		}
		return object;
	}

	@Override
	public Group<ResponseObject> parseList(JSONArray jsonArray) {
		return null;
	}

}
