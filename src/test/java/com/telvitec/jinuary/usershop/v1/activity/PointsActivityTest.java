/*
 * Logs in a copy of seed buyer 1 and checks the points page: the points balance, the points from
 * purchases, the exchange entry and the two goods on offer. It then follows the share button to
 * the QR picture page, waits for the server's picture, and saves it to external storage under a
 * name that ends with the page title.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitec.jinuary.common.ui.StorageUtils;
import com.telvitec.jinuary.usershop.Backend;
import com.telvitec.jinuary.usershop.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsActivityTest {

	@Test
	public void showsPointsAndGoodsAndOpensAndSavesTheQrCode() {
		MoneyFixture.login("1", "money_points");
		PointsActivity a = Robolectric.buildActivity(PointsActivity.class).setup().get();
		TextView integral = a.findViewById(R.id.tv_integral);
		// The points arrive asynchronously; 500 means the copied user's data has loaded.
		Backend.waitFor(() -> integral.getText().toString().equals("500"));
		assertEquals("120", ((TextView) a.findViewById(R.id.tv_buy_integral)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_exchange).getVisibility());
		GridView grid = a.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name);
		assertEquals("保温杯", name.getText().toString());

		a.findViewById(R.id.tv_share).performClick();
		// The share button may start the picture page only after a request, so the test waits for
		// a started activity before taking it.
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent qr = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureForUrlActivity.class.getName(), qr.getComponent().getClassName());
		// The picture's address is built from the user's nick, money_points.
		assertEquals("http://api.shop.example/img/qr_money_points.png", qr.getStringExtra("url"));

		PictureForUrlActivity picture = Robolectric.buildActivity(PictureForUrlActivity.class, qr).setup().get();
		assertEquals("我的推广二维码", ((TextView) picture.findViewById(R.id.tv_title)).getText().toString());
		ImageView image = picture.findViewById(R.id.iv);
		// the server's 120 px picture, not the loading placeholder
		Backend.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120);

		// Saving needs external storage marked as mounted and space figures registered for the
		// data directory, so both are set before the save button is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		picture.findViewById(R.id.tv_crop).performClick();
		// The save folder is Yummy/image under the external storage path, and the toast names it.
		File dir = new File(StorageUtils.getExternalStoragePath(), "Yummy/image");
		assertEquals("保存成功，图片路径：" + dir, ShadowToast.getTextOfLatestToast());
		// The saved file's name ends in _ followed by the page title and .jpg.
		assertTrue(dir.list()[0].endsWith("_我的推广二维码.jpg"));
	}
}
