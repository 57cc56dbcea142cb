/*
 * Contract for turning one JSON object into a response object, or a JSON array into a Group of
 * them.
 */
package com.telvitec.jinuary.common.api;

import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseParser<T extends ResponseObject> {

	public T parseObject(JSONObject object) throws JSONException;

	public Group<T> parseList(JSONArray objects);
}
