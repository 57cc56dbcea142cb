/*
 * Tests ShareGroupHelper, whose share(type, id) loads share data for a shop, order or group and
 * then shows a dialog with share targets. Picking WeChat sends a webpage request, which
 * sentToWeChat captures; a reply fed back through weChatAnswers is reported with a toast. Picking
 * the clipboard copies the share link and closes the dialog. When share data is already held, a
 * later share call shows that dialog again at once with the held link, and an unknown shop gives
 * the server's message and no share dialog.
 */
package com.telvitec.jinuary.usershop.util;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareGroupHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void logIn() {
        // Starts the backend and logs in as the seed user through the static credentials the
        // requests read.
        server();
        AppConstants.nickname = "WX_13800000001";
        AppConstants.password = "123456";
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog shareDialog() {
        // The latest dialog may be one without share_wx, as in the unknown-shop test, so waiting
        // merely for any dialog is not enough.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_wx) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void shopShareGoesToWeChatAndItsAnswerIsReported() throws Exception {
        ShareGroupHelper helper = new ShareGroupHelper(host);
        // Every WeChat request issued while the block runs is collected in order; the first is the
        // share request.
        List<BaseReq> sent = sentToWeChat(() -> {
            helper.share("shop", "1");
            shareDialog().findViewById(R.id.share_wx).performClick();
        });
        // The thumbnail is scaled to a width of 120 before being attached as thumbData.
        assertEquals(120, helper.thumbnail.getWidth());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // WXSceneSession is a chat with a contact rather than the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("鲜果蔬菜店", req.message.title);
        assertEquals("每日新鲜直供", req.message.description);
        assertEquals("http://shop.example/html/2.0/share-group.html?shop_id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // The reply carries the request's transaction so the helper can match it to its share.
        resp.transaction = req.transaction;
        weChatAnswers(resp);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heldShareIsShownAtOnceAndCopiesItsLink() throws Exception {
        ShareGroupHelper helper = new ShareGroupHelper(host);
        helper.share("order", "1002");
        Dialog first = shareDialog();
        // Copying the link closes the dialog, as the check below confirms.
        first.findViewById(R.id.share_clip).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://shop.example/html/2.0/share-group.html?order_id=1002", clip.getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isShowing());

        // A share call while share data is held shows the first dialog again with the order link
        // and opens no new one.
        helper.share("tg", "1");
        assertTrue(first.isShowing());
        // Each dialog shown so far is hidden except the first one.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertEquals(d == first, d.isShowing());
        assertEquals("http://shop.example/html/2.0/share-group.html?order_id=1002", helper.shareInfo.url);
    }

    @Test
    public void unknownShopShowsServerMessageAndNoDialog() throws Exception {
        // Shop 999 is not in the store, so the server answers with an error message.
        new ShareGroupHelper(host).share("shop", "999");
        awaitToast("店铺不存在");
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is not a share dialog and is closed.
        assertNull(d.findViewById(R.id.share_wx));
        assertFalse(d.isShowing());
    }
}
