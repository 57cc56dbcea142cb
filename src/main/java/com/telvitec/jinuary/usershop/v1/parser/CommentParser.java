/*
 * Parses a comment list reply into a Group of CommentInfo, one per element of the "data" array,
 * through parseComment. A non-null parseStatus result is returned in place of the list, and
 * parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.CommentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends StatusParser {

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

				final CommentInfo comment = parseComment(item);

				((Group<ResponseObject>) result).add(comment);
			}
		}
		return result;
	}

	/**
	 * Fields are copied only for keys that are present and not JSON null; the image address comes
	 * from the key "url".
	 */
	public CommentInfo parseComment(final JSONObject data) throws JSONException {
		final CommentInfo comment = new CommentInfo();

		if (!data.isNull("user_name")) {
			comment.user_name = data.getString("user_name");
		}
		if (!data.isNull("content")) {
			comment.content = data.getString("content");
		}
		if (!data.isNull("star_level")) {
			comment.star_level = data.getString("star_level");
		}
		if (!data.isNull("url")) {
			comment.img = data.getString("url");
		}
		if (!data.isNull("add_time")) {
			comment.add_time = data.getString("add_time");
		}
		return comment;
	}
}
