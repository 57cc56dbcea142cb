/*
 * Parses an address reply whose "data" may be either an array or a single object. An array gives a
 * Group of AddressInfo with six fields, each trimmed of surrounding whitespace. An object gives
 * one AddressInfo with only username, addr and mobile, untrimmed, and that object is returned
 * directly instead of a Group. A non-null parseStatus result is returned before either case, and
 * parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.AddressInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupOrderRequest extends StatusParser {
    @Override
    public Group<ResponseObject> parseList(JSONArray data) {
        return null;
    }

    @Override
    public ResponseObject parseObject(JSONObject json) throws JSONException {

        ResponseObject ro = this.parseStatus(json);

        if (ro != null)
            return ro;

        Group<ResponseObject> addressGroup = new Group<ResponseObject>();
        // If "data" is missing, JSON null, or neither an array nor an object, the empty Group is
        // returned.
        if (!json.isNull("data")) {
            Object object = json.get("data");
            if (object instanceof JSONArray) {
                JSONArray data = (JSONArray) object;
                int size = data.length();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = data.getJSONObject(i);
                    final AddressInfo addr = new AddressInfo();

                    if (!obj.isNull("username")) {
                        // Whitespace is trimmed from each value, so " Zhang " is stored as
                        // "Zhang".
                        addr.username = obj.getString("username").trim();
                    }
                    if (!obj.isNull("addr")) {
                        addr.addr = obj.getString("addr").trim();
                    }
                    if (!obj.isNull("mobile")) {
                        addr.mobile = obj.getString("mobile").trim();
                    }
                    if (!obj.isNull("province")) {
                        addr.province = obj.getString("province").trim();
                    }
                    if (!obj.isNull("city")) {
                        addr.city = obj.getString("city").trim();
                    }
                    if (!obj.isNull("area")) {
                        addr.area = obj.getString("area").trim();
                    }

                    addressGroup.add(addr);
                }
            } else if (object instanceof JSONObject) {
                JSONObject data = (JSONObject) object;
                final AddressInfo addr = new AddressInfo();

                if (!data.isNull("username")) {
                    addr.username = data.getString("username");
                }
                if (!data.isNull("addr")) {
                    addr.addr = data.getString("addr");
                }
                if (!data.isNull("mobile")) {
                    addr.mobile = data.getString("mobile");
                }

                // Callers receive an AddressInfo here, not a Group, so they must check which type
                // came back.
                return addr;
            }
        }

        return addressGroup;
    }

}
