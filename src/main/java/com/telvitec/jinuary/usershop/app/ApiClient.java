/*
 * Builds, but does not send, request objects for a shop backend and a third-party OAuth service.
 * Each endpoint method except createImageRequest puts its fields in a map for a POST through
 * sendSignedRequest, or in a query string for a GET through buildGetRequest. Both helpers add a
 * seconds timestamp and a signature, and tag the request with a URL string so cancelRequest can
 * find it. Login fields are read from AppConstants' static nickname and password when a request is
 * built. addToQueue and cancelRequest use requestQueue, which stays null until setRequestQueue or
 * a direct assignment sets it.
 */
package com.telvitec.jinuary.usershop.app;

import android.graphics.Bitmap;

import com.telvitec.jinuary.common.api.BitmapListener;
import com.telvitec.jinuary.common.api.StringListener;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.RequestQueue;
import com.telvitec.jinuary.common.net.request.ImageRequest;
import com.telvitec.jinuary.common.net.request.StringRequest;
import com.telvitec.jinuary.common.ui.SignUtil;
import com.telvitec.jinuary.usershop.util.RSA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 该类为API请求客户端
 */
public class ApiClient {
	/**
	 * Public and not final, so it can be replaced at any time; addToQueue and cancelRequest
	 * dereference it and throw NullPointerException while it is null.
	 */
	public RequestQueue requestQueue;
	public final String requestTag = "RequestList";//请求队列的标签

	public ImageRequest createImageRequest(final BitmapListener listener, String requestURL, int width, int height,
									Bitmap.Config decodeConfig) {
		// The one listener is passed in both listener positions of the ImageRequest constructor,
		// so that single object has to fill both roles.
		return new ImageRequest(requestURL, listener, width, height, decodeConfig, listener);
	}

	/**
	 * 银行卡绑定
	 */
	public StringRequest bindBankCard(StringListener listener, String bankName, String bankNo, String province, String city,
									  String bank, String branch, String credentNo) {
		// A new map per call; sendSignedRequest later adds timespace and sign to this same map,
		// which then becomes the POST body.
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("bankName", bankName);
		params.put("bankNo", bankNo);
		params.put("province", province);
		params.put("city", city);
		params.put("bank", bank);
		params.put("branch", branch);
		params.put("credentNo", credentNo);


		// sendSignedRequest would add these two keys if they were missing; with or without these
		// lines, the values sent match the constants hashed into the signature.
		params.put("version", "1");
		params.put("channel", "android");

		// The URL string is also passed as the request tag, so cancelRequest must get this exact
		// string, character for character, to cancel the request.
		String url = " https://api.shop.example/shop-v3/wwwroot/api/user/bindCard";
		return sendSignedRequest(listener,  url, params, url);
	}

	/**
	 * 创建支付订单
	 */
	public StringRequest createBuyOrder(StringListener listener, String tgid, String address, String name, String mobile,
			String lingquType, String ziquId, String remark, String goodsId, String goodsNum, String orderMoney, String discountId) {
		// Each argument is put under its own key with no null check; a null argument is stored as
		// a null map value.
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("tgid", tgid);
		params.put("address", address);
		params.put("name", name);
		params.put("mobile", mobile);
		params.put("lingquType", lingquType);
		params.put("remark", remark);
		params.put("orderMoney", orderMoney);
		params.put("ziquId", ziquId);
		params.put("goodsId", goodsId);
		params.put("goodsNum", goodsNum);
		params.put("discountId", discountId);

		params.put("version", "1");
		params.put("channel", "android");

		String url = " https://api.shop.example/shop-v2/wwwroot/api/app/postBuyOrder";
		return sendSignedRequest(listener,  url, params, url);
	}

