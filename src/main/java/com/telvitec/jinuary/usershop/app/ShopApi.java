/*
 * Builds one StringRequest per remote shop operation by handing a StringListener and an endpoint
 * address to helpers inherited from ApiClient. Read operations concatenate their arguments,
 * usually with the nickname and password imported from AppConstants, into a query string for
 * buildGetRequest, sometimes adding a second address. Write and search operations collect named
 * string fields in a map and pass it, with the endpoint and a second address, to
 * sendSignedRequest. Some of these start from buildCommonParams; the rest add adminName, adminPwd,
 * version and channel themselves. The class declares no fields, so the imported nickname and
 * password are the only values the methods share.
 */
package com.telvitec.jinuary.usershop.app;

import com.telvitec.jinuary.common.api.StringListener;
import com.telvitec.jinuary.common.net.request.StringRequest;

import java.util.HashMap;
import java.util.Map;

import static com.telvitec.jinuary.usershop.app.AppConstants.nickname;
import static com.telvitec.jinuary.usershop.app.AppConstants.password;

/**
 * Adds no constructor or state; every public method returns whatever request object the inherited
 * helper builds for it.
 */
public class ShopApi extends ApiClient {

    /**
     * The account name and password travel in the query string as adminName and adminPwd, next to
     * the fixed version=1 and channel=android flags.
     */
    public StringRequest getBusinessBrand(StringListener listener) {
        return buildGetRequest(listener,
                "https://api.cardshop.example/laravel/public/api/getBusinessBrand?version=1&channel=android&adminName=" + nickname + "&adminPwd=" + password);
    }

    /**
     * page is appended as its decimal text, so page 2 yields page=2; no range is checked here, so
     * 0 or a negative number is sent as given.
     */
    public StringRequest getBusinessGoodsList(StringListener listener, int page) {
        return buildGetRequest(listener,
                "https://api.cardshop.example/laravel/public/api/getBusinessGoodsList?adminName=" + nickname + "&page=" + page + "&version=1&channel=android&adminPwd=" + password);
    }


    /**
     * Sends no account fields. brandType is appended unchanged, and a null argument becomes the
     * text type=null through string concatenation.
     */
    public StringRequest getBrandList(StringListener listener, String brandType) {
        return buildGetRequest(listener, " http://api.cardshop.example/yami-v3/wwwroot/api/App/getBrandList?version=1&channel=android&type=" + brandType);
    }

    /**
     * Uses the three-argument form of buildGetRequest, whose second address names getOrderList
     * rather than the getSaleOrderList path in the query.
     */
    public StringRequest getSaleOrderList(StringListener listener, String type, int page) {
        return buildGetRequest(listener,
                "https://api.cardshop.example/laravel/public/api/getSaleOrderList?adminName=" + nickname + "&page=" + page + "&version=1&channel=android&adminPwd=" + password + "&type=" + type,
                "https://api.cardshop.example/laravel/public/api/getOrderList");
    }

    /**
     * 获取附近商品
     */
    public StringRequest getNearbyGoods(StringListener listener, String longitude, String latitude) {
        // Starts from the map returned by buildCommonParams. If that map already holds one of the
        // keys added below, put replaces that value.
        Map<String, String> data = buildCommonParams();
        // The type is fixed at "2" here, while getGoodsByBrandType sends the caller's type to the
        // same getGoods endpoint.
        data.put("type", "2");
        data.put("longitude", longitude);
        data.put("latitude", latitude);

        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/getGoods",  data, "https://api.cardshop.example/laravel/public/api/getGoods");
    }

    /**
     * 搜索
     */
    public StringRequest search(StringListener listener, String searchType, String brand_name, int page) {
        // Builds the whole map itself rather than calling buildCommonParams, so the account and
        // version fields are written out here.
        Map data = new HashMap();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("search_type", searchType);
        data.put("brand_name", brand_name);
        // page is turned into text by concatenation, so 1 becomes "1"; the page size is always the
        // text "10".
        data.put("page", page + "");
        data.put("pagesize", "" + 10);
        data.put("version", "1");
        data.put("channel", "android");

        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/search", data, "https://api.cardshop.example/laravel/public/api/search");
    }


