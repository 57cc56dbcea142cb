/*
 * Tests the address screens: the address list of the logged-in user, its redirect to login when
 * logged out, the picker that returns a chosen address, and the two forms that take a region from
 * province, city and area wheels. Login is only the static nickname and password in AppConstants,
 * set by logIn and cleared after every test. The picker test adds an address row to the store and
 * removes it again in a finally block, so later tests see the seed data.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.v1.parser.ReceiverAddrListParser;
import com.telvitec.jinuary.usershop.v1.type.AddressInfo;
import com.telvitec.jinuary.usershop.v1.type.ReceiverAddrInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.StandInServer;

/** The address list, the address picker and the two address forms. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    /**
     * Clears the static credentials so the next test starts logged out; the logged-out list test
     * depends on this.
     */
    @After
    public void logOut() {
        AppConstants.nickname = "";
        AppConstants.password = "";
    }

    private static void logIn() {
        // The seed user's login, whose addresses are those stored with user_id "1".
        AppConstants.nickname = "WX_13800000001";
        AppConstants.password = "123456";
    }

    /**
     * Rows live in the inner ListView, whose positions count header and footer views.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.ptr_lv)).getRefreshableView();
    }

    @Test
    public void addressListShowsTheUsersAddresses() throws Exception {
        StandInServer server = Backend.server();
        logIn();
        ReceiveAddrActivity a = Robolectric.buildActivity(ReceiveAddrActivity.class).setup().get();
        // The loading overlay goes away when the list request has been answered, so the row counts
        // are checked only after that.
        Backend.idleUntil(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        // The expected count is read from the store under its lock, so it follows whatever
        // addresses the seed data holds.
        int stored = 0;
        synchronized (server) {
            for (com.google.gson.JsonElement x : server.store().getAsJsonArray("addresses"))
                if ("1".equals(x.getAsJsonObject().get("user_id").getAsString())) stored++;
        }
        ListView lv = list(a);
        int h = lv.getHeaderViewsCount();
        // The adapter count includes header and footer views, which are subtracted to leave one
        // row per stored address.
        assertEquals(stored, lv.getAdapter().getCount() - h - lv.getFooterViewsCount());
        assertEquals("收货地址管理", text(a.getWindow().getDecorView(), R.id.tv_title));
        boolean seedShown = false;
        for (int i = 0; i < stored; i++) {
            // Adapter positions of the address rows start after the h header views.
            View row = lv.getAdapter().getView(h + i, null, lv);
            // The seed address may be on any row, so the check ORs over all rows instead of
            // assuming a position.
            seedShown |= text(row, R.id.tv_name).equals("张三") && text(row, R.id.tv_phone).equals("13800000001")
                    && text(row, R.id.tv_address).equals("北京市北京市东城区东长安街1号");
        }
        assertTrue(seedShown);
    }

    @Test
    public void addressListWhenLoggedOutOpensLoginAndAsksNothing() {
        ReceiveAddrActivity a = Robolectric.buildActivity(ReceiveAddrActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // No request is made while logged out, so the loading overlay is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.fl_loading).getVisibility());
    }

    @Test
    public void pickerReturnsThePickedAddress() throws Exception {
        StandInServer server = Backend.server();
        JsonObject added = new JsonObject();
        // A second address for user 1, so the fetched list has at least two rows and the picker
        // must return the right one.
        for (String[] kv : new String[][]{{"user_id", "1"}, {"username", "李雷"}, {"mobile", "13900000009"}, {"province", "上海市"},
                {"city", "上海市"}, {"area", "黄浦区"}, {"addr", "南京东路9号"}, {"di_qu_id", "121"}, {"tg_id", "1"}, {"ling_qu_type", "1"}})
            added.addProperty(kv[0], kv[1]);
        JsonArray addresses;
        synchronized (server) {
            addresses = server.store().getAsJsonArray("addresses");
            addresses.add(added);
        }
        // The finally block removes the added row even when an assertion fails, keeping other
        // tests' counts right.
        try {
            // The list the cart loads and hands in under "group".
            ResponseObject[] group = new ResponseObject[1];
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            // Fetches the addresses through the app's request queue with the list parser, the same
            // list the cart passes to the picker under the "group" extra.
            app.appState.addToQueue(app.appState.getUserAddress(new ResponseParser(new ReceiverAddrListParser(), app) {
                @Override
                protected void onResult(ResponseObject result, ErrorInfo error) {
                    group[0] = result;
                }
            }, "WX_13800000001"));
            Backend.idleUntil(() -> group[0] != null);
            @SuppressWarnings("unchecked")
            ArrayList<ReceiverAddrInfo> rows = (ArrayList<ReceiverAddrInfo>) group[0];
            int picked = -1;
            // picked ends at the last row with the added address's name, or stays -1 if there is
            // none.
            for (int i = 0; i < rows.size(); i++) if ("李雷".equals(rows.get(i).username)) picked = i;
            // At least the seed address and the added one are expected.
            assertTrue(rows.size() >= 2 && picked >= 0);

            Bundle bundle = new Bundle();
            bundle.putSerializable("group", group[0]);
            ReceiveAddrShopActivity a = Robolectric.buildActivity(ReceiveAddrShopActivity.class,
                    new Intent().putExtras(bundle)).setup().get();
            ListView lv = list(a);
            // Picker rows also start after the header views.
            int pos = lv.getHeaderViewsCount() + picked;
            lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            ReceiverAddrInfo info = (ReceiverAddrInfo) shadowOf(a).getResultIntent().getSerializableExtra("info");
            // The returned addr joins province, city, area and street: 上海市 + 上海市 + 黄浦区 + 南京东路9号.
            assertEquals("上海市上海市黄浦区南京东路9号", info.addr);
            assertEquals("13900000009", info.mobile);
        } finally {
            synchronized (server) {
                addresses.remove(added);
            }
        }
    }

    @Test
    public void addressFormRefusesAnEmptyNameThenHandsBackThePickedRegion() throws Exception {
        // The form is prefilled with a phone and street but no name.
        AddressInfo given = new AddressInfo();
        given.mobile = "13800000001";
        given.addr = "科技园1号";
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class,
                new Intent().putExtra("address", given)).setup().get();
        // The empty name is checked before anything else is saved, and the form stays open.
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.ll_city).performClick();
        // The region dialog is awaited because it may appear only after the region data has
        // loaded.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheel_province)).setCurrentItem(2);
        ((WheelView) d.findViewById(R.id.wheel_city)).setCurrentItem(1);
        // With the province wheel at index 2, the city wheel at index 1 and the area wheel
        // untouched, OK gives the region asserted below and closes the dialog.
        d.findViewById(R.id.tv_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals("广东省深圳市南山区", text(a.getWindow().getDecorView(), R.id.tv_city));

        ((TextView) a.findViewById(R.id.et_name)).setText("王五");
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        AddressInfo info = (AddressInfo) shadowOf(a).getResultIntent().getSerializableExtra("info");
        // The result joins the typed name, the given phone and street, and the picked region split
        // into province, city and area.
        assertEquals("王五|13800000001|科技园1号|广东省|深圳市|南山区",
                String.join("|", info.username, info.mobile, info.addr, info.province, info.city, info.area));
    }

    @Test
    public void newAddressTakesItsRegionFromTheLinkedWheels() throws Exception {
        ReceiveAddrNewActivity a = Robolectric.buildActivity(ReceiveAddrNewActivity.class).setup().get();
        View wheels = a.findViewById(R.id.ll_wheel);
        // Taps are ignored until city.json is parsed.
        Backend.idleUntil(() -> {
            // A tap made before the region data is parsed does nothing, so it is repeated on each
            // idle pass until the wheels show.
            a.findViewById(R.id.ll_place).performClick();
            return wheels.getVisibility() == View.VISIBLE;
        });
        ((WheelView) a.findViewById(R.id.wheel_province)).setCurrentItem(2);
        ((WheelView) a.findViewById(R.id.wheel_city)).setCurrentItem(1);
        // Confirming the wheels hides them and writes the joined region into tv_place.
        a.findViewById(R.id.wheel_click).performClick();
        assertEquals(View.GONE, wheels.getVisibility());
        assertEquals("广东省深圳市南山区", text(a.getWindow().getDecorView(), R.id.tv_place));

        ((TextView) a.findViewById(R.id.et_name)).setText("王五");
        ((TextView) a.findViewById(R.id.et_address)).setText("科技园1号");
        a.findViewById(R.id.btn_save).performClick();
        // With name, address and region set, the empty phone is what gets refused.
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((TextView) a.findViewById(R.id.et_phone)).setText("13800000003");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ReceiverAddrInfo info = (ReceiverAddrInfo) shadowOf(a).getResultIntent().getSerializableExtra("info");
        // This form returns the region and street joined into one addr field.
        assertEquals("王五|13800000003|广东省深圳市南山区科技园1号", String.join("|", info.username, info.mobile, info.addr));
    }
}
