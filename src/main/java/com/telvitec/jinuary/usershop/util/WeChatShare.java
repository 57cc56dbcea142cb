/*
 * Builds a WeChat webpage message with title, description and thumbnail, and sends it through the
 * application's shared wxApi.
 */
package com.telvitec.jinuary.usershop.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatShare {
	public static void shareWebpage(Activity activity, int flag,
			String url, String pic,
			String title, String content, Bitmap thumb) {
		IWXAPI api = BaseApplication.wxApi;
    	
    	WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;

        // With no thumbnail, the app logo resource is decoded and used instead.
        msg.setThumbImage(thumb != null ? thumb : 
			BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_logo_share));
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with a webpage prefix followed by the current time in milliseconds.
        req.transaction = String.valueOf("webpage" + System.currentTimeMillis());
        req.message = msg;
        // Flag 0 targets a chat session; any other value targets the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
	}
}