    /**
     * The caller's goods_id is sent under the key ydsp_id, along with the two coordinate strings.
     */
    public StringRequest getGoodsInfo(StringListener listener, String goods_id, String longitude, String latitude) {
        Map<String, String> data = buildCommonParams();
        data.put("longitude", longitude);
        data.put("latitude", latitude);
        data.put("ydsp_id", goods_id);

        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/getGoodsInfo", data, "https://api.cardshop.example/laravel/public/api/getGoodsInfo");

    }

    /**
     * The card number and card password are added as plain map entries, beside the order_id and
     * ddsp_id that identify the order and its line.
     */
    public StringRequest sendOrder(StringListener listener, String order_id, String ddsp_id, String card_number, String card_password) {
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("order_id", order_id);
        data.put("ddsp_id", ddsp_id);
        data.put("card_number", card_number);
        data.put("card_password", card_password);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/sendOrder", data, "https://api.cardshop.example/laravel/public/api/sendOrder");

    }

    //按品类查询
    public StringRequest getGoodsByBrandType(StringListener listener, String brand_type_id, String type, String page, String longitude, String latitude) {
        // Unlike search, page arrives here already as a String and is stored without conversion.
        Map<String, String> data = buildCommonParams();
        data.put("type", type);
        data.put("longitude", longitude);
        data.put("latitude", latitude);
        data.put("brand_type_id", brand_type_id);
        data.put("page", page);
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/getGoods", data, "https://api.cardshop.example/laravel/public/api/getGoods");

    }

    //转单
    public StringRequest transOrder(StringListener listener, String order_id, String action, String ddsp_id, String card_number, String card_password, String reason) {
        // Carries the same card fields as sendOrder, plus action and reason, and sends them to the
        // transOrder endpoint.
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("order_id", order_id);
        data.put("action", action);
        data.put("ddsp_id", ddsp_id);
        data.put("card_number", card_number);
        data.put("card_password", card_password);
        data.put("reason", reason);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/transOrder", data, "https://api.cardshop.example/laravel/public/api/transOrder");

    }

    /**
     * Targets the same search endpoint as search, with six more filter keys: brand_type_id, shequ,
     * min, max, minzk and maxzk. HashMap accepts null values, so an unused filter passed as null
     * is still stored under its key.
     */
    public StringRequest searchWithFilters(StringListener listener, String search_type, String brand_name, String brand_type_id, String shequ, String min, String max, String minzk, String maxzk, int page) {
        Map data = new HashMap();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("search_type", search_type);
        data.put("brand_name", brand_name);
        data.put("brand_type_id", brand_type_id);
        data.put("shequ", shequ);
        data.put("min", min);
        data.put("max", max);
        data.put("minzk", minzk);
        data.put("maxzk", maxzk);
        data.put("page", page + "");
        data.put("pagesize", "" + 10);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/search", data, "https://api.cardshop.example/laravel/public/api/search");

    }

    /**
     * The ticket and contact fields are stored under keys matching their parameter names. The
     * order of the put calls does not matter, because HashMap keeps no insertion order.
     */
    public StringRequest createTicketOrder(StringListener listener, String type, String ticket_class, String ticket_no, String ticket_name, String email, String name, String mobile, String address, String order_id) {
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("type", type);
        data.put("ticket_class", ticket_class);
        data.put("ticket_name", ticket_name);
        data.put("ticket_no", ticket_no);
        data.put("email", email);
        data.put("name", name);
        data.put("mobile", mobile);
        data.put("address", address);
        data.put("order_id", order_id);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/createTicketOrder", data, "https://api.cardshop.example/laravel/public/api/createTicketOrder");

    }

    /**
     * The map ends with seventeen entries: the thirteen card and listing arguments, the two
     * account fields, and version and channel. Prices and total_num stay strings and are not
     * parsed or checked here.
     */
    public StringRequest saleCard(StringListener listener, String card_id, String validity, String card_class, String card_extra,
                      String market_price, String sale_price, String brand_shop_id, String info, String card_number,
                      String card_password, String total_num, String recovery, String mobile) {

        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("card_id", card_id);
        data.put("validity", validity);
        data.put("card_class", card_class);
        data.put("card_extra", card_extra);
        data.put("market_price", market_price);
        data.put("sale_price", sale_price);
        data.put("brand_shop_id", brand_shop_id);
        data.put("info", info);
        data.put("card_number", card_number);
        data.put("card_password", card_password);
        data.put("total_num", total_num);
        data.put("recovery", recovery);
        data.put("mobile", mobile);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/saleCard", data, "https://api.cardshop.example/laravel/public/api/saleCard");

    }

