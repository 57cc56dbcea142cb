/*
 * Response holding a user's balance, integral and mobile as strings, plus an int coupon count.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class UserBalanceInfo implements ResponseObject {
	private static final long serialVersionUID = 1L;
	public String balance="";//余额
	public int couponNum;//红包数量
	public String integral="";//积分数量
	public String mobile="";//手机号
	public UserBalanceInfo(){

	}
	/**
	 * mobile is not set here and stays empty.
	 */
	public UserBalanceInfo(String balance,int coupon,String integral){
		this.balance=balance;
		this.couponNum=coupon;
		this.integral=integral;
	}
}
