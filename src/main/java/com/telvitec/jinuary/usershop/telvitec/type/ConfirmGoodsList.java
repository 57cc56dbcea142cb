/*
 * Holds one row of a goods list: title, statue, picture, price, goods type id and name, plus two
 * extra fields.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class ConfirmGoodsList implements ResponseObject {
    public String title = "";
    public int ydsp_id;
    public int statue;
    public String pic = "";
    public String price = "";
    public String add_date = "";
    public String extra1 = "";
    /**
     * Declared as Object, so it can hold a non-string value; it starts as an empty string.
     */
    public Object extra2 = "";
    public String b_pic = "";
    public String s_pic = "";
    public int goods_type_id;//分类ID
    public String statue_name = "";//状态名字
    public String goods_type_name = "";//分类名字

    public List<String> goods_type_extra = new ArrayList<>();


}
