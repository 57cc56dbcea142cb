/*
 * Checks two pickers that return their choice through setResult. The batch-info picker is given a
 * real store entry, fetched through the app's own shop-list request with the server set to answer
 * in the store shape. It shows that entry and returns its area and batch ids. The more-categories
 * picker is given a category with six sub-categories, lists only those past the first four, and
 * returns the parent with the chosen sub-category.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.v1.parser.ReserveFromParser;
import com.telvitec.jinuary.usershop.v1.type.ReserveCategoryFrom;
import com.telvitec.jinuary.usershop.v1.type.ReserveDQInfo;
import com.telvitec.jinuary.usershop.v1.type.ReserveFrom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The batch-info and more-categories pickers hand their choice back. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Puts the shop list back in its usual shape after every test, so other tests are not affected
     * by the switch made below.
     */
    @After
    public void shopsShape() {
        Backend.server().shopListAsStores(false);
    }

    @Test
    public void batchInfoReturnsAreaAndBatchOfAStore() throws Exception {
        Backend.server().shopListAsStores(true);
        // A one-element array lets the anonymous callback hand its result out of the request.
        ReserveFrom[] stores = new ReserveFrom[1];
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.appState.addToQueue(app.appState.getShopList(new ResponseParser(new ReserveFromParser(), app) {
            @Override
            protected void onResult(ResponseObject result, ErrorInfo error) {
                stores[0] = (ReserveFrom) result;
            }
        }, 1));
        // Runs the app until the shop list has been parsed.
        Backend.idleUntil(() -> stores[0] != null);
        // Takes the store's second area-and-batch entry.
        ReserveDQInfo store = stores[0].dqpc.get(1);

        Activity a = Robolectric.buildActivity(GroupBuyInfoActivity.class,
                new Intent().putExtra("info", store)).setup().get();
        // The title is the entry's address followed by 水果团.
        assertEquals(store.addr + "水果团", ((TextView) a.findViewById(R.id.tv_dqname)).getText().toString());
        assertEquals(store.pc_end_date, ((TextView) a.findViewById(R.id.tv_endtime)).getText().toString());
        a.findViewById(R.id.btn_group).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(store.diqu_id, result.getStringExtra("dq_id"));
        assertEquals(store.pc_id, result.getStringExtra("pc_id"));
    }

    @Test
    public void moreCategoriesOffersThoseAfterTheFirstFour() {
        ReserveCategoryFrom.ReserveCategoryInfo category = new ReserveCategoryFrom.ReserveCategoryInfo();
        category.parent = "水果";
        category.son.addAll(Arrays.asList("苹果", "梨", "桃", "橙", "葡萄", "西瓜"));

        Activity a = Robolectric.buildActivity(ReserveMoreTypeActivity.class,
                new Intent().putExtra("son", category)).setup().get();
        GridView grid = a.findViewById(R.id.gv);
        // Of the six sub-categories, the first four are left out, so the grid holds 葡萄 and 西瓜.
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking position 1, with id 1, chooses 西瓜.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result array holds the parent first and then the chosen sub-category.
        assertArrayEquals(new String[]{"水果", "西瓜"}, shadowOf(a).getResultIntent().getStringArrayExtra("son"));
    }
}
