package com.telvitec.jinuary.usershop.telvitec.activity;

import static com.telvitec.jinuary.usershop.Backend.*;
import static com.telvitec.jinuary.usershop.v1.activity.AccountFlows.*;
import static org.junit.Assert.*;

import android.view.View;

import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void showsBoundAccountPhoneRealNameAndCardFromServer() throws Exception {
        server();
        // login hands back the login activity, which finishes only once the login succeeds.
        assertTrue(login("13800000002", "123456").isFinishing());
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("李四", text(a, R.id.tv_bound));
        assertEquals("13800000002", text(a, R.id.tv_mobile));
        assertEquals("110101199003071234", text(a, R.id.tv_real_no));
        assertEquals("中国工商银行", text(a, R.id.tv_bank_cn));
        assertEquals("6222020200112233445", text(a, R.id.tv_bank_no));
        // Both bind rows must be gone when the account already has its real name and card.
        assertEquals(View.GONE, a.findViewById(R.id.ll_real_bind).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_bank_bind).getVisibility());
    }
}