	/**
	 * Changes the caller's map in place and then hands that same map to the request, so later
	 * edits to the map before the body is built still reach the request. Only the first tag
	 * argument is used.
	 */
	protected StringRequest sendSignedRequest(StringListener listener, String url, Map<String, String> params, String... tag) {
		// Defaults apply only when the key is absent, so a value the caller already set is kept.
		if (!params.containsKey("version")) {
			params.put("version", "1");
		}
		if (!params.containsKey("channel")) {
			params.put("channel", "android");
		}

		// Whole seconds since the epoch; for example 1700000000123 ms gives 1700000000, which is
		// sent as the string "1700000000".
		long time = System.currentTimeMillis() / 1000;
		params.put("timespace", "" + time);

		// Only these three values enter the signature input, and version and channel are fixed
		// literals; with time 1700000000 the input is
		// "version=1-channel=android-timespace=1700000000". No other parameter is part of it.
		String signStr = "version=%s-channel=%s-timespace=%s";
		String sign = String.format(signStr, "1", "android", time);
		sign = SignUtil.sign(sign);
		params.put("sign", sign);

		// 1 为 POST 请求方式
		StringRequest request = new StringRequest(1, url, listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};

		// A null array (an explicit null argument) or an empty one (no tag argument) leaves the
		// request untagged; any tags after the first are ignored.
		if (null != tag && tag.length > 0) {
			request.setTag(tag[0]);
		}
		return request;
	}

