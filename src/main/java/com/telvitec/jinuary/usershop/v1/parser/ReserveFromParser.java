/*
 * Builds a ReserveFrom from a status-wrapped response whose data object holds a dqpc array, and
 * appends each array entry to form.dqpc as a ReserveDQInfo in array order. parseStatus runs first,
 * and a non-null result short-circuits parsing. Absent data or dqpc keys leave the form with
 * whatever dqpc list ReserveFrom starts with.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.ReserveDQInfo;
import com.telvitec.jinuary.usershop.v1.type.ReserveFrom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveFromParser extends StatusParser {

	@Override
	public ResponseObject parseObject(JSONObject jsonObj) throws JSONException {
		ResponseObject object = parseStatus(jsonObj);
		if (object != null)
			return object;

		
		ReserveFrom form = new ReserveFrom();
		if(!jsonObj.isNull("data")) {
			JSONObject jObj = jsonObj.getJSONObject("data");
			
			if (!jObj.isNull("dqpc")) {
				JSONArray infos = jObj.getJSONArray("dqpc");
				int len = infos.length();
				for (int i = 0; i < len; i++) {
					// getJSONObject throws JSONException if an entry is not an object, which
					// aborts the whole parse rather than skipping that entry.
					JSONObject jItem = infos.getJSONObject(i);
					ReserveDQInfo info = new ReserveDQInfo();
					if (!jItem.isNull("ling_qu_type")) {
						info.ling_qu_type = (String) jItem.get("ling_qu_type");
					}
					if (!jItem.isNull("tg_id")) {
						info.id = (String) jItem.get("tg_id");
					}

					if (!jItem.isNull("address")) {
						info.address = (String) jItem.get("address");
					}

					if (!jItem.isNull("addr")) {
						info.addr = (String) jItem.get("addr");
					}

					if (!jItem.isNull("type")) {
						info.type = (String) jItem.get("type");
					}

					if (!jItem.isNull("url")) {
						info.url = (String) jItem.get("url");
					}

					// Coordinates are read as strings and parsed by hand; any failure falls back
					// to 0.0, so "116.4" gives 116.4 while "abc" gives 0.0.
					if (!jItem.isNull("poix")) {
						double poix = 0.0;
						try {
							poix = Double.parseDouble(jItem.getString("poix"));
						} catch (Exception e) {
							poix = 0.0;
						}
						info.poix = poix;
					}

					if (!jItem.isNull("info")) {
						info.info = (String) jItem.get("info");
					}

					// Same fallback as poix: a bad value becomes 0.0 instead of failing the parse,
					// but an absent key leaves poiy at its default.
					if (!jItem.isNull("poiy")) {
						double poiy = 0.0;
						try {
							poiy = Double.parseDouble(jItem.getString("poiy"));
						} catch (Exception e) {
							poiy = 0.0;
						}
						info.poiy = poiy;
					}

					if (!jItem.isNull("pc_end_date")) {
						info.pc_end_date = (String) jItem.get("pc_end_date");
					}

					if (!jItem.isNull("diqu_id")) {
						info.diqu_id = (String) jItem.get("diqu_id");
					}

					if (!jItem.isNull("pc_id")) {
						info.pc_id = (String) jItem.get("pc_id");
					}

					if (!jItem.isNull("pcdq_id")) {
						info.pcdq_id = (String) jItem.get("pcdq_id");
					}

					if (!jItem.isNull("pc_statue")) {
						info.pc_statue = (String) jItem.get("pc_statue");
					}

					if (!jItem.isNull("pc_name")) {
						info.pc_name = (String) jItem.get("pc_name");
					}

					// form.dqpc is used without a null check, so ReserveFrom must create that
					// list.
					form.dqpc.add(info);
				}
			}
		}
		object = form;
		return object;
	}

	@Override
	public Group<ResponseObject> parseList(JSONArray jsonArray) {
		return null;
	}

}
