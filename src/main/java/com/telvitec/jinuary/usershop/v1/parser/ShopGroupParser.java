/*
 * Parses a status-wrapped response describing one group-buy offer into a ShopGroupInfo.
 * parseObject reads the data object in sections: info through parseShopGroupInfo, goods through
 * parseGoodsInfo, story entries inline, key as a string list, and comment entries through
 * CommentParser.parseComment. Each section is optional, and a missing key leaves the matching part
 * of ShopGroupInfo untouched. The two public helpers can also be called on their own with a single
 * JSON object.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.GroupGoodsInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupStoryInfo;
import com.telvitec.jinuary.usershop.v1.type.ShopGroupInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopGroupParser extends StatusParser {

	@Override
	public ResponseObject parseObject(JSONObject jsonObj) throws JSONException {
		ResponseObject object = parseStatus(jsonObj);
		if (object != null)
			return object;

		// Created before data is checked, so a response without data returns an empty
		// ShopGroupInfo.
		ShopGroupInfo mShopGroupInfo = new ShopGroupInfo();
		if (!jsonObj.isNull("data")) {
			JSONObject jObj = jsonObj.getJSONObject("data");
			if (!jObj.isNull("info")) {
				JSONObject infoObj = jObj.getJSONObject("info");
				// Fills mShopGroupInfo in place; the returned reference is the same object and is
				// ignored.
				parseShopGroupInfo(infoObj, mShopGroupInfo);
			}
			
			if(!jObj.isNull("goods")) {
				JSONArray goodArray = jObj.getJSONArray("goods");
				int len = goodArray.length();
				for(int i = 0; i < len; i++) {
					JSONObject jObject = goodArray.getJSONObject(i);
					// goodsInfos is appended to without a null check, so ShopGroupInfo must create
					// it; the same holds for storyInfos below.
					mShopGroupInfo.goodsInfos.add(parseGoodsInfo(jObject));
				}
			}
			
			if(!jObj.isNull("story")) {
				JSONArray JsonStorys = jObj.getJSONArray("story");
				int len = JsonStorys.length();
				for(int i = 0; i < len; i++) {
					JSONObject Jimage = JsonStorys.getJSONObject(i);
					GroupStoryInfo info = new GroupStoryInfo();
					if(!Jimage.isNull("imageaddr")) {
						info.imageaddr = Jimage.getString("imageaddr");
					}
					if(!Jimage.isNull("detail")) {
						info.detail = Jimage.getString("detail");
					}
					mShopGroupInfo.storyInfos.add(info);
				}
			}
			
			if(!jObj.isNull("key")) {
				// key is read as a plain Object because it may not be an array; only a JSONArray
				// replaces searchKey with a new list, and any other type leaves searchKey
				// unchanged.
				Object keyObject = jObj.get("key");
				if(keyObject instanceof JSONArray) {
					JSONArray jKeyArray = (JSONArray)keyObject;
					mShopGroupInfo.searchKey = new ArrayList<>();
					for(int i = 0; i < jKeyArray.length(); i++) {
						// Each element is read with getString, so a key array ["tea","rice"] gives
						// searchKey [tea, rice] in the same order.
						mShopGroupInfo.searchKey.add(jKeyArray.getString(i));
					}
				}
			}
			
			if(!jObj.isNull("comment")) {
				// Same type check as key: comments is rebuilt only from an array, and a fresh
				// CommentParser handles each entry.
				Object jcomment = jObj.get("comment");
				if(jcomment instanceof JSONArray) {
					JSONArray jArray = (JSONArray)jcomment;
					mShopGroupInfo.comments = new ArrayList<>();
					for(int i = 0; i < jArray.length(); i++) {
						JSONObject jItem = jArray.getJSONObject(i);
						CommentParser parser = new CommentParser();
						mShopGroupInfo.comments.add(parser.parseComment(jItem));
					}
				}
			}
			
		} 
		return mShopGroupInfo;
	}

	@Override
	public Group<ResponseObject> parseList(JSONArray jsonArray) {
		// Returns null for any input; this response is read only through parseObject.
		return null;
	}

	/**
	 * Copies the fields of an info object onto shopGroupInfo, or onto a new ShopGroupInfo when it
	 * is null, and returns the object written to. Fields whose keys are absent or null keep their
	 * previous values, so calling it on a filled object merges rather than resets.
	 */
	public ShopGroupInfo parseShopGroupInfo(JSONObject infoObject,
			ShopGroupInfo shopGroupInfo) throws JSONException {
		ShopGroupInfo info = shopGroupInfo;
		if (null == info)
			info = new ShopGroupInfo();

		if (!infoObject.isNull("origin")) {
			info.origin = infoObject.getString("origin");
		}
		if (!infoObject.isNull("isWeek")) {
			// getBoolean throws JSONException when the value is neither a boolean nor text that
			// reads as one.
			info.isWeek = infoObject.getBoolean("isWeek");
		}
		if (!infoObject.isNull("tg_id")) {
			info.tg_id = (String) infoObject.get("tg_id");
		}
		if (!infoObject.isNull("end_time")) {
			info.end_time = (String) infoObject.get("end_time");
		}
		// The single pic key feeds both s_pic and b_pic, so whenever pic is present the two fields
		// end up holding the same value.
		if (!infoObject.isNull("pic")) {
			info.s_pic = (String) infoObject.get("pic");
		}
		if (!infoObject.isNull("pic")) {
			info.b_pic = (String) infoObject.get("pic");
		}
		if (!infoObject.isNull("title")) {
			info.title = (String) infoObject.get("title");
		}
		if (!infoObject.isNull("info")) {
			info.info = (String) infoObject.get("info");
		}
		if (!infoObject.isNull("status")) {
			info.status = (String) infoObject.get("status");
		}
		if (!infoObject.isNull("num")) {
			info.num = (String) infoObject.get("num");
		}
		if (!infoObject.isNull("shop_id")) {
			info.shop_id = (String) infoObject.get("shop_id");
		}
		if (!infoObject.isNull("ziqu")) {
			info.ziqu = (String) infoObject.get("ziqu");
		}

		if (!infoObject.isNull("kuaidi")) {
			info.kuaidi = (String) infoObject.get("kuaidi");
		}

		if (!infoObject.isNull("quhuodian")) {
			info.quhuodian = (String) infoObject.get("quhuodian");
		}

		if (!infoObject.isNull("quhuodianstr")) {
			info.quhuodianstr = (String) infoObject.get("quhuodianstr");
		}

		if (!infoObject.isNull("is_tailor_group")) {
			info.isTailorGroup = (String) infoObject.get("is_tailor_group");
		}

		if (!infoObject.isNull("tailor_group_num")) {
			info.tailorGroupNum = (String) infoObject.get("tailor_group_num");
		}

		if (!infoObject.isNull("rate")) {
			// rate is read as an int; a value that can't be read as a number throws JSONException
			// and ends the parse.
			info.rate = infoObject.getInt("rate");
		}

		if (!infoObject.isNull("yunfei")) {
			info.yunfei = infoObject.getDouble("yunfei");
		}
		if (!infoObject.isNull("limit_money")) {
			info.limitMoney = infoObject.getDouble("limit_money");
		}

		if (!infoObject.isNull("user_name")) {
			info.user_name = (String) infoObject.get("user_name");
		}

		if (!infoObject.isNull("shop_name")) {
			info.shop_name = (String) infoObject.get("shop_name");
		}

		if (!infoObject.isNull("shop_address")) {
			info.shop_address = (String) infoObject.get("shop_address");
		}

		if (!infoObject.isNull("shop_img")) {
			info.shop_img = (String) infoObject.get("shop_img");
		}

		if (!infoObject.isNull("shop_mobile")) {
			info.shop_mobile = infoObject.getString("shop_mobile");
		}

		if (!infoObject.isNull("comment_num")) {
			info.comment_num = infoObject.getString("comment_num");
		}
		return info;
	}

	/**
	 * Builds a new GroupGoodsInfo from one goods entry, and absent keys keep the type's defaults.
	 * The numeric fields price, yuanjia and totale_num throw JSONException when a value can't be
	 * read as a number.
	 */
	public GroupGoodsInfo parseGoodsInfo(JSONObject jGoodsInfo)
			throws JSONException {
		GroupGoodsInfo info = new GroupGoodsInfo();
		if (!jGoodsInfo.isNull("price")) {
			info.price = jGoodsInfo.getDouble("price");
		}

		if (!jGoodsInfo.isNull("guige")) {
			info.guige = jGoodsInfo.getString("guige");
		}
		if (!jGoodsInfo.isNull("statue")) {
			// The key statue fills spstatus.
			info.spstatus = jGoodsInfo.getString("statue");
		}

		if (!jGoodsInfo.isNull("tgsp_id")) {
			info.tgspId = jGoodsInfo.getString("tgsp_id");
		}

		if (!jGoodsInfo.isNull("ydsp_id")) {
			info.ydspId = jGoodsInfo.getString("ydsp_id");
		}

		if (!jGoodsInfo.isNull("b_pic")) {
			info.b_pic = jGoodsInfo.getString("b_pic");
		}

		if (!jGoodsInfo.isNull("s_pic")) {
			info.s_pic = jGoodsInfo.getString("s_pic");
		}

		if (!jGoodsInfo.isNull("title")) {
			info.title = jGoodsInfo.getString("title");
		}

		if (!jGoodsInfo.isNull("info")) {
			info.info = jGoodsInfo.getString("info");
		}

		if (!jGoodsInfo.isNull("pic")) {
			info.pic = jGoodsInfo.getString("pic");
		}

		if (!jGoodsInfo.isNull("infourl")) {
			info.infourl = jGoodsInfo.getString("infourl");
		}
		if (!jGoodsInfo.isNull("search_key")) {
			info.searchKey = jGoodsInfo.getString("search_key");
		}

		if (!jGoodsInfo.isNull("yuanjia")) {
			info.yuanjia = jGoodsInfo.getDouble("yuanjia");
		}

		if (!jGoodsInfo.isNull("totale_num")) {
			info.totale_num = jGoodsInfo.getLong("totale_num");
		}

		if (!jGoodsInfo.isNull("is_detail")) {
			info.isDetail = jGoodsInfo.getBoolean("is_detail");
		}
		return info;
	}
}
