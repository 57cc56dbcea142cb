/*
 * Sends a WeChat login authorization request with the snsapi_userinfo scope and a fixed state
 * value through the shared wxApi held by BaseApplication.
 */
package com.telvitec.jinuary.usershop.util;

import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WeChatAuth {

	public static void sendWeChatAuth() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "yummy_user";
        BaseApplication.wxApi.sendReq(req);
    }
	
}
