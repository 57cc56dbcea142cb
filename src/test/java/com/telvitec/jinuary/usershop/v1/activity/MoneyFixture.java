package com.telvitec.jinuary.usershop.v1.activity;

import static com.telvitec.jinuary.usershop.Backend.loginCopy;
import static com.telvitec.jinuary.usershop.Backend.waitFor;

import com.google.gson.JsonObject;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.v1.parser.UserInfoParser;

import org.robolectric.RuntimeEnvironment;

/** A fresh server user per test (a copy of a seed user with its coupons and logs), logged in. */
final class MoneyFixture {

	static JsonObject login(String seedId, String nick) {
		return loginCopy(seedId, nick, (table, row) -> { }, "users", "coupons", "logs");
	}

	/** What the user centre does before it opens these screens: fetch the profile into AppConstants.userInfo. */
	static void loadUserInfo() {
		AppConstants.userInfo = null;
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.getAppState().addToQueue(app.getAppState().getUserInfo(new ResponseParser(new UserInfoParser(), app) {
		}));
		waitFor(() -> AppConstants.userInfo != null);
	}
}
