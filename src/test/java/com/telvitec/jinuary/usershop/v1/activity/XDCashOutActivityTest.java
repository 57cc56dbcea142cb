/*
 * Takes a cash-out from a 1000.00 balance to the bound bank card, through each refusal in turn.
 * Empty, malformed and zero amounts are refused at once, and an amount above the balance is
 * refused after a wait. An amount of 100 then succeeds, and both the stored balance and the
 * account log screen reflect the withdrawal.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XDCashOutActivityTest {

	@Test
	public void cashesOutToTheBoundCardAndTheLogShowsIt() {
		JsonObject user = MoneyFixture.login("2", "money_cash");
		MoneyFixture.loadUserInfo();
		// The balance passed in matches the stored user's 1000, as the 900 left after withdrawing
		// 100 shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XDCashOutActivity.class).putExtra("balance", "1000.00");
		XDCashOutActivity a = Robolectric.buildActivity(XDCashOutActivity.class, intent).setup().get();
		// With a card bound, the bank option starts selected and shows the card number.
		assertTrue(a.findViewById(R.id.tv_bank).isSelected());
		assertEquals("6222020200112233445", ((TextView) a.findViewById(R.id.tv_code)).getText().toString());
		// This user has no wx account, so choosing that option is refused with a toast.
		a.findViewById(R.id.fl_wx).performClick();
		assertEquals("您没有绑定微信账户", ShadowToast.getTextOfLatestToast());

		EditText money = a.findViewById(R.id.et_money);
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("不能为空", money.getError());
		money.setText(".");
		a.findViewById(R.id.btn_ok).performClick();
		// A lone "." is not a number and gets a field error rather than a toast.
		assertEquals("金额格式不正确", money.getError());
		money.setText("0");
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("提现金额请大于0元", ShadowToast.getTextOfLatestToast());
		money.setText("5000");
		a.findViewById(R.id.btn_ok).performClick();
		// 5000 exceeds the 1000.00 balance. This refusal arrives later, so the test waits for the
		// toast and then checks that the screen stayed open.
		Backend.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		money.setText("100");
		a.findViewById(R.id.btn_ok).performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		// 1000 - 100 leaves 900 in the stored record.
		assertEquals(900.0, user.get("balance").getAsDouble(), 0.001);

		XDDealDetailActivity log = Robolectric.buildActivity(XDDealDetailActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) log.findViewById(R.id.ptr_lv)).getRefreshableView();
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money);
		// The new entry is the only one in the log and shows the amount as a negative with two
		// decimals.
		assertEquals("-100.00", row.getText().toString());
	}
}
