/*
 * Checks the tailor-group pages. The create page is given a group from the app's group-list
 * request and shows its name, how many members are missing, and a button that opens the group's
 * shop. The share page is given an order that the test itself creates and pays through ShopApi as
 * a copied buyer. It shows the shop, a countdown and the members who have joined. After each test
 * the login is cleared.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.telvitec.jinuary.common.api.StringListener;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.GroupListParser;
import com.telvitec.jinuary.usershop.v1.type.GroupListInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tailor groups before opening and after joining. */
@RunWith(RobolectricTestRunner.class)
public class PinHuoTest {

    /**
     * The running application, whose appState queues every request made here.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        // The share test logs in, so clearing here keeps that login out of later tests.
        LoginHelper.clearLoginInfo(app);
    }

    @Test
    public void createPageShowsTheGroupAndWhoIsMissing() throws Exception {
        // The result is not used; the call comes before any request is queued.
        Backend.server();
        Object[] got = new Object[1];
        app.appState.addToQueue(app.appState.getGroupList(new ResponseParser(new GroupListParser(), app) {
            @Override
            protected void onResult(ResponseObject result, ErrorInfo error) {
                got[0] = result;
            }
        }, "1"));
        Backend.idleUntil(() -> got[0] != null);
        @SuppressWarnings("unchecked")
        GroupListInfo tailor = ((Group<Group<GroupListInfo>>) got[0]).get(1).get(0);

        PinHuoCreateActivity a = Robolectric.buildActivity(PinHuoCreateActivity.class,
                new Intent().putExtra(PinHuoCreateActivity.infoKey, tailor)).setup().get();
        assertEquals("拼货团：东北大米", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(a.getString(R.string.pinhuo_info, "3"), ((TextView) a.findViewById(R.id.tv_phinfo)).getText().toString());
        LinearLayout members = a.findViewById(R.id.ll_member);
        // Four member slots, the last reading 还差3人, meaning three still missing; the second
        // progress step is not yet enabled.
        assertEquals(4, members.getChildCount());
        assertEquals("还差3人", ((TextView) members.getChildAt(3)).getText().toString());
        assertFalse(((LinearLayout) a.findViewById(R.id.ll_progress)).getChildAt(1).isEnabled());

        a.findViewById(R.id.btn_create).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopGroup1Activity.class.getName(), open.getComponent().getClassName());
        // The create button opens the group's shop with "2" as the shop group info.
        assertEquals("2", open.getStringExtra(ShopGroup1Activity.SHOP_GROUP_INFO_KEY));
    }

    @Test
    public void sharePageCountsDownAndShowsTheMembersJoined() throws Exception {
        Backend.server();
        Backend.loginCopy("1", "grp_pinhuo", (table, row) -> { }, "users");  // buyer 1 without its orders
        ShopApi api = app.appState;
        String[] body = new String[1];
        // Both requests share this listener. An error stores "" so the wait below still ends, and
        // the parse of the reply would then fail the test.
        StringListener reply = new StringListener() {
            @Override
            public void onSuccess(String response) {
                body[0] = response;
            }

            @Override
            public void onError(ErrorInfo error) {
                body[0] = "";
            }
        };
        api.addToQueue(api.createBuyOrder(reply, "2", "北京市,北京市,东城区,东长安街1号", "张三", "13800000001",
                "1", "0", "", "103", "1", "53.00", ""));
        Backend.idleUntil(() -> body[0] != null);
        // The new order's id is read from data.orderId in the reply.
        String orderId = JsonParser.parseString(body[0]).getAsJsonObject().getAsJsonObject("data").get("orderId").getAsString();
        // Clearing the body makes the next wait hold until the payment's reply arrives, not end at
        // once on the order reply.
        body[0] = null;
        api.addToQueue(api.payOrder(reply, orderId, ""));
        Backend.idleUntil(() -> body[0] != null);

        PinHuoShareActivity a = Robolectric.buildActivity(PinHuoShareActivity.class,
                new Intent().putExtra(PinHuoShareActivity.infoKey, orderId)).setup().get();
        TextView shop = a.findViewById(R.id.tv_tuanName);
        // The shop name arrives asynchronously, so its text being non-empty means the page has
        // loaded.
        Backend.idleUntil(() -> shop.length() > 0);
        assertEquals("鲜果蔬菜店", shop.getText().toString());
        assertEquals("我参加的拼货团：东北大米拼货团", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // The countdown reads as days followed by hh:mm:ss.
        assertTrue(((TextView) a.findViewById(R.id.tv_time)).getText().toString().matches("\\d+天 \\d\\d:\\d\\d:\\d\\d"));
        LinearLayout members = a.findViewById(R.id.ll_member);
        // Two slots: the member who joined, followed by one that says 2 are still missing.
        assertEquals(2, members.getChildCount());
        assertEquals("还差2人", ((TextView) members.getChildAt(1)).getText().toString());
        assertEquals(a.getString(R.string.pinhuo_share, 2), ((TextView) a.findViewById(R.id.tv_phinfo)).getText().toString());
    }
}
