/*
 * Parses a share response into a ShareResultInfo. Failure statuses are passed through from the
 * inherited status check. Otherwise the url, pic, title and content strings are copied from the
 * optional "data" object. parseList returns null for any array.
 */
package com.telvitec.jinuary.usershop.share;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.type.ShareResultInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareResultParser extends StatusParser {

    @Override
    public Group<ResponseObject> parseList(JSONArray array) {
        return null;
    }

    @Override
    public ResponseObject parseObject(JSONObject object) throws JSONException {

        // A non-null result from parseStatus ends parsing here, so the caller gets that status
        // object instead of a ShareResultInfo.
        ResponseObject result = parseStatus(object);
        if(result != null){//失败
            return result;
        }
        ShareResultInfo share = new ShareResultInfo();
        // A missing or JSON-null "data" still yields an empty ShareResultInfo rather than null;
        // each field is copied only when present and non-null.
        if (!object.isNull("data")) {
            JSONObject d = object.getJSONObject("data");
            if (!d.isNull("url")) {
                share.url = d.getString("url");
            }
            if (!d.isNull("pic")) {
                share.pic = d.getString("pic");
            }
            if (!d.isNull("title")) {
                share.title = d.getString("title");
            }
            if (!d.isNull("content")) {
                share.content = d.getString("content");
            }
        }
        return share;
    }
}
