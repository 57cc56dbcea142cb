/*
 * Holds one brand record as public String fields, each defaulting to an empty string except
 * distance, plus a list of BrandDetailInfo entries in info. The fields can be read and written
 * directly or through the accessor pairs below, which read and write the same fields with no
 * conversion or checks. HomePage carries a list of these records.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class BrandInfo implements ResponseObject {
    public String id = "";
    public String add_time = "";
    public String brand_name = "";
    public String description = "";
    public String image = "";
    public String hot = "";
    public String image_thumb = "";
    public String is_delete = "";
    public String brand_type_id = "";
    public String b_pic = "";
    public String s_pic = "";
    /**
     * Defaults to "0" rather than empty, so parsing it as a number works before it is assigned.
     */
    public String distance = "0";
    public String transinfo = "";
    public String url = "";
    /**
     * Starts as an empty list rather than null.
     */
    public List<BrandDetailInfo> info = new ArrayList<>();

    /**
     * Accessors cover only some fields; distance, transinfo, url and info have none and are
     * reached only through the public fields.
     */
    public String getAdd_time() {
        return add_time;
    }

    public String getB_pic() {
        return b_pic;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getBrand_type_id() {
        return brand_type_id;
    }

    public String getDescription() {
        return description;
    }

    public String getHot() {
        return hot;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage_thumb() {
        return image_thumb;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public String getS_pic() {
        return s_pic;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setB_pic(String b_pic) {
        this.b_pic = b_pic;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setBrand_type_id(String brand_type_id) {
        this.brand_type_id = brand_type_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_thumb(String image_thumb) {
        this.image_thumb = image_thumb;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public void setS_pic(String s_pic) {
        this.s_pic = s_pic;
    }
}