    /**
     * Sends only the fixed version and channel flags with no account fields, as getArea and
     * getBrandInfo also do.
     */
    public StringRequest getBrandTypeList(StringListener listener) {
        return buildGetRequest(listener, "http://api.cardshop.example/laravel/public/api/getBrandTypeList?version=1&channel=android");
    }

    /**
     * Follows the same pattern as getBusinessGoodsList: the account fields come first and page is
     * appended as decimal text.
     */
    public StringRequest getBrandOrderList(StringListener listener, int page) {
        return buildGetRequest(listener, "https://api.cardshop.example/laravel/public/api/getBrandOrderList?adminName=" + nickname + "&page=" + page + "&version=1&channel=android&adminPwd=" + password);
    }

    /**
     * The order_id is appended unchanged. The second address, getOrderInfo, is the same one that
     * getBrandOrderInfo passes.
     */
    public StringRequest getSaleOrderInfo(StringListener listener, String order_id) {
        return buildGetRequest(listener,
                "https://api.cardshop.example/laravel/public/api/getSaleOrderInfo?adminName=" + nickname + "&adminPwd=" + password + "&order_id=" + order_id + "&version=1&channel=android",
                "https://api.cardshop.example/laravel/public/api/getOrderInfo");
    }

    /**
     * The int statue is converted to text, so 0 becomes "0". It is sent under the key statue, the
     * same key postConfirmGoods fills from a String.
     */
    public StringRequest postBusinessGoods(StringListener listener, String ydsp_id, int statue) {
        Map data = new HashMap();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("ydsp_id", ydsp_id);
        data.put("statue", statue + "");
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/postBusinessGoods", data, "https://api.cardshop.example/laravel/public/api/postBusinessGoods");
    }

    /**
     * Sends the order_id and the caller's type with the account fields to cancelBusinessOrder.
     */
    public StringRequest cancelBusinessOrder(StringListener listener, String order_id, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("order_id", order_id);
        data.put("type", type);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/cancelBusinessOrder", data, "https://api.cardshop.example/laravel/public/api/cancelBusinessOrder");
    }

    /**
     * num and coupon_id are stored as the caller gives them, and a null coupon_id is kept as a
     * null value in the HashMap.
     */
    public StringRequest buyOrder(StringListener listener, String ydsp_id, String num, String coupon_id) {
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("ydsp_id", ydsp_id);
        data.put("num", num);
        data.put("coupon_id", coupon_id);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/buyOrder", data, "https://api.cardshop.example/laravel/public/api/buyOrder");
    }

    /**
     * Takes only a listener, so the query string is the same on every call.
     */
    public StringRequest getArea(StringListener listener) {
        return buildGetRequest(listener, "http://api.cardshop.example/laravel/public/api/getArea?version=1&channel=android");
    }

    public StringRequest getConfirmGoodsList(StringListener listener, int page) {
        return buildGetRequest(listener, "https://api.cardshop.example/laravel/public/api/getConfirmGoodsList?adminName=" + nickname + "&page=" + page + "&version=1&channel=android&adminPwd=" + password);
    }

    /**
     * brandId is placed between the account name and the fixed flags in the query string.
     */
    public StringRequest prepareData(StringListener listener, String brandId) {
        return buildGetRequest(listener, "https://api.cardshop.example/laravel/public/api/prepareData?adminName=" + nickname + "&brand_id=" + brandId + "&version=1&channel=android&adminPwd=" + password);
    }

