/*
 * Carries the string fields of an app payment request: app and partner ids, prepay id, package
 * value, nonce, timestamp and signature, each empty by default.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class WxPayReq implements ResponseObject{
    private static final long serialVersionUID = 1L;
    public String appid = "";

    public String prepayid = "";

    public String packageValue = "";

    public String noncestr = "";

    public String partnerid = "";

    public String timestamp = "";

    public String sign = "";

    /**
     * Returns Object's class-name-and-hash form, so field values never appear in the text.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
