package com.telvitec.jinuary.usershop.app;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.a.a.b.a.g;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.telvitec.jinuary.common.app.CrashHandler;
import com.telvitec.jinuary.common.net.client.ClientFactory;
import com.telvitec.jinuary.common.ui.PreferencesUtils;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.usershop.v1.network.PushAliasHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class BaseApplication extends Application {

	public ShopApi appState;
	
	/**
	 * 定位
	 */
	public LocationClient locationClient;
	
	/**
	 * 微信API类
	 */
	public static IWXAPI wxApi;
	
	/**
	 * 状态栏的高度
	 */
	public static int statusBarHeight;

	private void initImageLoader(Context context) {
		File cacheDir = e.a(context);

		d_2.a().a(new e_2.a_2(context).a(3).a().a(new com.a.a.a.b.a.c(2097152))
				.a(new com.a.a.a.a.a.b(cacheDir)).a(new com.a.a.a.a.b.b()).a(g.LIFO)
				.a(new com.a.a.b.d.a_2(context, 5000, 20000)).a(c_2.t()).b());
	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap(){
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		locationClient = new LocationClient(this.getApplicationContext());
	}
	
	/**
	 * 注册应用程序到微信
	 */
	public void registerWeChat() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * 初始化堆栈管理
	 */
	private void initAppManager(){
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.sendReports();
	}
	
	/**
	 * 初始化极光推送
	 */
	
	private void initPush(){
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// The alias is whatever AppConstants.nickname holds at this moment, so it must be loaded
		// first.
		PushAliasHelper.setAlias(getApplicationContext(), AppConstants.nickname);
	}
	
	/**
	 * 初始化腾讯bugly
	 */
	private void initCrashReport(){
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}
	
	@Override
	public void onCreate() {
		// Order matters. statusBarHeight and appState must be set before any screen reads them,
		// and the nickname must be loaded before initPush uses it.
		super.onCreate();
		initImageLoader(getApplicationContext());
		initAppManager();
		registerWeChat();
		statusBarHeight = ScreenUtils.getStatusBarHeight(getApplicationContext());
		appState = new ShopApi();
		// appState must exist before this call. Screens get this same instance through
		// getAppState().
		appState.getBusinessBrand(ClientFactory.create(getApplicationContext()));
		// The saved values replace the defaults in AppConstants, and nickname is then used by
		// initPush below.
		AppConstants.nickname = PreferencesUtils.getPreference(this, AppConstants.nicknameKey);
		AppConstants.yummy = PreferencesUtils.getPreference(this, AppConstants.yummyKey);
		AppConstants.shopId = PreferencesUtils.getPreference(this, AppConstants.shopIdKey);
		initPush();
		initBaiduMap();
		initCrashReport();
	}

	public ShopApi getAppState() {
		return appState;
	}

}
