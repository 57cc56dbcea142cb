/*
 * Checks that a submitted real name reaches the account page. AccountFlows creates and logs in a
 * fresh user, and the account page's bind entry starts RealAuthActivity, which is built from the
 * recorded intent. An empty submit is refused first. After a successful one, a second login and a
 * rebuilt account page must show the real-name row and hide the bind entry.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealAuthActivityTest {

    @Test
    public void submittedRealNameShowsInAccountInfo() throws Exception {
        String phone = "13900000501";
        newUser(phone, "pass-501");
        assertTrue(login(phone, "pass-501").isFinishing());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // An unverified user's account page hides the real-name row.
        assertEquals(View.GONE, account.findViewById(R.id.ll_real).getVisibility());
        account.findViewById(R.id.ll_real_bind).performClick();
        RealAuthActivity a = Robolectric.buildActivity(RealAuthActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();

        a.findViewById(R.id.btn_add).performClick();
        // Submitting with an empty name is refused, with the error shown on et_name.
        assertEquals("不能为空", ((EditText) a.findViewById(R.id.et_name)).getError().toString());
        type(a, R.id.et_name, "王小明");
        type(a, R.id.et_idcard, "110101199001011234");
        a.findViewById(R.id.btn_add).performClick();
        // The activity finishing is the signal that the server accepted the name and ID number.
        idleUntil(a::isFinishing);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());

        // The account page is rebuilt after a fresh login, so its views are filled from the user
        // as now stored rather than from the first page's state.
        assertTrue(login(phone, "pass-501").isFinishing());
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_real).getVisibility());
        assertEquals("王小明", ((TextView) account.findViewById(R.id.tv_real_name)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.ll_real_bind).getVisibility());
    }
}
