/*
 * Tests commenting on an order: a buyer with a paid order opens the comment screen, whose OK
 * refuses a blank comment with an error on the input field and keeps the screen open. A real
 * comment is then posted, after which the screen finishes and a success toast shows.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static com.telvitec.jinuary.usershop.v1.activity.OrderFlows.buyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.telvitec.jinuary.usershop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Comment on an order. */
@RunWith(RobolectricTestRunner.class)
public class CommentPostTest {

    @Test
    public void aCommentIsRequiredThenPosted() {
        // buyer seeds orders for a new buyer and maps seed order ids to their copies; the copy of
        // order 1002 is the paid order commented on.
        String paid = buyer("ord_comment", "13800000001", 0).get("1002");
        CommentPostActivity a = Robolectric.buildActivity(CommentPostActivity.class,
                new Intent().putExtra("order_id", paid)).setup().get();
        EditText input = a.findViewById(R.id.et_input);
        // Whitespace-only text counts as empty, and the refusal is an error set on the field
        // rather than a toast.
        input.setText("  ");
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("不能为空", input.getError().toString());
        assertFalse(a.isFinishing());

        input.setText("鸡蛋很新鲜");
        a.findViewById(R.id.btn_ok).performClick();
        waitFor(a::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
    }
}