	/**
	 * 构建Get请求
	 */
	protected StringRequest buildGetRequest(StringListener listener, String url, String... tag) {
		// Replaces every occurrence of the nickname text in the URL with its UTF-8 form-encoded
		// version; "a b" becomes "a+b". String.contains throws NullPointerException if nickname is
		// null. UTF-8 is always supported, so the empty catch is not reached in practice, and the
		// URL would then be left as it was.
		try {
			if (url.contains(AppConstants.nickname)) {
				url = url.replace(AppConstants.nickname, URLEncoder.encode(AppConstants.nickname, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}

		// The checks search the whole URL for the substring, and the additions start with '&', so
		// the URL needs a query part already. getUserAddress, for example, has no channel and gets
		// "&channel=android" added.
		if (!url.contains("version=")) {
			url += "&version=1";
		}
		if (!url.contains("channel=")) {
			url += "&channel=android";
		}

		// Same timestamp and signature scheme as the POST path, but both values are appended to
		// the query string; the signature is appended as SignUtil returns it, without URL
		// encoding.
		long time = System.currentTimeMillis() / 1000;
		url += "&timespace=" + time;

		String signStr = "version=%s-channel=%s-timespace=%s";
		String sign = String.format(signStr, "1", "android", time);
		sign = SignUtil.sign(sign);
		url += "&sign=" + sign;
		// Uses the constructor without a method code, unlike the POST path, which passes 1
		// explicitly.
		StringRequest request = new StringRequest(url, listener, listener);
		if (null != tag && tag.length > 0) {
			request.setTag(tag[0]);
		}
		return request;
	}

	/**
	 * Returns a fresh map on each call, with the login fields, version and channel already set,
	 * ready to be extended and passed to sendSignedRequest.
	 */
	protected Map<String, String> buildCommonParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("version","1");
		params.put("channel", "android");
		return params;
	}

	/**
	 * 向队列中添加一个任务
	 */
	public void addToQueue(RequestHandle<?> request) {
		// requestQueue must have been set first.
		requestQueue.add(request);
	}

	/**
	 * Later addToQueue and cancelRequest calls use whichever queue was set last.
	 */
	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	/**
	 * The queue keeps no cache, so every request already fetches a fresh reply.
	 */
	public void removeCache(String key) {
	}

	/**
	 * 通过Tag停止该标签的请求
	 */
	public void cancelRequest(Object tag) {
		// Tags here are the strings the builders passed, mostly the endpoint URL without its
		// query, so every page of a list shares one tag and one call cancels them all.
		requestQueue.cancelAll(tag);
	}
	
	/**
	 * 微信登录
	 */
	public StringRequest wxLogin(final StringListener listener, String openid, String unionid, String nickname, String headimgurl) {
		// Sends no AppConstants login fields; the account is identified by the third-party openid
		// and unionid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openid);
		params.put("unionid", unionid);
		params.put("nickname", nickname);
		params.put("headimgurl", headimgurl);

		params.put("version", "1");
		params.put("channel", "android");

		String url = " http://api.shop.example/shop-v3/wwwroot/api/user/loginWX";
		return sendSignedRequest(listener,  url, params, url);
	}

	/**
	 * 注册
	 */
	public StringRequest register(final StringListener listener, String mobile, String code, String password,
								  String latitude, String longitude) {
		// Channel is not set here, so sendSignedRequest adds "android" before signing.
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "1");
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("password", password);
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		String url = " https://api.shop.example/shop-v3/wwwroot/api/user/register";
		return sendSignedRequest(listener,  url, params, url);
	}


	/**
	 * 订单列表
	 */
	public StringRequest getOrderList(StringListener listener, String type, int page) {
		// The nickname goes in raw and is encoded later by buildGetRequest; the password and type
		// are not encoded. Version and channel are already present, so only timespace and sign are
		// appended.
		String requestURL = "https://api.shop.example/laravel/public/api/getOrderList?adminName="
				+ AppConstants.nickname + "&page=" + page + "&version=1&channel=android&adminPwd="
				+ AppConstants.password + "&type=" + type;
		return buildGetRequest(listener, requestURL, "https://api.shop.example/laravel/public/api/getOrderList");
	}

	@Deprecated
	public StringRequest getHotGroups(final StringListener listener, int page) {
		// Already has version and channel, so buildGetRequest appends only the timestamp and
		// signature.
		final String requestURL = " http://api.shop.example/shop-v2/wwwroot/api/app/getHotGroup?version=1" + "&channel=android" +
				"&page=" + page;
		return buildGetRequest(listener, requestURL, " http://api.shop.example/shop-v2/wwwroot/api/app/getHotGroup");
	}
	
	/**
	 * 获取优惠卷列表
	 */
	public StringRequest getCouponList(StringListener listener, String type,int page) {
		// Type is sent as "status" and channel is absent, so buildGetRequest appends
		// "&channel=android".
		String url = "https://api.shop.example/laravel/public/api/getCouponList" + "?adminName=" + AppConstants.nickname + "&adminPwd=" + AppConstants.password + "&version=1&status=" + type +"&page=" + page;
		return buildGetRequest(listener, url, "https://api.shop.example/laravel/public/api/getCouponList");
	}
	
	/**
	 * 获取商户列表
	 */
	public StringRequest getShopList(StringListener listener,  int page) {
		// Only the page number varies; version and channel are already in the query.
		String url = " http://api.shop.example/shop-v2/wwwroot/api/app/getShopList" + "?version=1&channel=android&page=" +page;
		return buildGetRequest(listener, url, " http://api.shop.example/shop-v2/wwwroot/api/app/getShopList");
	}
	
	/**
	 * 获取商品评论
	 */
	public StringRequest getCommentList(StringListener listener,  String id,int page) {
		// The id goes into the query unencoded, and channel is appended later by buildGetRequest.
		String url = " http://api.shop.example/shop-v2/wwwroot/api/app/getCommentList" + "?page=" +page + "&version=1&id="+ id;
		return buildGetRequest(listener, url, " http://api.shop.example/shop-v2/wwwroot/api/app/getCommentList");
	}
	
	/**
	 * 绑定微信号
	 */
	public StringRequest bindWeChat(StringListener listener, String realName, String credentNo, String wxNo) {
		// This request goes to a different host from the other endpoints but is signed the same
		// way.
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("realName", realName);
		params.put("credentNo", credentNo);
		params.put("wxNo", wxNo);

		params.put("version", "1");
		params.put("channel", "android");

		String url = "http://xd.store.example:8090/admin/app/bangWX.htm";

		return sendSignedRequest(listener, url, params, url);
	}
	
	/**
	 * 获取首页banner图片
	 */
	public StringRequest getBanner(StringListener listener) {
		// Version and channel are both present, so buildGetRequest appends only timespace and
		// sign.
		final String requestURL = "http://api.shop.example/laravel/public/api/getBanner"+"?"+"version=1"+"&"+"channel"+"="+"android";
		return buildGetRequest(listener, requestURL, "http://api.shop.example/laravel/public/api/getBanner");
	}

	/**
	 * 查询提现等资金记录
	 */
	public StringRequest getAccountsLog(final StringListener listener,  int page) {
		// Page size is fixed at 20 and the page argument is sent as pageNo, so page 3 asks for
		// rows 41 to 60 if pages count from 1.
		String url = " https://api.shop.example/shop-v3/wwwroot/api/user/accountsLog"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&pageNo=" + page
				+ "&pageSize=" + 20
				+ "&version=1";

		return buildGetRequest(listener, url, " https://api.shop.example/shop-v3/wwwroot/api/user/accountsLog");
	}
	

	/**
	 * 获取团购详情
	 */
	public StringRequest getGroupDetail(StringListener listener,  String groupId,String key) {
		// Only key is encoded, with the one-argument URLEncoder.encode, which uses the platform
		// default charset; groupId goes in raw.
		String url = " http://api.shop.example/shop-v2/wwwroot/api/app/getGroupDetail" + "?version=1" + "&channel=android"
				+ "&groupId=" + groupId
				+ "&key=" + URLEncoder.encode(key);
		return buildGetRequest(listener, url, " http://api.shop.example/shop-v2/wwwroot/api/app/getGroupDetail");
	}

	/**
	 * 发放优惠券
	 */
	public StringRequest sendCoupon(StringListener listener, String type, String aliId, String orderId) {
		// aliId is replaced by the RSA.encrypt output before being stored under "serial"; the
		// plain value is not sent.
		aliId = RSA.encrypt(aliId);
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName",AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("type", type);
		params.put("serial", aliId);
		params.put("orderId", orderId);
		params.put("version", "1");
		params.put("channel", "android");

		String url = " https://api.shop.example/shop-v2/wwwroot/api/app/sendCoupon";
		return sendSignedRequest(listener,  url, params, url);
	}
	
	/**
	 * 获取团购区域
	 */
	public StringRequest getGroupArea(StringListener listener) {
		// Takes no arguments; the query holds only version and channel, to which buildGetRequest
		// adds the timestamp and signature.
		final String requestURL = " http://api.shop.example/shop-v3/wwwroot/api/app/getGroupArea" + "?version=1" + "&channel=android";
		return buildGetRequest(listener, requestURL, " http://api.shop.example/shop-v3/wwwroot/api/app/getGroupArea");
	}
	
	/**
	 * 发现文章列表
	 */
	public StringRequest getFindArticleList(StringListener listener, int page) {
		// Channel is missing, so buildGetRequest appends it.
		String url = " http://api.shop.example/shop-v2/wwwroot/api/app/getFindArticleList?page=" + page + "&version=1";
		return buildGetRequest(listener, url, " http://api.shop.example/shop-v2/wwwroot/api/app/getFindArticleList");
	}

	/**
	 * 支付订单
	 */
	public StringRequest payOrder(StringListener listener, String orderId, String discountId) {
		// orderId is sent as "order_id" and discountId under its own name, both unencoded.
		String url = "https://api.shop.example/laravel/public/api/payOrder"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1"
				+ "&order_id=" + orderId
				+ "&discountId=" + discountId;
		return buildGetRequest(listener, url, "https://api.shop.example/laravel/public/api/payOrder");
	}

	/**
	 * 拉取用户信息
	 */
	public StringRequest getUserInfo(StringListener listener) {
		// Version is present and channel is not, so buildGetRequest adds channel, timespace and
		// sign.
		String url = " https://api.shop.example/shop-v3/wwwroot/api/user/getUserInfo"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1";
		return buildGetRequest(listener, url,  " https://api.shop.example/shop-v3/wwwroot/api/user/getUserInfo");
	}

	/**
	 * 登录
	 */
	public StringRequest login(StringListener listener, String adminName, String adminPwd) {
		// Unlike the other credentialed calls, the login fields come from the arguments, not from
		// AppConstants.
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", adminName);
		params.put("adminPwd", adminPwd);

		params.put("version", "1");
		params.put("channel", "android");

		String url = " https://api.shop.example/shop-v3/wwwroot/api/user/login";

		return sendSignedRequest(listener, url, params, url);
	}


	/**
	 * 获取用户账户余额
	 */
	public StringRequest getUserBalance(StringListener listener) {
		// Same query shape as getUserInfo; only the endpoint differs.
		String url = " https://api.shop.example/shop-v3/wwwroot/api/user/userBalance"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1";
		return buildGetRequest(listener, url,  " https://api.shop.example/shop-v3/wwwroot/api/user/userBalance");
	}

	/**
	 * 检测App版本号
	 */
	public StringRequest updateVersion(StringListener listener, String appv) {
		// Sends the app version as "appv"; type is fixed at 1.
		String url = "https://api.shop.example/laravel/public/api/updateVersion" + "?appv=" + appv + "&version=1&channel=android&type=1";
		return buildGetRequest(listener, url, "https://api.shop.example/laravel/public/api/updateVersion");
	}

	// 获取access_token
	public StringRequest getWeChatAccessToken(StringListener listener, String secret, String code) {
		// This third-party URL also goes through buildGetRequest, so it gets channel, timespace
		// and sign appended as well; its tag ends with '?'.
		String requestURL = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=YOUR_WECHAT_APP_ID" + "&secret=" + secret
				+ "&code=" + code + "&grant_type=authorization_code";
		return buildGetRequest(listener, requestURL, "https://api.weixin.qq.com/sns/oauth2/access_token?");
	}

	// 获取支持的银行列表
	public StringRequest getBankList(StringListener listener) {
		// Channel is absent, so buildGetRequest appends it.
		String url = "https://api.shop.example/laravel/public/api/getBankList"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1";
		return buildGetRequest(listener, url, "https://api.shop.example/laravel/public/api/getBankList");
	}

	// 获取订单详情
	public StringRequest getOrderInfo(StringListener listener, String orderId) {
		// All fixed parameters are already present, so only timespace and sign are appended.
		String url = "https://api.shop.example/laravel/public/api/getOrderInfo"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&order_id=" + orderId
				+ "&version=1"
				+ "&channel=android";
		return buildGetRequest(listener, url, "https://api.shop.example/laravel/public/api/getOrderInfo");
	}

	// 获取微信用户信息
	public StringRequest getWeChatUserInfo(StringListener listener, String accessToken, String openid) {
		String requestURL = "https://api.weixin.qq.com/sns/userinfo?" + "appid=YOUR_WECHAT_APP_ID"
				+ "&access_token=" + accessToken + "&openid=" + openid;
		// Its tag is the same string as the getWeChatAccessToken tag, so cancelRequest with that
		// string cancels requests from both methods.
		return buildGetRequest(listener, requestURL, "https://api.weixin.qq.com/sns/oauth2/access_token?");
	}

	// 获取最近一次地址通讯信息
	public StringRequest getLastAddress(StringListener listener) {
		// Sends only the login fields and version; channel is added by buildGetRequest.
		String url = " https://api.shop.example/shop-v2/wwwroot/api/app/getLastAddress"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1";
		return buildGetRequest(listener, url, " https://api.shop.example/shop-v2/wwwroot/api/app/getLastAddress");
	}

	// 取消订单
	public StringRequest cancelOrder(StringListener listener,String orderId) {
		// The order id is sent as "order_id", the same key the GET order endpoints use.
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("order_id", orderId);

		params.put("version", "1");
		params.put("channel", "android");

		String url = "https://api.shop.example/laravel/public/api/cancelOrder";
		return sendSignedRequest(listener,  url, params, url);
	}

	/**
	 * 绑定手机号
	 */
	public StringRequest bindMobile(StringListener listener, String tel, String yz) {
		// Sent as a GET with the phone number in tel and the code in yz, both unencoded.
		String url = " https://api.shop.example/shop-v2/wwwroot/api/user/bindMobile"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&channel=android"
				+ "&version=1"
				+ "&tel=" + tel
				+ "&yz=" + yz;

		return buildGetRequest(listener, url, " https://api.shop.example/shop-v2/wwwroot/api/user/bindMobile");
	}


	/**
	 * 获取积分列表
	 */
	public StringRequest getPointsList(StringListener listener) {
		// Only the login fields and version are sent here.
		String url = " https://api.shop.example/shop-v3/wwwroot/api/app/getPointsList"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1";
		return buildGetRequest(listener, url, " https://api.shop.example/shop-v3/wwwroot/api/app/getPointsList");
	}

	// 确认订单
	public StringRequest confirmOrder(StringListener listener,String orderId) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("order_id", orderId);

		params.put("version", "1");
		params.put("channel", "android");

		// Same fields as cancelOrder; only the endpoint path differs, spelled as shown.
		String url = "https://api.shop.example/laravel/public/api/confrimOrder";
		return sendSignedRequest(listener,  url, params, url);
	}

