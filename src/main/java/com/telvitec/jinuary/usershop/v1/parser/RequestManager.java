/*
 * Parses an article list reply into a Group of FindArticleInfo, one per element of the "data"
 * array, each filled by parseArticle. A non-null parseStatus result is returned in place of the
 * list, and parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager extends StatusParser {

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
        // An empty Group is returned when "data" is missing or JSON null; a non-array "data"
        // throws JSONException.
        if (!json.isNull("data")) {
            JSONArray data = json.getJSONArray("data");

            int count = data.length();
            for (int i = 0; i < count; ++i) {
                JSONObject item = data.getJSONObject(i);

                final FindArticleInfo ad = parseArticle(item);

                ((Group<ResponseObject>) result).add(ad);
            }
        }
        return result;
    }

    /**
     * Copies each key only when it is present and not JSON null, so missing keys keep the
     * FindArticleInfo defaults.
     */
    public FindArticleInfo parseArticle(final JSONObject data) throws JSONException {
        final FindArticleInfo ad = new FindArticleInfo();

        if (!data.isNull("img")) {
            ad.img = data.getString("img");
        }
        if (!data.isNull("title")) {
            ad.title = data.getString("title");
        }
        if (!data.isNull("id")) {
            ad.id = data.getString("id");
        }
        if (!data.isNull("content")) {
            ad.content = data.getString("content");
        }
        if (!data.isNull("isHead")) {
            ad.isHead = data.getString("isHead");
        }
        if (!data.isNull("tag")) {
            ad.tag = data.getString("tag");
            // Commas in the tag become spaces: "a,b,c" becomes "a b c".
            ad.tag = ad.tag.replace(',', ' ');
        }
        if (!data.isNull("url")) {
            ad.url = data.getString("url");
        }
        if (!data.isNull("add_time")) {
            ad.add_time = data.getString("add_time");
        }
        return ad;
    }
}
