/*
 * Parses a goods detail reply into one GoodsDetailInfo. A non-null parseStatus result is returned
 * instead. Otherwise the text and picture fields are copied from "data", and each element of its
 * "list" array becomes a GroupStoryInfo appended to info.details. parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.GoodsDetailInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupStoryInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailRequest extends StatusParser {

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

        // When the status check passes, the GoodsDetailInfo is returned even if "data" is missing.
        final GoodsDetailInfo info = new GoodsDetailInfo();
        result = info;

        if (!json.isNull("data")) {
            JSONObject data = json.getJSONObject("data");

            if (!data.isNull("info")) {
                info.info = data.getString("info");
            }

            if (!data.isNull("title")) {
                // The server's "title" key fills the name field.
                info.name = data.getString("title");
            }

            if (!data.isNull("guige")) {
                info.guige = data.getString("guige");
            }

            if (!data.isNull("b_pic")) {
                info.b_pic = data.getString("b_pic");
            }

            if (!data.isNull("s_pic")) {
                info.s_pic = data.getString("s_pic");
            }

            // Story entries are appended in array order, with "image" going to imageaddr and
            // "descp" to detail.
            if (!data.isNull("list")) {
                JSONArray list = data.getJSONArray("list");

                int count = list.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject item = list.getJSONObject(i);

                    final GroupStoryInfo story = new GroupStoryInfo();
                    if (!item.isNull("image")) {
                        story.imageaddr = item.getString("image");
                    }
                    if (!item.isNull("descp")) {
                        story.detail = item.getString("descp");
                    }

                    info.details.add(story);
                }
            }
        }

        return result;
    }
}
