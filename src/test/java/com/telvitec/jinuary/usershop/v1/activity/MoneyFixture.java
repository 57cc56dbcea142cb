package com.telvitec.jinuary.usershop.v1.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.UserInfoParser;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** A fresh server user per test (a copy of a seed user with its coupons and logs), logged in. */
final class MoneyFixture {

	static final StandInServer server = StandInServer.start(Integer.getInteger("backend.port", 18080));

	static JsonObject login(String seedId, String nick) {
		JsonObject copy;
		synchronized (server) {
			JsonObject db = server.store();
			copy = null;
			for (String table : new String[] {"users", "coupons", "logs"})
				for (JsonElement e : db.getAsJsonArray(table).deepCopy()) {
					JsonObject row = e.getAsJsonObject();
					if (row.get("user_id").getAsString().equals(seedId)) {
						row.addProperty("user_id", nick);
						if (table.equals("users")) {
							row.addProperty("nick_name", nick);
							copy = row;
						} else if (table.equals("coupons"))
							row.addProperty("id", nick + row.get("id").getAsString());
						db.getAsJsonArray(table).add(row);
					}
				}
		}
		LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), nick, copy.get("password").getAsString(), "");
		return copy;
	}

	/** What the user centre does before it opens these screens: fetch the profile into AppConstants.userInfo. */
	static void loadUserInfo() {
		AppConstants.userInfo = null;
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.getAppState().addToQueue(app.getAppState().getUserInfo(new ResponseParser(new UserInfoParser(), app) {
		}));
		waitFor(() -> AppConstants.userInfo != null);
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