	/**
	 * 发送短信验证码
	 */
	public StringRequest sendSms(StringListener listener, String mobie, String type) {
		// The mobie argument is stored under the key "mobile".
		Map<String, String> params = new HashMap<String, String>();

		params.put("mobile",mobie);
		params.put("type", type);
		params.put("version", "1");
		params.put("channel", "android");

		String url = " http://api.shop.example/shop-v3/wwwroot/api/user/postSms";
		return sendSignedRequest(listener,  url, params, url);
	}

	/**
	 * 获取二维码图片
	 */
	public StringRequest getQRImage(StringListener listener) {
		// Returns a string response through a StringRequest, not a bitmap through
		// createImageRequest.
		String url = " https://api.shop.example/shop-v3/wwwroot/api/app/getQRImage"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1";
		return buildGetRequest(listener, url,  " https://api.shop.example/shop-v3/wwwroot/api/app/getQRImage");
	}

	/**
	 * 获取用户地址
	 */
	public StringRequest getUserAddress(StringListener listener, String uid) {
		// The uid is the only identifying field; no AppConstants login fields are sent.
		String url = "http://api.shop.example/getUserAddr.php"
				+ "?uid=" + uid
				+ "&version=1";

		return buildGetRequest(listener, url, "http://api.shop.example/getUserAddr.php");
	}

