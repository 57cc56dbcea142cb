/*
 * Holds one goods entry's details: title, statue and statue_name, dates, prices, card number and
 * password, goods type, shop and user fields; strings default to empty and ints to 0.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.List;

public class ConfirmGoodsInfo implements ResponseObject {
    public String info = "";
    public String share_mobile = "";
    public int ydsp_id;
    public int pi_ci_id;
    public int totale_num;
    public String add_date = "";
    public String title = "";
    public int statue;
    public String end_date = "";

    public String price = "";
    public String yuanjia = "";
    public String card_number = "";
    public String card_password = "";
    public int card_type_extra;
    public String goods_type_name = "";
    public int goods_type_id; //该商品类型
    public int brand_shop_id;
    public int is_recovery;
    public int distance;
    public int card_id;
    public String b_pic = "";
    public String s_pic = "";
    public String shop_name = "";

    public String statue_name = "";
    public String user_name = "";
    public String user_mobile = "";

    /**
     * Left null until assigned, unlike the list fields of GoodsInfo, so check it before iterating.
     */
    public List<String> extra;

}
