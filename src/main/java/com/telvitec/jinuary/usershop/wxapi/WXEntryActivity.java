/*
 * Relays WeChat SDK callbacks to the app: the shared API hands this activity's intent back to
 * onResp, where a successful response's login code is posted on the EventBus, or a share toast is
 * shown if the cast fails.
 */
package com.telvitec.jinuary.usershop.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * @简介 微信响应
 * @阐述 响应微信的sdk
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires BaseApplication.wxApi to be set up before this activity starts.
        BaseApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            try {
                String code = ((SendAuth.Resp) resp).code;
                EventBus.getDefault().post(code);
            } catch (Exception e) {
                // Not a login response, so it was a share
                ToastUtils.showToast(WXEntryActivity.this, "分享成功");
            }

        } else {
            // Subscribers get an empty string for any non-zero error code.
            EventBus.getDefault().post("");
        }
        // Reached in every branch, so the activity closes after one callback.
        finish();
    }

}