	/**
	 * 修改密码
	 */
	public StringRequest changePassword(StringListener listener, String password, String newPassword) {
		// Sends the current password both as "password" and, from AppConstants, as "adminPwd",
		// along with the new one.
		Map<String, String> params = new HashMap<String, String>();

		params.put("password", password);
		params.put("newPassword", newPassword);
		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("version", "1");
		params.put("channel", "android");

		String url = "https://api.shop.example/.php";
		return sendSignedRequest(listener,  url, params, url);
	}

	/**
	 * 获取团购品类
	 */
	public StringRequest getGroupList(StringListener listener, String area_id) {
		// area_id goes into the query unencoded.
		String url = " http://api.shop.example/shop-v3/wwwroot/api/app/getGroupList"
				+ "?version=1"
				+ "&channel=android"
				+ "&area_id=" + area_id;

		return buildGetRequest(listener, url, " http://api.shop.example/shop-v3/wwwroot/api/app/getGroupList");
	}

	/**
	 * 提现
	 */
	public StringRequest cashOut(StringListener listener, String bank, String money) {
		// The bank argument is sent under the key "account", and money as given.
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("account", bank);
		params.put("money", money);

		params.put("version", "1");
		params.put("channel", "android");

		String url = " https://api.shop.example/shop-v3/wwwroot/api/user/cashOut";
		return sendSignedRequest(listener,  url, params, url);
	}

