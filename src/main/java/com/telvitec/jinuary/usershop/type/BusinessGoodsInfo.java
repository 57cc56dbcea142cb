/*
 * Holds one goods item in a business's list: picture, title, price, statue and its name, stock
 * total, sale count and ydsp_id.
 */
package com.telvitec.jinuary.usershop.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class BusinessGoodsInfo implements ResponseObject {

    public String pic = "";
    public String title = "";
    public String price = "";
    public int statue;
    public String statue_name = "";
    public String b_pic = "";
    public String s_pic = "";
    public int totale_num;
    public int sale_num;
    public int ydsp_id;

}
