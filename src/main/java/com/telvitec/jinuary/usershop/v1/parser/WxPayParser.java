/*
 * Parses the prepay reply for WeChat Pay into one WxPayReq holding appid, prepayid, package,
 * noncestr, partnerid, timestamp and sign from "data". A non-null parseStatus result is returned
 * instead. parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.WxPayReq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxPayParser extends StatusParser {

    @Override
    public ResponseObject parseObject(final JSONObject json) throws JSONException {
        ResponseObject result = this.parseStatus(json);
        if (result != null) {
            return result;
        }

        // When the status check passes, a WxPayReq is always returned, with its fields unset if
        // "data" is missing.
        final WxPayReq req = new WxPayReq();
        result = req;

        if (!json.isNull("data")) {
            final JSONObject data = json.getJSONObject("data");

            if (!data.isNull("appid")) {
                req.appid = data.getString("appid");
            }

            if (!data.isNull("prepayid")) {
                req.prepayid = data.getString("prepayid");
            }

            if (!data.isNull("package")) {
                // The "package" value is stored in packageValue because package is a reserved word
                // in Java and cannot be a field name.
                req.packageValue = data.getString("package");
            }

            if (!data.isNull("noncestr")) {
                req.noncestr = data.getString("noncestr");
            }

            if (!data.isNull("partnerid")) {
                req.partnerid = data.getString("partnerid");
            }

            if (!data.isNull("timestamp")) {
                // The timestamp is read as a string, which getString also does when the JSON holds
                // a number.
                req.timestamp = data.getString("timestamp");
            }


            if (!data.isNull("sign")) {
                req.sign = data.getString("sign");
            }
        }

        return result;
    }

    @Override
    public Group<ResponseObject> parseList(JSONArray data) {
        return null;
    }

}
