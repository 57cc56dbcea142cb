package com.telvitec.jinuary.usershop.app;

import com.baidu.mapapi.model.LatLng;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

/**
 * The empty defaults hold until BaseApplication.onCreate loads nickname, password and shopId from
 * preferences with the keys below.
 */
public class AppConstants {

	/**
	 * 是否测试阶段.
	 * 
	 * @true：测试模式
	 * @false：发布模式
	 */
	public static boolean debugMode = false;

	/** 百度地图的默认位置 */
	public static LatLng defaultLocation = new LatLng(39.925861, 116.401868);

	/**
	 * 用户的昵称
	 */
	public static String nickname = "";

	public static String password = "";

	/**
	 * 自己店铺的id
	 */
	public static String shopId = "";

	public static String phone = "";
	
	//SharedPreferences表的Key
	public static String nicknameKey = "nickname";
	public static String passwordKey = "yummy";
	public static String shopIdKey = "shopId";
	public static String phoneKey = "prologue";
	public static UserInfo userInfo = new UserInfo();
	public static String defaultShopId = "0";
}