	/**
	 * 获取商户详情
	 */
	public StringRequest getShopDetail(StringListener listener, String shopId) {
		// shopId goes into the query unencoded.
		String url = " http://api.shop.example/shop-v2/wwwroot/api/app/getShopDetail" + "?version=1" + "&channel=android"
				+ "&shopId=" + shopId;
		return buildGetRequest(listener, url, " http://api.shop.example/shop-v2/wwwroot/api/app/getShopDetail");
	}

	/**
	 * 获取分享链接
	 */
	public StringRequest getShareUrl(StringListener listener, String type, String id) {
		// type must be non-null because equals is called on it. Known types add one id key: "shop"
		// with id "42" gives "&type=shop&shop_id=42". Any other type sends only "&type=" plus its
		// value.
		String shareType = "&type=" + type;
		if (type.equals("tg")) {
			shareType += "&tgid=" + id;
		} else if (type.equals("shop")) {
			shareType += "&shop_id=" + id;
		} else if (type.equals("order")) {
			shareType += "&order_id=" + id;
		}
		String url = " https://api.shop.example/shop-v2/wwwroot/api/app/shareUrl"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1"
				+ shareType;
		return buildGetRequest(listener, url, " https://api.shop.example/shop-v2/wwwroot/api/app/shareUrl");
	}

