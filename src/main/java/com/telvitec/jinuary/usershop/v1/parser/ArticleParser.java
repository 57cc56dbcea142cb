/*
 * Turns a server JSON reply into one article. parseObject first runs parseStatus, and any non-null
 * result from it is returned as is. Otherwise it builds a FindArticleInfo from the "data" object
 * through parseArticle. parseList always returns null.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleParser extends StatusParser {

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

		result = new FindArticleInfo();
		// If "data" is missing or JSON null, the empty FindArticleInfo created just above is
		// returned.
		if (!json.isNull("data")) {
			JSONObject data = json.getJSONObject("data");

			result = parseArticle(data);
		}
		return result;
	}

	public FindArticleInfo parseArticle(final JSONObject data)
			throws JSONException {
		// Each field is copied only when its key is present and not JSON null, so missing keys
		// keep the FindArticleInfo defaults.
		final FindArticleInfo info = new FindArticleInfo();

		if (!data.isNull("img")) {
			info.img = data.getString("img");
		}
		if (!data.isNull("title")) {
			info.title = data.getString("title");
		}
		if (!data.isNull("id")) {
			info.id = data.getString("id");
		}
		if (!data.isNull("content")) {
			info.content = data.getString("content");
		}
		if (!data.isNull("isHead")) {
			info.isHead = data.getString("isHead");
		}
		if (!data.isNull("tag")) {
			info.tag = data.getString("tag");
			// Commas in the tag become spaces, so "new,hot" is stored as "new hot".
			info.tag = info.tag.replace(',', ' ');
		}
		if (!data.isNull("url")) {
			info.url = data.getString("url");
		}
		if (!data.isNull("add_time")) {
			info.add_time = data.getString("add_time");
		}
		return info;
	}
}
