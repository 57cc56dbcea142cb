package com.telvitec.jinuary.usershop.util;

import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareGroupHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void logIn() {
        server();
        AppConstants.nickname = "WX_13800000001";
        AppConstants.yummy = "123456";
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog shareDialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_wx) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void shopShareGoesToWeChatAndItsAnswerIsReported() throws Exception {
        IWXAPI real = BaseApplication.wxApi;
        List<BaseReq> sent = new ArrayList<>();
        BaseApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    return m.invoke(real, args);
                });
        ShareGroupHelper helper = new ShareGroupHelper(host);
        try {
            helper.share("shop", "1");
            shareDialog().findViewById(R.id.share_wx).performClick();
        } finally {
            BaseApplication.wxApi = real;
        }
        assertEquals(120, helper.thumbnail.getWidth());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("鲜果蔬菜店", req.message.title);
        assertEquals("每日新鲜直供", req.message.description);
        assertEquals("http://shop.example/html/2.0/share-group.html?shop_id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        // WeChat's part: it answers the app's WXEntryActivity through the SDK's message channel.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        resp.transaction = req.transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heldShareIsShownAtOnceAndCopiesItsLink() throws Exception {
        ShareGroupHelper helper = new ShareGroupHelper(host);
        helper.share("order", "1002");
        Dialog first = shareDialog();
        first.findViewById(R.id.share_clip).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://shop.example/html/2.0/share-group.html?order_id=1002", clip.getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isShowing());

        helper.share("tg", "1");
        assertTrue(first.isShowing());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertEquals(d == first, d.isShowing());
        assertEquals("http://shop.example/html/2.0/share-group.html?order_id=1002", helper.shareInfo.url);
    }

    @Test
    public void unknownShopShowsServerMessageAndNoDialog() throws Exception {
        new ShareGroupHelper(host).share("shop", "999");
        awaitToast("店铺不存在");
        Dialog d = ShadowDialog.getLatestDialog();
        assertNull(d.findViewById(R.id.share_wx));
        assertFalse(d.isShowing());
    }
}
