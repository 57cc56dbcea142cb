/*
 * Parses a status-wrapped user profile response into a UserInfo and fills an empty bankNumber or
 * wxNo with AppConstants.defaultShopId. It then stores a clone in the shared AppConstants.userInfo
 * and returns the original. The global is set only when parseStatus returns null, so a non-null
 * status result leaves the previously stored user untouched.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import android.text.TextUtils;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends StatusParser {

	@Override
	public ResponseObject parseObject(JSONObject jsonObj) throws JSONException {
		ResponseObject object = parseStatus(jsonObj);
		if (object != null)
			return object;

		UserInfo userInfo = new UserInfo();
		if (!jsonObj.isNull("data")) {
			JSONObject data = null;
			// data may arrive as an object or as an array; for an array only its first element is
			// read, and any further elements are ignored.
			Object data_obj = jsonObj.get("data");
			if(data_obj instanceof JSONArray) {
				JSONArray jArray = jsonObj.getJSONArray("data");
				if (jArray.length() != 0)
					data = jArray.getJSONObject(0);
			} else if(data_obj instanceof JSONObject) {
				data = jsonObj.getJSONObject("data");
			}

			// An empty array, or a data value of any other type, leaves data null and is reported
			// as a JSONException.
			if (data == null)
				throw new JSONException("数据格式错误");

			if (!data.isNull("nick_name")) {
				userInfo.nick_name = data.getString("nick_name");
			}

			if (!data.isNull("upsw")) {
				// upsw and password both feed password, and nick_name and nickName both feed
				// nick_name; the later key wins, so with nick_name "a" and nickName "b" the field
				// ends as "b".
				userInfo.password = data.getString("upsw");
			}

			if (!data.isNull("account_id")) {
				userInfo.account_id = data.getString("account_id");
			}

			if (!data.isNull("logoUrl")) {
				userInfo.img = data.getString("logoUrl");
			}

			if (!data.isNull("user_id")) {
				userInfo.user_id = data.getString("user_id");
			}

			if (!data.isNull("bound")) {
				userInfo.bound = data.getString("bound");
			}

			if (!data.isNull("mobileNo")) {
				userInfo.mobile_no = data.getString("mobileNo");
			}

			if (!data.isNull("bank_cn")) {
				userInfo.bank = data.getString("bank_cn");
			}
			
			if(!data.isNull("bankName")) {
				userInfo.bankName = data.getString("bankName");
			}

			if (!data.isNull("bankNumber")) {
				userInfo.bankNumber = data.getString("bankNumber");
			}

			if (!data.isNull("city")) {
				userInfo.bankCity = data.getString("city");
			}

			if (!data.isNull("credentNo")) {
				userInfo.credentNo = data.getString("credentNo");
			}

			if (!data.isNull("nickName")) {
				userInfo.nick_name = data.getString("nickName");
			}

			if (!data.isNull("password")) {
				userInfo.password = data.getString("password");
			}

			if (!data.isNull("province")) {
				userInfo.bankProvince = data.getString("province");
			}

			if (!data.isNull("realName")) {
				userInfo.realName = data.getString("realName");
			}

			if (!data.isNull("branch")) {
				userInfo.branch = data.getString("branch");
			}

			if (!data.isNull("wxNo")) {
				userInfo.wxNo = data.getString("wxNo");
			}

			if (!data.isNull("user_level")) {
				userInfo.userLevel = data.getString("user_level");
			}

			if (!data.isNull("shopId")) {
				userInfo.shop_id = data.getString("shopId");
			}

			if (!data.isNull("coupon_num")) {
				userInfo.couponNum = data.getInt("coupon_num");
			}
			
			// optInt gives 0 when the key is absent or unreadable, so these two fields are always
			// set whenever data exists, unlike the fields above.
			userInfo.shop_level = data.optInt("shop_level");
			userInfo.confirm_brand_id  = data.optInt("confirm_brand_id");
		}
			
		// An empty bank number takes defaultShopId, which the screens read as no bound card.
		if ( TextUtils.isEmpty(userInfo.bankNumber) ) {
			userInfo.bankNumber = AppConstants.defaultShopId;
		}
			
		// default weixin No
		if ( TextUtils.isEmpty(userInfo.wxNo) ) {
			userInfo.wxNo = AppConstants.defaultShopId;
		}
		
		// The clone keeps the shared AppConstants copy separate from the returned object; if
		// cloning is not supported, the same instance is shared by both.
		try {
			AppConstants.userInfo = (UserInfo) userInfo.clone();
		} catch (CloneNotSupportedException e) {
			AppConstants.userInfo = userInfo;
			e.printStackTrace();
		}
		return userInfo;
	}

	@Override
	public Group<ResponseObject> parseList(JSONArray jsonArray) {
		return null;
	}

}
