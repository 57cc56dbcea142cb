/*
 * Sets up process-wide services once at startup: image loading, crash handling, WeChat
 * registration, push, Baidu map and location, and Bugly crash reporting. It also creates the
 * single ShopApi with its request queue, which every base activity and fragment reads through
 * getAppState, and copies the stored nickname, password and shopId from preferences into
 * AppConstants. Order matters in onCreate: preferences are read before push setup so that the push
 * alias uses the saved nickname.
 */
package com.telvitec.jinuary.usershop.app;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.telvitec.jinuary.common.app.CrashHandler;
import com.telvitec.jinuary.common.net.client.ClientFactory;
import com.telvitec.jinuary.common.ui.PreferencesUtils;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.usershop.v1.network.PushAliasHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class BaseApplication extends Application {

	/**
	 * Created in onCreate before any activity runs, and shared by all screens as their appState.
	 */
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
		File cacheDir = StorageUtils.getCacheDirectory(context);

		// The memory cache is capped at 2097152 bytes (2 MiB), the disk cache in the app cache
		// directory is unbounded, the newest requests load first (LIFO), and downloads use a 5000
		// ms connect and 20000 ms read timeout.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2097152))
				.diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(context, 5000, 20000)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build());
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
		// Depends on AppConstants.nickname having already been loaded from preferences in
		// onCreate.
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
		super.onCreate();
		initImageLoader(getApplicationContext());
		initAppManager();
		registerWeChat();
		// Read once here; adjustTitleHeight in the base screens adds it to the title height.
		statusBarHeight = ScreenUtils.getStatusBarHeight(getApplicationContext());
		appState = new ShopApi();
		appState.setRequestQueue(ClientFactory.create(getApplicationContext()));
		// These overwrite the empty defaults in AppConstants; phone is not loaded here.
		AppConstants.nickname = PreferencesUtils.getPreference(this, AppConstants.nicknameKey);
		AppConstants.password = PreferencesUtils.getPreference(this, AppConstants.passwordKey);
		AppConstants.shopId = PreferencesUtils.getPreference(this, AppConstants.shopIdKey);
		initPush();
		initBaiduMap();
		initCrashReport();
	}

	public ShopApi getAppState() {
		return appState;
	}

}
