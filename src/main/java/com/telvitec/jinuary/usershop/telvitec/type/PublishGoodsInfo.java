/*
 * Holds the option lists for publishing goods: goods types, card list entries and brand shops,
 * each list starting empty.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class PublishGoodsInfo implements ResponseObject {
    public List<PublishGoodsTypeEntity> goods_type = new ArrayList<>();
    public List<PublishCardlistEntity> cardlist = new ArrayList<>();
    public List<BrandShopEntity> brand_shop = new ArrayList<>();

    /**
     * Unlike the outer class, the nested entity types do not implement ResponseObject; here name
     * starts null, while the other entities default name to empty.
     */
    public static class PublishGoodsTypeEntity {
        public int id;
        public String name;
        public List<String> a = new ArrayList<>();
        public List<String> attribute = new ArrayList<>();
    }

    public static class PublishCardlistEntity {
        public int id;
        public int type;
        public String name = "";
        public int type_extra;
    }

    public static class BrandShopEntity {
        public int id;
        public String name = "";
    }
}
