/*
 * Builds a two-level Group from a response whose "data" object holds up to three arrays: "week",
 * "tailor" and "normal". Each array that is present becomes an inner Group of GroupListInfo,
 * labelled with setType. parseGroupItem turns each array element into a GroupListInfo and hands
 * each of its "goods" entries to ShopGroupParser.parseGoodsInfo. A non-null parseStatus result is
 * returned unchanged.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.GroupListInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			// Inner groups are added in the order week, tailor, normal, but absent keys are
			// skipped, so an inner group's index is not fixed and only its type label identifies
			// it. For example, with only "normal" present, that group sits at index 0.
			Group<ResponseObject> groupList = new Group<ResponseObject>();
			
			response = groupList;
			
			if(!obj.isNull("data")){
				JSONObject data = obj.getJSONObject("data");
				
				if(!data.isNull("week")){
					JSONArray groups = data.getJSONArray("week");
					
					int length = groups.length();
					
					// An empty "week" array still adds an inner group, with no items in it.
					Group<GroupListInfo> gList = new Group<GroupListInfo>();
					gList.setType("牙蜜周周团");
					for(int n = 0; n < length; n++){
						GroupListInfo gi = parseGroupItem(groups.getJSONObject(n));
						gList.add(gi);
					}
					
					groupList.add(gList);
				}
				
				//拼货团
				if(!data.isNull("tailor")){
					JSONArray tailors = data.getJSONArray("tailor");
					
					int pintuanLength = tailors.length();
					
					Group<GroupListInfo> pList = new Group<GroupListInfo>();
					pList.setType("拼货团");
					for(int m = 0; m < pintuanLength; m++){
						GroupListInfo pi = parseGroupItem(tailors.getJSONObject(m));
						pList.add(pi);
					}
					
					groupList.add(pList);
				}
				
				if(!data.isNull("normal")){
					JSONArray normal = data.getJSONArray("normal");
					
					int pintuanLength = normal.length();
					
					Group<GroupListInfo> pList = new Group<GroupListInfo>();
					pList.setType("普通团");
					for(int m = 0; m < pintuanLength; m++){
						GroupListInfo pi = parseGroupItem(normal.getJSONObject(m));
						pList.add(pi);
					}
					
					groupList.add(pList);
				}
			}
		}
		
		return response;
	}
	
	/**
	 * Every field is optional: a missing or null key leaves the field at its default. getInt
	 * throws JSONException when "goodsNum" can't be read as a number, and that aborts the whole
	 * parseObject call.
	 */
	public GroupListInfo parseGroupItem(JSONObject group) throws JSONException{
		GroupListInfo gi = new GroupListInfo();
		
		if(!group.isNull("tg_id")){
			gi.tg_id = group.getString("tg_id");
		}
		
		if(!group.isNull("end_time")){
			gi.end_time = group.getString("end_time");
		}
		
		// Both s_pic and b_pic are filled from the same "pic" key.
		if(!group.isNull("pic")){
			gi.s_pic = group.getString("pic");
		}
		
		if(!group.isNull("pic")){
			gi.b_pic = group.getString("pic");
		}
		
		if(!group.isNull("title")){
			gi.title = group.getString("title");
		}
		
		if(!group.isNull("info")){
			gi.info = group.getString("info");
		}
		
		if(!group.isNull("num")){
			gi.num = group.getString("num");
		}
		
		if(!group.isNull("shop_id")){
			gi.shop_id = group.getString("shop_id");
		}
		
		if(!group.isNull("is_tailor_group")){
			gi.isTailorGroup = group.getString("is_tailor_group");
		}
		
		if(!group.isNull("tailor_group_num")){
			gi.tailorGroupNum = group.getString("tailor_group_num");
		}
		
		if(!group.isNull("origin")){
			gi.origin = group.getString("origin");
		}
		
		if(!group.isNull("user_name")){
			gi.user_name = group.getString("user_name");
		}
		
		if(!group.isNull("shop_name")){
			gi.shop_name = group.getString("shop_name");
		}
		
		if(!group.isNull("shop_address")){
			gi.shop_address = group.getString("shop_address");
		}
		
		if(!group.isNull("shop_img")){
			gi.shop_img = group.getString("shop_img");
		}
		
		if(!group.isNull("shop_mobile")){
			gi.shop_mobile = group.getString("shop_mobile");
		}
		
		if(!group.isNull("goodsNum")){
			gi.goodsNum = group.getInt("goodsNum");
		}
		
		// The "taget" key fills tag.
		if(!group.isNull("taget")){
			gi.tag = group.getString("taget");
		}
		
		
		//商品信息
		if(!group.isNull("goods")){
			JSONArray goodsArray = group.getJSONArray("goods");
			
			// goods is allocated only when "goods" is present; otherwise it keeps its default
			// value.
			gi.goods = new ArrayList<>();
			
			// One ShopGroupParser is reused for every goods element of this item.
			ShopGroupParser sgp = new ShopGroupParser();
			
			for(int i = 0; i < goodsArray.length(); i++){
				JSONObject goodsObj = goodsArray.getJSONObject(i);
				
				gi.goods.add(sgp.parseGoodsInfo(goodsObj));
			}
		}
		
		return gi;
	}

}
