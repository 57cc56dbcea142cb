/*
 * Holds an order invoice request: id, invoice type and class codes, invoice number and title, and
 * the recipient's contact and address details.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class OrderTicketInfo implements ResponseObject {

    public int id;
    public int type;//发票类型
    public String ticket_no = "";//发票代号
    public String ticket_name = "";//发票抬头
    public int ticket_class;//开票类型
    public String name = "";//收件人姓名
    public String mobile = "";//收件人手机
    public String address = "";//收件人地址
    public String email = "";//收件人邮箱

}