	/**
	 * 商品详情
	 */
	public StringRequest getGroupGoodsDetail(StringListener listener, String ydspid) {
		// The ydspid value goes into the query unencoded.
		String url = " http://api.shop.example/shop-v3/wwwroot/api/app/getGroupGoodsDetail"
				+ "?version=1"
				+ "&channel=android"
				+ "&ydspid=" + ydspid;

		return buildGetRequest(listener, url, " http://api.shop.example/shop-v3/wwwroot/api/app/getGroupGoodsDetail");
	}

	/**
	 * 评论订单
	 */
	public StringRequest postOrderComment(StringListener listener, String orderId, String content) {
		// Content is sent in the POST body, so it needs no URL encoding here.
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("orderId", orderId);
		params.put("content", content);
		params.put("version", "1");
		params.put("channel", "android");

		String url = " https://api.shop.example/shop-v2/wwwroot/api/app/postOrderComment";
		return sendSignedRequest(listener, url, params, url);
	}

	/**
	 * 订单支付统计
	 */
	public StringRequest countOrderPay(StringListener listener, String orderId) {
		// Same parameters as checkOrderPay; only the endpoint differs.
		String url = "https://api.shop.example/laravel/public/api/countOrderPay"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1"
				+ "&order_id=" + orderId;
		return buildGetRequest(listener, url, "https://api.shop.example/laravel/public/api/countOrderPay");
	}

	/**
	 * 校验订单支付
	 */
	public StringRequest checkOrderPay(StringListener listener, String orderId) {
		// orderId is sent as "order_id".
		String url = "https://api.shop.example/laravel/public/api/checkOrderPay"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1"
				+ "&order_id=" + orderId;
		return buildGetRequest(listener, url, "https://api.shop.example/laravel/public/api/checkOrderPay");
	}

	public StringRequest getTailorStatus(StringListener listener, String orderId) {
		// This endpoint takes the key "orderId", not the "order_id" used by the order endpoints
		// above.
		String url = " https://api.shop.example/shop-v2/wwwroot/api/app/tailorStatue"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1"
				+ "&orderId=" + orderId;
		return buildGetRequest(listener, url, " https://api.shop.example/shop-v2/wwwroot/api/app/tailorStatue");
	}

	/**
	 * 根据订单金额获取可用优惠券列表
	 */
	public StringRequest getMoneyCoupon(StringListener listener, String price) {
		// The price is passed as a string, unencoded.
		String url = "https://api.shop.example/laravel/public/api/getMoneyCoupon"
				+ "?adminName=" + AppConstants.nickname
				+ "&adminPwd=" + AppConstants.password
				+ "&version=1"
				+ "&price=" + price;
		return buildGetRequest(listener, url, "https://api.shop.example/laravel/public/api/getMoneyCoupon");
	}

	/**
	 * 发现文章详情
	 */
	public StringRequest getFindArticle(StringListener listener, String id) {
		// Channel is absent and is appended by buildGetRequest.
		String url = " http://api.shop.example/shop-v2/wwwroot/api/app/getFindArticle?"+
				"id=" + id
				+ "&version=1";

		return buildGetRequest(listener, url, " http://api.shop.example/shop-v2/wwwroot/api/app/getFindArticle");
	}

	public StringRequest exchange(StringListener listener, String orderId) {
		// The orderId argument is sent under the key "id".
		Map<String, String> params = new HashMap<String, String>();

		params.put("adminName", AppConstants.nickname);
		params.put("adminPwd", AppConstants.password);
		params.put("id", orderId);

		params.put("version", "1");
		params.put("channel", "android");

		String url = " https://api.shop.example/shop-v3/wwwroot/api/app/exchange";
		return sendSignedRequest(listener,  url, params, url);

	}

}
