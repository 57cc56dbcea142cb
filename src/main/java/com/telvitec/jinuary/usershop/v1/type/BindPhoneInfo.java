/*
 * Carries a phone number with the new nickname and password used when binding it, all empty by
 * default.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 绑定手机号码
 *
 */
public class BindPhoneInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	
	public String newNickName = "";
	public String newPassword = "";
	public String phone = "";
}
