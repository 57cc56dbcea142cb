/*
 * Hands the intent this activity was started with to the app's shared WeChat API, which calls back
 * onReq or onResp here. Only a response with ERR_OK posts an empty PayResultEvent on the default
 * EventBus, and every response closes the activity.
 */
package com.telvitec.jinuary.usershop.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * WeChat's pay answer comes in here; a paid answer is posted as a PayResultEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static class PayResultEvent {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new PayResultEvent());
        }
        // Runs for every response, including failures and cancels, so this screen, which sets no
        // content view, never stays open after WeChat answers.
        finish();
    }
}
