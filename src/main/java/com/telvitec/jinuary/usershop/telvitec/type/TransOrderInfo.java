/*
 * Holds one transaction order: ids and type codes, dates, price, coupon and payment amounts as
 * strings, order number, goods picture and type names, sender and receiver contacts, and the card
 * entries it includes.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class TransOrderInfo implements ResponseObject {
    public int id;
    public int type;
    public String create_date = "";
    public String price = "";
    public String coupon_money = "";//(优惠券金额)
    public String zhifu_date = "";
    public String send_time = "";
    public String ding_danno = "";
    public String zfmoney = "";
    public String name = "";//商品名称
    public String b_pic = "";
    public String s_pic = "";

    public String order_type_name = "";
    public String goods_type_name = "";
    public int ding_dan_type;
    public int pi_ci_id;

    public String receive_name = "";
    public String receive_mobile = "";
    public String send_name = "";
    public String send_mobile = "";

    public List<CardEntity> card = new ArrayList<>();

    /**
     * One card within the order: number, password, prices, type info and extra strings, with
     * ddsp_id and card_type_extra as ints defaulting to 0.
     */
    public static class CardEntity implements ResponseObject {
        public String info = "";
        public String goods_type_name = "";
        public String card_number = "";
        public String card_password = "";
        public String price = "";
        public String yuanjia = "";
        public List<String> extra = new ArrayList<>();
        public int ddsp_id;
        public int card_type_extra;

    }
}
