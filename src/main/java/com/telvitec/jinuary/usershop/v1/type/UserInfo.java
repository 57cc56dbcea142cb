/*
 * Account response for one user: ids, profile, bank details, real-name verification fields, levels
 * and a coupon count. It supports copying through clone.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class UserInfo implements ResponseObject, Cloneable {

    private static final long serialVersionUID = 1L;

    public String account_id= "";//账号id

    public String user_id = "";//用户id

    public String shop_id = "";//优聚馆id

    public String img = "";//用户头像

    public String bound = "";//绑定

    public String mobile_no = "";//手机号

    public String nick_name = "";//名字

    public String password = "";//账户密码

    /** 微信账号 */
    public String wxNo = "";

    /*银行*/
    public String bankName = "";
    public String bankNumber = "";
    public String bankProvince = "";
    public String bankCity = "";

    /*工行*/
    public String branch = "";
    public String bank="";


    /*实名认证信息,是否实名认证使用realName是否为空来判断*/
    public String realName="";
    public String credentNo = "";
    public String credentType = "";

    public String userLevel = "0";//等级处于团长,0:会员,1-优,2-级,3-注册审核,4-黑名单
    /**
     * Stored as an int, unlike userLevel, which is a numeric string.
     */
    public int shop_level = 0;//1:会员，2：合作商，3：城市经理，4：合伙人，5：总经理
    public int confirm_brand_id = 0;//被授权品牌id

    public int couponNum;//红包数量

	/**
	 * Object.clone makes a shallow field copy. Every field here is a String or an int, so the copy
	 * shares no mutable state with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
