/*
 * Binds a wx account for a logged-in user. An empty wx field is refused with a field error and no
 * toast, while a filled one binds and finishes the screen. After user info is reloaded, a new
 * screen shows the account locked and keeps the real name entered.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XDBindWXActivityTest {

	@Test
	public void bindsWeChatThenShowsItLocked() {
		JsonObject user = MoneyFixture.login("1", "money_wx");
		MoneyFixture.loadUserInfo();
		XDBindWXActivity a = Robolectric.buildActivity(XDBindWXActivity.class).setup().get();
		EditText name = a.findViewById(R.id.et_name), id = a.findViewById(R.id.et_idcard), wx = a.findViewById(R.id.et_wx);
		View add = a.findViewById(R.id.btn_add);
		name.setText("王五");
		id.setText("110101199001011234");
		add.performClick();
		// The refusal is an error on the field itself, and no toast of any kind is shown.
		assertEquals("不能为空", wx.getError());
		assertNull(ShadowToast.getLatestToast());

		wx.setText("wang_wu");
		add.performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The stored user record now holds the wx id that was typed.
		assertEquals("wang_wu", user.get("wxNo").getAsString());

		MoneyFixture.loadUserInfo();
		a = Robolectric.buildActivity(XDBindWXActivity.class).setup().get();
		wx = a.findViewById(R.id.et_wx);
		assertEquals("wang_wu", wx.getText().toString());
		// A bound account shows disabled, and the add button is hidden.
		assertFalse(wx.isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.btn_add).getVisibility());
		// The name typed while binding becomes the reloaded user's real name.
		assertTrue(AppConstants.userInfo.realName.equals("王五"));
	}
}
