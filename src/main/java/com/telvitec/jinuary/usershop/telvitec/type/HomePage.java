/*
 * Groups the home page content: banners, BrandInfo entries, Toutiao items, GoodsInfo entries and a
 * share count string, each list starting empty.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.BannerInfo;

import java.util.ArrayList;
import java.util.List;

public class HomePage implements ResponseObject {
    public List<BannerInfo> banner = new ArrayList<>();
    public List<BrandInfo> brand = new ArrayList<>();
    public List<Toutiao> toutiao = new ArrayList<>();
    public List<GoodsInfo> goods = new ArrayList<>();
    public String share_count = "";

    /**
     * One Toutiao item: content text and a url, both defaulting to empty.
     */
    public static class Toutiao implements ResponseObject {
        public String content = "";
        public String url = "";
    }
}
