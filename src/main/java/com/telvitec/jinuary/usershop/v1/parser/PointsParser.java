/*
 * Builds a PointsInfo from the "data" object: two string totals plus two arrays, "list" and
 * "goods". Elements of both arrays share one shape, and parsePointsItem turns each into a
 * PointsList entry. A non-null parseStatus result is returned unchanged, and a missing or null
 * "data" yields an empty PointsInfo.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.PointsInfo;
import com.telvitec.jinuary.usershop.v1.type.PointsInfo.PointsList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分列表返回数据转换类
 * 
 */
public class PointsParser extends StatusParser {

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);

		if (response == null) {
			PointsInfo info = new PointsInfo();

			response = info;

			if (!obj.isNull("data")) {
				JSONObject data = obj.getJSONObject("data");

				if (!data.isNull("integral")) {
					info.integral = data.getString("integral");
				}

				if (!data.isNull("buy_integral")) {
					info.buy_integral = data.getString("buy_integral");
				}

				if (!data.isNull("list")) {
					JSONArray outList = data.getJSONArray("list");

					int length = outList.length();

					// Entries are appended in array order to info.list, which must already be
					// non-null because it is never allocated here; the same holds for info.goods
					// below.
					for (int n = 0; n < length; n++) {
						JSONObject score = outList.getJSONObject(n);
                       PointsList pl = parsePointsItem(score);
						
						info.list.add(pl);
					}
				}
				
				if(!data.isNull("goods")){
					JSONArray inList = data.getJSONArray("goods");
					
					int length = inList.length();
					
					for (int n = 0; n < length; n++) {
						JSONObject inScore = inList.getJSONObject(n);
						 PointsList pl = parsePointsItem(inScore);
						info.goods.add(pl);
					}
				}
			}
		}

		return response;
	}
	
	/**
	 * Each field keeps its default when its key is missing or null. integral is read as an int
	 * while money stays a string, so a non-numeric integral throws JSONException.
	 */
	public PointsList parsePointsItem(JSONObject list) throws JSONException{
		PointsList pl = new PointsList();
		
		if(!list.isNull("integral")){
			pl.integral = list.getInt("integral");
		}
		
		if(!list.isNull("name")){
			pl.name = list.getString("name");
		}
		
		if(!list.isNull("money")){
			pl.money = list.getString("money");
		}
		
		if(!list.isNull("id")){
			pl.id = list.getString("id");
		}
		
		if(!list.isNull("pic")){
			pl.pic = list.getString("pic");
		}
		
		return pl;
	}
}
