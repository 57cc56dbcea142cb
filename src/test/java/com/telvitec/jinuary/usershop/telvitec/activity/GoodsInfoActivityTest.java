/*
 * Checks the goods-detail screen of the card-buying flow: its attribute rows, brand detail, dial
 * and WeChat share, and the buy dialog that opens BuyOrderActivity with the chosen quantity. A
 * second test checks that the quantity stepper is bounded by stock and that buying while logged
 * out goes to login. open and buy are reused by BuyOrderActivityTest.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;
import com.telvitec.jinuary.usershop.v1.activity.LoginActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsInfoActivityTest {

    @Before
    public void start() {
        CardBuyFixture.start();
    }

    /** Opens the detail as the list rows do and waits for the goods to show. */
    static GoodsInfoActivity open(String ydspId) {
        Intent intent = new Intent().putExtra("id", ydspId);
        GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
        ViewGroup rows = a.findViewById(R.id.ll_goods);
        Backend.waitFor(() -> CardBuyFixture.valueOf(rows, "卡名称") != null);
        return a;
    }

    /** Opens the buy dialog, presses + `more` times and confirms; returns the dialog. */
    static Dialog buy(GoodsInfoActivity a, int more) {
        a.findViewById(R.id.tv_buy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < more; i++) d.findViewById(R.id.ib_add).performClick();
        d.findViewById(R.id.tv_buy).performClick();
        return d;
    }

    @Test
    public void showsTheCardAndBuysThreeOfIt() {
        CardBuyFixture.login("1", "cardbuy_info", "13800000001", 200);
        GoodsInfoActivity a = open("202");
        ViewGroup rows = a.findViewById(R.id.ll_goods);
        assertEquals("星巴克咖啡券", CardBuyFixture.valueOf(rows, "卡名称"));
        assertEquals("电子卡", CardBuyFixture.valueOf(rows, "卡类型"));
        assertEquals("80.00元", CardBuyFixture.valueOf(rows, "现价"));
        assertEquals("卡内余额可转让，转让后原卡失效", CardBuyFixture.valueOf(rows, "权益转让说明"));
        // the brand's detail: its HTML text and its picture
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.ll_brand_detail)).getChildCount());

        a.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button only prepares the dialler with the brand's number; it does not call.
        assertEquals("tel:01065551001", dial.getDataString());

        // WeChat's part: the share request the SDK is handed
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI wechat = BaseApplication.wxApi;
        // A dynamic proxy stands in for IWXAPI and records each argument passed to sendReq. The
        // real api is put back in finally, so later tests get it even if a click throws.
        BaseApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (p, m, args) -> m.getName().equals("sendReq") && sent.add((BaseReq) args[0]));
        try {
            a.findViewById(R.id.ib_more).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();
        } finally {
            BaseApplication.wxApi = wechat;
        }
        WXMediaMessage shared = ((SendMessageToWX.Req) sent.get(0)).message;
        // The shared web page link ends with the goods id 202.
        assertEquals("http://h5.cardshop.example/#/card-detail/202", ((WXWebpageObject) shared.mediaObject).webpageUrl);

        // Two presses from 1 give 3. The order intent carries the count as buyNum and the goods
        // object as Confirm_info.
        Dialog d = buy(a, 2);
        assertEquals("3", ((TextView) d.findViewById(R.id.tv_num)).getText().toString());
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(3, order.getIntExtra("buyNum", 0));
        assertEquals(202, ((GoodsInfo) order.getSerializableExtra("Confirm_info")).ydsp_id);
    }

    @Test
    public void stepperStaysWithinStockAndBuyingNeedsLogin() {
        CardBuyFixture.copyGoods("201", "9201");  // one in stock
        GoodsInfoActivity a = open("9201");
        ShadowToast.reset();
        // With one in stock, a single + press is refused with the 已超过最大数量 toast and the count
        // stays 1.
        Dialog d = buy(a, 1);
        TextView num = d.findViewById(R.id.tv_num);
        assertEquals("已超过最大数量", ShadowToast.getTextOfLatestToast());
        assertEquals("1", num.getText().toString());
        // Pressing − at 1 keeps 1, so the lower bound holds as well.
        d.findViewById(R.id.ib_sub).performClick();
        assertEquals("1", num.getText().toString());
        // start() cleared the login, so confirming opens LoginActivity and the dialog stays on
        // screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(d.isShowing());
    }
}
