/*
 * Walks the bank-card binding screen for a logged-in user. The test fills the text fields and is
 * refused until a bank address is chosen. It then turns the province and city wheels by touch,
 * picks a bank from the dialog, and binds. The user JsonObject from MoneyFixture.login is read to
 * see what the bind stored. A second activity, opened after reloading user info, must show the
 * card locked, and the identity number entered here must also appear on the real-name screen.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.telvitec.activity.RealAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XDBindBankActivityTest {

	/** A slow finger drag of the wheel by whole rows (negative: upwards, to later items). */
	private static void drag(View wheel, int rows, int rowHeight) {
		// The finger goes down at y = 400, moves to 400 + rows * rowHeight a second later, and
		// lifts at that same point a second after that. For example, rows -2 with rowHeight 45
		// ends at y = 310, 90 pixels up.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 400 + rows * rowHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 400 + rows * rowHeight, 0));
	}

	@Test
	public void bindsACardFromTheServersBanksAndTheWheels() {
		// The returned object is read after binding to find the fields the bind wrote.
		JsonObject user = MoneyFixture.login("1", "money_bank");
		MoneyFixture.loadUserInfo();
		XDBindBankActivity a = Robolectric.buildActivity(XDBindBankActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText("王五");
		((EditText) a.findViewById(R.id.et_creat)).setText("天河支行");
		((EditText) a.findViewById(R.id.et_bankcode)).setText("6222000011112222");
		((EditText) a.findViewById(R.id.et_idcard)).setText("440301199001011234");
		TextView city = a.findViewById(R.id.tv_city), bank = a.findViewById(R.id.tv_bank);

		a.findViewById(R.id.btn_add).performClick();
		// Pressing add before a city is chosen stops at this toast, even though every text field
		// is filled.
		assertEquals("请选择银行地址", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.ll_city).performClick();
		// Opening the picker shows the wheels' starting pair before any drag, so the test waits
		// for that pair.
		Backend.waitFor(() -> city.getText().toString().equals("北京市北京市"));
		// Row height in pixels, by integer division from left to right; for example, a screen 800
		// high gives 800/5 = 160, 160*2 = 320, 320/7 = 45.
		int row = ScreenUtils.getScreenHeight(a) / 5 * 2 / 7;
		// Two rows on the province wheel and one on the city wheel move the choice from 北京市北京市 to
		// 广东省深圳市.
		drag(a.findViewById(R.id.wheel_province), -2, row);
		drag(a.findViewById(R.id.wheel_city), -1, row);
		assertEquals("广东省深圳市", city.getText().toString());

		bank.performClick();
		// The bank dialog holds its list only once the banks have arrived, so the wait checks both
		// that a dialog exists and that it contains lv.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
		Dialog banks = ShadowDialog.getLatestDialog();
		ListView lv = banks.findViewById(R.id.lv);
		// Choosing item 1 sets the bank field to that bank's name and dismisses the dialog.
		shadowOf(lv).performItemClick(1);
		assertEquals("中国建设银行", bank.getText().toString());
		assertFalse(banks.isShowing());

		a.findViewById(R.id.btn_add).performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("6222000011112222", user.get("bankNumber").getAsString());
		// Province, city, bank name and branch are stored as separate fields; joined with "/",
		// they must match what was picked and typed.
		assertEquals("广东省/深圳市/中国建设银行/天河支行", user.get("province").getAsString() + "/" + user.get("city").getAsString()
				+ "/" + user.get("bank_cn").getAsString() + "/" + user.get("branch").getAsString());

		// User info is reloaded so the new activity sees the bound card.
		MoneyFixture.loadUserInfo();
		a = Robolectric.buildActivity(XDBindBankActivity.class).setup().get();
		EditText card = a.findViewById(R.id.et_bankcode);
		assertEquals("6222000011112222", card.getText().toString());
		// A bound card shows disabled and the add button is hidden, so the form cannot be
		// submitted again.
		assertFalse(card.isEnabled());
		assertEquals("广东省深圳市", ((TextView) a.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.btn_add).getVisibility());

		RealAuthActivity auth = Robolectric.buildActivity(RealAuthActivity.class).setup().get();
		assertEquals("440301199001011234", ((EditText) auth.findViewById(R.id.et_idcard)).getText().toString());
	}
}
