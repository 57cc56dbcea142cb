/*
 * Holds one goods item as shown to buyers, with prices, pictures, shop, goods type, card, share
 * and location fields, plus BrandDetailInfo entries in brand_info.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class GoodsInfo implements ResponseObject {
    /**
     * price and yuanjia default to "0", so they parse as numbers before being assigned.
     */
    public String price = "0";
    public String yuanjia = "0";
    /**
     * Unlike most string fields here, title and goods_type_name start as null.
     */
    public String title;
    public String b_pic = "";
    public String s_pic = "";
    public String shop_name = "";
    public int goods_type_id;
    public String goods_type_name;
    public int ydsp_id;
    public int totale_num;
    public int pi_ci_id;
    public List<String> extra = new ArrayList<>();
    public String card_type_extra = "";
    public String info = "";
    public String card_type = "";
    public int brand_shop_id;
    public int is_recovery;
    public String shop_mobile = "";
    public String share_mobile="";
    public String transinfo = "";
    public String url = "";
    public int distance;
    public String from_mobile = "";
    public List<BrandDetailInfo> brand_info = new ArrayList<>();
}
