/*
 * Builds a PayStatueInfo from the "data" object of a payment result. It reads top-level totals and
 * order details, then an optional nested "tailor" object with group counts, times and an image
 * list, then an optional "goods" array turned into payGoods entries. Each field is set only when
 * its key is present and non-null. A non-null parseStatus result is returned unchanged, and a
 * missing or null "data" yields an empty PayStatueInfo.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.PayStatueInfo;
import com.telvitec.jinuary.usershop.v1.type.PayStatueInfo.payGoods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
 * 支付结果返回数据转换类
 */
public class PayStatueParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			PayStatueInfo info = new PayStatueInfo();
			
			response = info;
			
			if(!obj.isNull("data")){
				JSONObject data = obj.getJSONObject("data");
				
				if(!data.isNull("totalPrice")){
					info.totalPrice = data.getDouble("totalPrice");
				}
				
				if(!data.isNull("zfMoney")){
					info.zfMoney = data.getDouble("zfMoney");
				}
				
				if(!data.isNull("tailorgroup_status")){
					info.tailorStatue = data.getString("tailorgroup_status");
				}
				
				if(!data.isNull("orderId")){
					info.orderId = data.getString("orderId");
				}
				
				if(!data.isNull("zhifu_date")){
					// Keys and field names don't match one to one: "zhifu_date" fills zfDate and
					// "share_discount" fills shareDiscount.
					info.zfDate = data.getString("zhifu_date");
				}
				
				if(!data.isNull("share_discount")){
					info.shareDiscount = data.getString("share_discount");
				}
				
				if(!data.isNull("tailor")){
					// getJSONObject throws JSONException if "tailor" is present but is not an
					// object, which aborts the whole parse.
					JSONObject tailor = data.getJSONObject("tailor");
					
					if(!tailor.isNull("tailor_num")){
						info.tailorNum = tailor.getInt("tailor_num");
					}
					
					if(!tailor.isNull("tailor_pay_num")){
						info.tailorPayNum = tailor.getInt("tailor_pay_num");
					}
					
					if(!tailor.isNull("tailor_end_time")){
						// The "tailor_end_time" key fills tailorFailedTime.
						info.tailorFailedTime = tailor.getString("tailor_end_time");
					}
					
					if(!tailor.isNull("tailor_add_time")){
						info.tailorAddTime = tailor.getString("tailor_add_time");
					}
					
					if(!tailor.isNull("tailor_succeed_time")){
						info.tailorSucceedTime = tailor.getString("tailor_succeed_time");
					}
					
					if(!tailor.isNull("img")){
						JSONArray imgs = tailor.getJSONArray("img");
						// tailorImg is set to a new list holding the array's strings in their
						// original order; when "img" is absent, the field keeps its default.
						java.util.ArrayList<String> tailorImg = new ArrayList<String>();
						
						for(int i = 0; i < imgs.length(); i++){
							String img = imgs.getString(i);
							tailorImg.add(img);
						}
						
						info.tailorImg = tailorImg;
					}
				}
				
				if(!data.isNull("goods")){
					JSONArray goods = data.getJSONArray("goods");
					
					// goods is allocated only when the key is present. All payGoods values,
					// including money, num and price, stay strings.
					info.goods = new ArrayList<payGoods>();
					
					for(int n = 0; n < goods.length(); n++){
						JSONObject goodsObj = goods.getJSONObject(n);
						
						payGoods pg = new payGoods();
						
						if(!goodsObj.isNull("money")){
							pg.money = goodsObj.getString("money");
						}
						
						if(!goodsObj.isNull("num")){
							pg.num = goodsObj.getString("num");
						}
						
						if(!goodsObj.isNull("price")){
							pg.price = goodsObj.getString("price");
						}
						
						if(!goodsObj.isNull("title")){
							pg.title = goodsObj.getString("title");
						}
						
						if(!goodsObj.isNull("info")){
							pg.info = goodsObj.getString("info");
						}
						
						if(!goodsObj.isNull("b_pic")){
							pg.b_pic = goodsObj.getString("b_pic");
						}
						
						if(!goodsObj.isNull("s_pic")){
							pg.s_pic = goodsObj.getString("s_pic");
						}
						
						info.goods.add(pg);
					}
				}
			}
		}
		return response;
	}
}