    /**
     * Sends the real name and credential number to the user path of the yami-v3 service rather
     * than the laravel one.
     */
    public StringRequest realAuth(StringListener listener, String real_name, String credent_no) {
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("real_name", real_name);
        data.put("credent_no", credent_no);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, " https://api.cardshop.example/yami-v3/wwwroot/api/user/realAuth", data, " https://api.cardshop.example/yami-v3/wwwroot/api/user/realAuth");

    }

    /**
     * Sends express and express_name with the order_id to sendTicketOrder.
     */
    public StringRequest sendTicketOrder(StringListener listener, String order_id, String express, String express_name) {
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("order_id", order_id);
        data.put("express", express);
        data.put("express_name", express_name);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/sendTicketOrder", data, "https://api.cardshop.example/laravel/public/api/sendTicketOrder");

    }

    /**
     * Asks for the shop tied to the imported account and takes no other arguments.
     */
    public StringRequest getBusinessShop(StringListener listener) {
        return buildGetRequest(listener, "https://api.cardshop.example/laravel/public/api/getBusinessShop?adminName=" + nickname + "&version=1&channel=android&adminPwd=" + password);
    }

    /**
     * Mirrors getSaleOrderInfo, using the brand order path in the query and the same getOrderInfo
     * second address.
     */
    public StringRequest getBrandOrderInfo(StringListener listener, String order_id) {
        return buildGetRequest(listener, "https://api.cardshop.example/laravel/public/api/getBrandOrderInfo?adminName=" + nickname + "&adminPwd=" + password + "&order_id=" + order_id + "&version=1&channel=android", "https://api.cardshop.example/laravel/public/api/getOrderInfo");
    }

    /**
     * Sends the order_id and type with the account fields to getPayType.
     */
    public StringRequest getPayType(StringListener listener, String order_id, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("order_id", order_id);
        data.put("type", type);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/getPayType", data, "https://api.cardshop.example/laravel/public/api/getPayType");

    }

    /**
     * The password parameter shadows the statically imported password, so inside this method the
     * name refers to the caller's value. The map gets only version, mobile, code and password,
     * with no adminName, adminPwd or channel.
     */
    public StringRequest resetPassword(StringListener listener, String mobile, String code, String password) {
        Map<String, String> data = new HashMap<>();
        data.put("version", "1");
        data.put("mobile", mobile);
        data.put("code", code);
        // This stores the method's password argument, not the AppConstants value.
        data.put("password", password);
        return sendSignedRequest(listener, " https://api.cardshop.example/yami-v3/wwwroot/api/user/forgetPassword", data, " https://api.cardshop.example/yami-v3/wwwroot/api/user/register");

    }

    /**
     * Like getBusinessShop, takes only a listener and sends the imported account fields.
     */
    public StringRequest getHomePage(StringListener listener) {
        return buildGetRequest(listener, "https://api.cardshop.example/laravel/public/api/getHomePage?adminName=" + nickname + "&version=1&channel=android&adminPwd=" + password);
    }

    /**
     * ydsp_id is appended unchanged after the account name.
     */
    public StringRequest getConfirmGoodsInfo(StringListener listener, String ydsp_id) {
        return buildGetRequest(listener, "https://api.cardshop.example/laravel/public/api/getConfirmGoodsInfo?adminName=" + nickname + "&ydsp_id=" + ydsp_id + "&version=1&channel=android&adminPwd=" + password);
    }

    /**
     * The status argument is stored under the key statue, the same key postBusinessGoods uses.
     */
    public StringRequest postConfirmGoods(StringListener listener, String ydsp_id, String status) {
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("ydsp_id", ydsp_id);
        data.put("statue", status);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/postConfirmGoods", data, "https://api.cardshop.example/laravel/public/api/postConfirmGoods");
    }

    /**
     * order_id is appended last, after adminPwd.
     */
    public StringRequest getTicketOrder(StringListener listener, String order_id) {
        return buildGetRequest(listener, "https://api.cardshop.example/laravel/public/api/getTicketOrder?adminName=" + nickname + "&version=1&channel=android&adminPwd=" + password + "&order_id=" + order_id);
    }

    /**
     * Sends only brand_id with the fixed flags and no account fields.
     */
    public StringRequest getBrandInfo(StringListener listener, String brand_id) {
        return buildGetRequest(listener,
                "http://api.cardshop.example/laravel/public/api/getBrandInfo?version=1&channel=android&brand_id=" + brand_id);

    }

    /**
     * Sends just the order_id with the account fields and fixed flags to delayOrder.
     */
    public StringRequest delayOrder(StringListener listener,String orderId){
        Map<String, String> data = new HashMap<>();
        data.put("adminName", nickname);
        data.put("adminPwd", password);
        data.put("order_id",orderId);
        data.put("version", "1");
        data.put("channel", "android");
        return sendSignedRequest(listener, "https://api.cardshop.example/laravel/public/api/delayOrder", data, "https://api.cardshop.example/laravel/public/api/delayOrder");
    }
}
