/*
 * Requests WeChat Pay prepay parameters for an order from the shop server and hands them to the
 * WeChat SDK. pay() shows the optional progress dialog, cancels any pending request, then queues a
 * getPayType call whose reply goes to PayCallback. PayCallback dismisses the dialog, runs the base
 * result handling, and only when the reply is a WxPayReq copies its fields into a PayReq and sends
 * it through BaseApplication.wxApi. The task field holds the latest request so that cancel() can
 * abort it.
 */
package com.telvitec.jinuary.usershop.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.v1.parser.WxPayParser;
import com.telvitec.jinuary.usershop.v1.type.WxPayReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WxPayCaller {
    private ShopApi requestManager;
    private PayCallback callback;
    private Dialog dialog;
    /**
     * Latest request queued by pay(); it stays null until the first call.
     */
    private RequestHandle<?> task;

    public WxPayCaller(Dialog dialog, Context context) {
        this.dialog = dialog;
        // The application context must be a BaseApplication, or this cast throws
        // ClassCastException.
        this.requestManager = ((BaseApplication) context.getApplicationContext()).appState;

        this.callback = new PayCallback(new WxPayParser(), context);
    }

    public void pay(String orderNo, String shopid) {
        if (this.dialog != null) {
            this.dialog.show();
        }

        // Cancels any earlier request still held in task before a new one replaces it.
        this.cancel();
        this.task = this.requestManager.getPayType(this.callback, orderNo, shopid);
        this.requestManager.addToQueue(task);
    }

    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Copies each WxPayReq field into the SDK request one to one; packageValue was read from the
     * "package" key by WxPayParser.
     */
    private void startWxPay(WxPayReq wxReq) {
        final PayReq req = new PayReq();

        req.appId = wxReq.appid;
        req.partnerId = wxReq.partnerid;
        req.prepayId = wxReq.prepayid;
        req.packageValue = wxReq.packageValue;
        req.nonceStr = wxReq.noncestr;
        req.timeStamp = wxReq.timestamp;
        req.sign = wxReq.sign;

        BaseApplication.wxApi.sendReq(req);
    }

    // Hands the prepay parameters returned by the server on to WeChat.
    private class PayCallback extends ResponseParser {
        public PayCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            if (dialog != null) {
                dialog.dismiss();
            }
            super.onResult(response, error);
            // A null reply, or a status object returned by the parser's status check, ends here
            // after the base handling, so WeChat is opened only for a parsed WxPayReq.
            if (response == null || !(response instanceof WxPayReq)) {
                return;
            }

            final WxPayReq wxReq = (WxPayReq) response;
            // A short toast is shown before the SDK request is sent.
            Toast.makeText(this.context, "正在调起微信，请稍候...", Toast.LENGTH_SHORT).show();
            startWxPay(wxReq);
        }
    }
}
