/*
 * Parses a response whose "data" object may carry a "banner" array and a "head" array into one
 * HotGroupHeadInfo. Banners are built inline from "addr", "descp" and "url", and each head element
 * goes through ArticleParser.parseArticle. A non-null parseStatus result is returned unchanged.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import com.telvitec.jinuary.common.api.StatusParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.BannerInfo;
import com.telvitec.jinuary.usershop.v1.type.HotGroupHeadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotGroupHeadParser extends StatusParser{

	@Override
	public Group<ResponseObject> parseList(JSONArray array) {
		return null;
	}

	@Override
	public ResponseObject parseObject(JSONObject obj) throws JSONException {
		ResponseObject response = parseStatus(obj);
		
		if(response == null){
			HotGroupHeadInfo info = new HotGroupHeadInfo();
			
			response = info;
			
			if(!obj.isNull("data")){
				JSONObject object = obj.getJSONObject("data");
				
				if(!object.isNull("banner")){
					// Items collect in a local Group and are then appended with addAll, so
					// info.banners and, below, info.articles must already be non-null, because
					// neither is allocated here.
					Group<BannerInfo> bannerList = new Group<BannerInfo>();
					JSONArray bannerArray = object.getJSONArray("banner");
					
					for(int m = 0; m < bannerArray.length(); m++){
						JSONObject banner = bannerArray.getJSONObject(m);
						BannerInfo bi = new BannerInfo();
						
						if(!banner.isNull("addr")){
							// The image address comes from the "addr" key.
							bi.img = banner.getString("addr");
						}
						if(!banner.isNull("descp")){
							bi.descp = banner.getString("descp");
						}
						if(!banner.isNull("url")){
							bi.url = banner.getString("url");
						}
						
						bannerList.add(bi);
					}
					info.banners.addAll(bannerList);
				}
				
				if(!object.isNull("head")){
					JSONArray articleArray = object.getJSONArray("head");
					// A raw Group is used here, so the results of parseArticle are added without a
					// generic type check.
					Group articleList = new Group();
					
					for(int n = 0; n < articleArray.length(); n++){
						JSONObject articleObj = articleArray.getJSONObject(n);
						
						// A new ArticleParser is created for each element.
						ArticleParser ap = new ArticleParser();
						
						articleList.add(ap.parseArticle(articleObj));
					}
					info.articles.addAll(articleList);
				}
					
			}
		}
		
		return response;
	}
}
