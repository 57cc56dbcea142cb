/*
 * Reads a status-wrapped response whose data object carries the user's balance, coupon count,
 * integral and mobile into a UserBalanceInfo. Without a data key the result is an empty
 * UserBalanceInfo.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.UserBalanceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBalanceParser extends StatusParser {

	@Override
	public ResponseObject parseObject(JSONObject jsonObj) throws JSONException {
		ResponseObject object = parseStatus(jsonObj);
		if (object != null)
			return object;

		object = new UserBalanceInfo();
		UserBalanceInfo info = (UserBalanceInfo) object;
		if (!jsonObj.isNull("data")) {
			JSONObject data = jsonObj.getJSONObject("data");

			if (!data.isNull("balance")) {
				// balance and integral stay strings, kept as sent.
				info.balance = data.getString("balance");
			}

			if (!data.isNull("coupon_num")) {
				// coupon_num must be readable as an int, or getInt throws JSONException and the
				// parse ends.
				info.couponNum = data.getInt("coupon_num");
			}

			if (!data.isNull("integral")) {
				info.integral = data.getString("integral");
			}

			if (!data.isNull("mobile")) {
				info.mobile = data.getString("mobile");
			}
		}
		return info;
	}

	@Override
	public Group<ResponseObject> parseList(JSONArray jsonArray) {
		return null;
	}

}
