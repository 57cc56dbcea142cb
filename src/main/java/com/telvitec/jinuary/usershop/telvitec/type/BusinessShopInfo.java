/*
 * Holds a business shop's contact, location (province, city, area, shequ), licence and info
 * strings, all defaulting to empty, and an int shop_level that defaults to 0.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class BusinessShopInfo implements ResponseObject {
    public String name = "";
    public String mobile = "";
    public String province = "";
    public String city = "";
    public String area = "";
    public String shequ = "";
    public String b_licence = "";
    public String s_licence = "";
    public String info = "";
    public int shop_level;
}
