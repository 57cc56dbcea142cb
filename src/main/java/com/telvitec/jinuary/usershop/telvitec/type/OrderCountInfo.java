/*
 * Holds the money figures for one order: order id, amounts as Strings, and need_money as a double,
 * each with a getter and setter that read and write the field directly.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class OrderCountInfo implements ResponseObject{

    public String order_id = "";//id
    public String order_money = "";//订单金额
    public String coupon_money = "";//可用优惠券金额
    public String real_money = "";//实际支付金额
    public String balance = "";//可用余额
    /**
     * The only numeric amount here; the String amounts default to empty and must be parsed before
     * arithmetic, and parsing an empty string throws NumberFormatException, while this starts at
     * 0.0 and needs no parsing.
     */
    public double need_money = 0d;//使用优惠券后需要支付的金额

    public double getNeed_money() {
        return need_money;
    }

    public void setNeed_money(double need_money) {
        this.need_money = need_money;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getReal_money() {
        return real_money;
    }

    public void setReal_money(String real_money) {
        this.real_money = real_money;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
