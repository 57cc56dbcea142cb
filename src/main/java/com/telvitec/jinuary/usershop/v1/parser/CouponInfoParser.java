/*
 * Parses a coupon list reply into a Group of CouponListInfo, one per element of the "data" array,
 * in array order. A non-null parseStatus result is returned instead. parseCoupon fills each entry,
 * reading indate as an int, balance and total_money as doubles, and every other field as a string.
 * parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.CouponListInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponInfoParser extends StatusParser {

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
		// When "data" is missing or JSON null, the result is an empty Group.
		if(!json.isNull("data")){
			JSONArray data = json.getJSONArray("data");

			int count = data.length();
			for (int i = 0; i < count; ++i) {
				JSONObject item = data.getJSONObject(i);

				final CouponListInfo comment = parseCoupon(item);

				((Group<ResponseObject>) result).add(comment);
			}
		}
		return result;
	}

	/**
	 * Copies only keys that are present and not JSON null; other fields keep the CouponListInfo
	 * defaults.
	 */
	public CouponListInfo parseCoupon(final JSONObject data) throws JSONException {
		final CouponListInfo comment = new CouponListInfo();

		if (!data.isNull("shop_id")) {
			comment.shop_id = data.getString("shop_id");
		}
		if (!data.isNull("status")) {
			comment.status = data.getString("status");
		}
		if (!data.isNull("consumption")) {
			comment.consumption = data.getString("consumption");
		}
		if (!data.isNull("limit_money")) {
			comment.limit_money = data.getString("limit_money");
		}
		if (!data.isNull("used_time")) {
			comment.used_time = data.getString("used_time");
		}
		if (!data.isNull("shop_name")) {
			comment.shop_name = data.getString("shop_name");	
		}
		if (!data.isNull("info")) {
			comment.info = data.getString("info");
		}
		if (!data.isNull("id")) {
			comment.id = data.getString("id");
		}
		if (!data.isNull("indate")) {
			// getInt and getDouble throw JSONException when a value cannot be read as a number,
			// which stops parsing for the whole list.
			comment.indate = data.getInt("indate");
		}
		if (!data.isNull("balance")) {
			comment.balance = data.getDouble("balance");
		}
		if (!data.isNull("name")) {
			comment.name = data.getString("name");
		}
		if (!data.isNull("add_time")) {
			comment.add_time = data.getString("add_time");
		}
		if (!data.isNull("enable_time")) {
			comment.enable_time = data.getString("enable_time");
		}
		if (!data.isNull("total_money")) {
			comment.total_money = data.getDouble("total_money");
		}
		return comment;
	}
}
