/*
 * Walks the app from the prologue screen into MainTabActivity and checks each of the five tabs
 * against the data held by Backend.server. The tests read the server's store under a lock on the
 * server object to work out the expected rows. Some tests add or change entries in that store and
 * restore them in finally blocks. setUp also runs as tearDown, so every test starts and ends
 * logged out. The static helpers start, tab, view, text, started and shown are package-visible.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.idle;
import static com.telvitec.jinuary.usershop.Backend.server;
import static com.telvitec.jinuary.usershop.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.telvitec.activity.GoodsInfoActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.PublishGoodsActivity;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From the start screen to the five home tabs, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Clears the stored login and puts an empty UserInfo into AppConstants.userInfo, so no user
	 * from an earlier test stays cached.
	 */
	@Before
	public void setUp() {
		server();
		LoginHelper.clearLoginInfo(RuntimeEnvironment.getApplication());
		AppConstants.userInfo = new UserInfo();
	}

	@After
	public void tearDown() {
		setUp();
	}

	/**
	 * Idles after building the prologue so its startup work runs before the click. It asserts that
	 * the prologue launched MainTabActivity and finished itself, then builds the main screen from
	 * that exact Intent.
	 */
	static MainTabActivity start() {
		PrologueActivity intro = Robolectric.buildActivity(PrologueActivity.class).setup().get();
		idle();
		intro.findViewById(R.id.btn_start).performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
		return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
	}

	/**
	 * Clicks the i-th child of the RadioGroup and idles so the switch completes, then returns the
	 * fragment the tab controller reports as selected. If i is past the last child, getChildAt
	 * returns null and the click throws.
	 */
	static Fragment tab(MainTabActivity main, int i) {
		((RadioGroup) main.findViewById(R.id.radioGroup)).getChildAt(i).performClick();
		idle();
		return main.getTabController().getSelectedFragment();
	}

	/**
	 * The fragment must already have its view; otherwise getView returns null and the lookup
	 * throws.
	 */
	static View view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	static String text(Fragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
	}

	/**
	 * Consumes the next started Intent, so a second call sees the one after it. An empty queue
	 * gives null, and the getComponent call then fails.
	 */
	static Intent started(MainTabActivity main, Class<?> target) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Returns the rows of the table whose key field, read as a string, equals value; a null value
	 * returns every row, in store order. The scan holds the lock on server(), so it does not
	 * overlap other code that locks the same object.
	 */
	private List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> l = new ArrayList<>();
		synchronized (server()) {
			for (JsonElement e : server().store().getAsJsonArray(table)) {
				if (value == null || e.getAsJsonObject().get(key).getAsString().equals(value)) l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	@Test
	public void startShowsIntroThenFiveTabsEachWithItsContent() {
		MainTabActivity main = start();
		// There are only four titles: index 4 is the user tab, which the loop skips for the title
		// check.
		String[] titles = {"首页", "买卡", "发现", "卖卡"};
		for (int i = 0; i < 5; i++) {
			Fragment f = tab(main, i);
			assertEquals(i, main.getTabController().getSelectedIndex());
			// Exactly the selected fragment must be visible, and every other added fragment
			// hidden.
			for (Fragment other : main.getSupportFragmentManager().getFragments()) {
				assertEquals(other == f, other.isVisible());
			}
			if (i < 4) {
				assertEquals(titles[i], text(f, R.id.tv_title));
			}
		}
		// After the loop, tab 4 is still selected, and since no one is logged in its tv_login
		// shows.
		assertEquals(View.VISIBLE, view(main.getTabController().getSelectedFragment(), R.id.tv_login).getVisibility());
		assertEquals("卖卡", text(tab(main, 3), R.id.tv_title));
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() {
		MainTabActivity main = start();
		// The first back press only shows the exit toast. The second press comes right after it
		// and must finish the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void shareHomeShowsHotBrandsAndGoodsAndOpensGoodsDetail() throws Exception {
		MainTabActivity main = start();
		Fragment share = main.getTabController().getSelectedFragment();
		ViewGroup brands = (ViewGroup) view(share, R.id.ll_brand);
		ViewGroup goods = (ViewGroup) view(share, R.id.ll_goods);
		waitFor(() -> brands.getChildCount() > 0 && goods.getChildCount() > 0);
		List<JsonObject> hot = rows("brands", "hot", "1");
		// The strip holds one view per hot brand plus one extra view, and the first hot.size()
		// children show the hot brands' names in store order.
		assertEquals(hot.size() + 1, brands.getChildCount());
		for (int i = 0; i < hot.size(); i++) {
			assertEquals(hot.get(i).get("brand_name").getAsString(),
					((TextView) brands.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
		}
		View first = goods.getChildAt(0).findViewById(R.id.ll);
		// Each goods row keeps its GoodsInfo as the tag of its ll view. Its ydsp_id must match
		// exactly one cardGoods row, and clicking the row passes that id as the id extra.
		GoodsInfo info = (GoodsInfo) first.getTag();
		assertEquals(info.title, ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(1, rows("cardGoods", "ydsp_id", "" + info.ydsp_id).size());
		first.performClick();
		assertEquals("" + info.ydsp_id, started(main, GoodsInfoActivity.class).getStringExtra("id"));
	}

	@Test
	public void sharingNeedsABrandChosenFromTheHotBrands() throws Exception {
		JsonObject me = rows("users", "user_id", "1").get(0);
		// Saves the login of user 1 before start, so the share flow runs as a logged-in user.
		LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), me.get("nick_name").getAsString(), me.get("password").getAsString(), "");
		MainTabActivity main = start();
		Fragment share = main.getTabController().getSelectedFragment();
		ViewGroup brands = (ViewGroup) view(share, R.id.ll_brand);
		waitFor(() -> brands.getChildCount() > 0);
		// Sharing before a brand is picked must only toast and start nothing.
		view(share, R.id.ll_share).performClick();
		assertEquals("请先选择品牌", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Child 1 of the strip is the second hot brand, which is why the expected brand is get(1).
		// The publish Intent must carry that brand's id, its transinfo and type 2.
		brands.getChildAt(1).performClick();
		view(share, R.id.ll_share).performClick();
		JsonObject brand = rows("brands", "hot", "1").get(1);
		Intent publish = started(main, PublishGoodsActivity.class);
		assertEquals(brand.get("id").getAsString(), publish.getStringExtra("id"));
		assertEquals(brand.get("transinfo").getAsString(), publish.getStringExtra("transinfo"));
		assertEquals(2, publish.getIntExtra("type", 0));
	}

	@Test
	public void versionCheckOffersDownloadOnlyForNewerVersion() throws Exception {
		MainTabActivity main = start();
		ViewGroup brands = (ViewGroup) view(main.getTabController().getSelectedFragment(), R.id.ll_brand);
		waitFor(() -> brands.getChildCount() > 0);
		// With the stored code unchanged, the test waits a further 300 ms and idles so a version
		// check has time to finish, then expects no dialog.
		Thread.sleep(300);
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		JsonObject version;
		synchronized (server()) {
			version = server().store().getAsJsonObject("version");
			// Raising the stored code to 2 makes the next start see a newer version. The finally
			// block puts code 1 and the original link back.
			version.addProperty("code", 2);
		}
		String link = version.get("link").getAsString();
		try {
			MainTabActivity newer = start();
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(version.get("msg").getAsString(),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			assertEquals("立刻下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(newer).peekNextStartedActivity() != null);
			// Confirming the download must start an activity with the Android package-archive MIME
			// type.
			assertEquals("application/vnd.android.package-archive", shadowOf(newer).getNextStartedActivity().getType());

			// a package offered over plain HTTP could have been swapped on the way: not fetched
			synchronized (server()) {
				version.addProperty("link", link.replace("https:", "http:"));
			}
			MainTabActivity plain = start();
			// Waits for a dialog other than the first one, meaning the dialog raised by this third
			// start.
			waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowToast.showedToast("无效的下载地址，请稍候再试"));
			assertNull(shadowOf(plain).getNextStartedActivity());
		} finally {
			synchronized (server()) {
				version.addProperty("code", 1);
				version.addProperty("link", link);
			}
		}
	}

	@Test
	public void findLoadsDiscoveryPageAndLinksOpenWebActivity() throws Exception {
		MainTabActivity main = start();
		Fragment find = tab(main, 2);
		WebView web = (WebView) view(find, R.id.webview);
		String home = "http://h5.shop.example/discovery/";
		// The discovery tab must load this page in its WebView.
		assertEquals(home, shadowOf(web).getLastLoadedUrl());
		String page;
		// Reads the page through URL.openStream and takes its first href. The tab's WebViewClient
		// must claim that link and hand it to WebActivity as the WebActivity_url extra.
		try (InputStream in = new URL(home).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		assertEquals(link.group(1), started(main, WebActivity.class).getStringExtra("WebActivity_url"));
	}

	@Test
	public void userCentreShowsNameAndBalanceOrSendsToLogin() throws Exception {
		MainTabActivity main = start();
		Fragment user = tab(main, 4);
		assertEquals(View.VISIBLE, view(user, R.id.tv_login).getVisibility());
		// While logged out, the order button opens LoginActivity instead.
		view(user, R.id.btn_order).performClick();
		started(main, LoginActivity.class);

		JsonObject me = rows("users", "user_id", "1").get(0);
		LoginHelper.saveLoginInfo(main, me.get("nick_name").getAsString(), me.get("password").getAsString(), "");
		AppConstants.userInfo = null;  // a new process: logged in, with no profile cached yet
		main = start();
		user = tab(main, 4);
		// The lambda needs an effectively final variable, and user was reassigned above, so it
		// gets this copy.
		Fragment u = user;
		waitFor(() -> text(u, R.id.tv_balance).startsWith("余额"));
		assertEquals(me.get("bound").getAsString(), text(user, R.id.tv_name));
		// The balance is formatted with two decimals. For example, a stored 12.5 shows as
		// 余额：￥12.50.
		assertEquals(String.format("余额：￥%.2f", me.get("balance").getAsDouble()), text(user, R.id.tv_balance));
		assertEquals(View.GONE, view(user, R.id.tv_login).getVisibility());
	}

	/**
	 * Works out the ydsp_ids the buy tab should list for a kind: goods with statue 1, confirm 1
	 * and totale_num above 0 whose brand has the given brand_type_id, with "0" accepting any
	 * brand. The ids are sorted so the result compares with shown regardless of order. get(0)
	 * throws if a goods row names a brand that is not in the store.
	 */
	private List<String> onSale(String kind, String brandType) {
		List<String> ids = new ArrayList<>();
		for (JsonObject g : rows("cardGoods", "kind", kind)) {
			String type = rows("brands", "id", g.get("brand_id").getAsString()).get(0).get("brand_type_id").getAsString();
			if (g.get("statue").getAsString().equals("1") && g.get("confirm").getAsString().equals("1")
					&& g.get("totale_num").getAsInt() > 0 && (brandType.equals("0") || type.equals(brandType))) {
				ids.add(g.get("ydsp_id").getAsString());
			}
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * Unwraps the HeaderViewListAdapter so header and footer views are skipped, then returns the
	 * sorted ydsp_ids of the goods rows. The cast fails if the list has no header or footer
	 * wrapper.
	 */
	static List<String> shown(ListView list) {
		ListAdapter goods = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < goods.getCount(); i++) ids.add("" + ((GoodsInfo) goods.getItem(i)).ydsp_id);
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void buyCardsListsGoodsOfBrandTypeAndGoodsTypeAndPagesOn() throws Exception {
		MainTabActivity main = start();
		Fragment buy = tab(main, 1);
		ListView list = ((YPullToRefreshListView) view(buy, R.id.ptr_lv)).getRefreshableView();
		RadioGroup brandTabs = (RadioGroup) view(buy, R.id.ll_tab);
		waitFor(() -> !shown(list).isEmpty());
		// The tab group has one radio button per brandTypes row.
		assertEquals(rows("brandTypes", null, null).size(), brandTabs.getChildCount());
		List<String> merchant = onSale("3", "0");
		assertTrue(merchant.containsAll(shown(list)));
		// The first page holds at most 10 goods: with 14 on sale the list shows 10, and with 6 it
		// shows 6.
		assertEquals(Math.min(10, merchant.size()), shown(list).size());

		brandTabs.getChildAt(2).performClick();
		waitFor(() -> view(buy, R.id.no_data).getVisibility() == View.VISIBLE);
		// Child 2's tag is its brand type id. Once no_data shows, the list must equal onSale for
		// that type.
		assertEquals(onSale("3", (String) brandTabs.getChildAt(2).getTag()), shown(list));

		JsonObject model = rows("cardGoods", "ydsp_id", "201").get(0);
		List<JsonObject> added = new ArrayList<>();
		synchronized (server()) {
			// Ten copies of goods 201, with ids 900 to 909, give kind 1 more goods; the finally
			// block removes them again.
			for (int i = 0; i < 10; i++) {
				JsonObject copy = model.deepCopy();
				copy.addProperty("ydsp_id", "" + (900 + i));
				server().store().getAsJsonArray("cardGoods").add(copy);
				added.add(copy);
			}
		}
		try {
			List<String> all = onSale("1", "0");
			view(buy, R.id.rb_geren).performClick();
			waitFor(() -> shown(list).size() == 10);
			// Scrolling ten list heights reaches the end of the list. The test then expects the
			// second page, for at most 20 goods in all.
			for (int i = 0; i < 10; i++) list.scrollListBy(list.getHeight());
			waitFor(() -> shown(list).size() == Math.min(20, all.size()));
			assertTrue(all.containsAll(shown(list)));
		} finally {
			synchronized (server()) {
				for (JsonObject g : added) server().store().getAsJsonArray("cardGoods").remove(g);
			}
		}
	}

	@Test
	public void sellCardsPicksBrandOnWheelAndGoesOnToPublish() throws Exception {
		MainTabActivity main = start();
		Fragment sale = tab(main, 3);
		List<JsonObject> brands = rows("brands", null, null);
		// The sale tab must first show the name of the first brand in the store.
		waitFor(() -> text(sale, R.id.tv_brand).equals(brands.get(0).get("brand_name").getAsString()));
		view(sale, R.id.ll_brand).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		assertTrue(wheel.isShowing());
		((WheelView) wheel.findViewById(R.id.wheel_province)).setCurrentItem(2);
		wheel.findViewById(R.id.tv_ok).performClick();
		assertEquals(brands.get(2).get("brand_name").getAsString(), text(sale, R.id.tv_brand));
		view(sale, R.id.tv_ok).performClick();
		assertEquals(brands.get(2).get("id").getAsString(), started(main, PublishGoodsActivity.class).getStringExtra("id"));
	}
}
