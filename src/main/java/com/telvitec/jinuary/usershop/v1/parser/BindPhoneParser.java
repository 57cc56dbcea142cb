/*
 * Parses the reply for binding a phone number into one BindPhoneInfo. A non-null parseStatus
 * result is returned instead. Otherwise the new nickname, new password and phone are copied from
 * "data" when present, and parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.BindPhoneInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneParser extends StatusParser {

    @Override
    public ResponseObject parseObject(final JSONObject json) throws JSONException {
        ResponseObject result = this.parseStatus(json);
        if (result != null) {
            return result;
        }

        // When the status check passes, a BindPhoneInfo is always returned, left empty if "data"
        // is missing.
        final BindPhoneInfo info = new BindPhoneInfo();
        result = info;

        if (!json.isNull("data")) {
            final JSONObject data = json.getJSONObject("data");

            if (!data.isNull("new_nick_name")) {
                info.newNickName = data.getString("new_nick_name");
            }
            if (!data.isNull("new_password")) {
                info.newPassword = data.getString("new_password");
            }
            // The phone number is read from the key "moblie" as it stands.
            if (!data.isNull("moblie")) {
                info.phone = data.getString("moblie");
            }
        }
        return result;
    }

    @Override
    public Group<ResponseObject> parseList(JSONArray data) {
        return null;
    }

}
