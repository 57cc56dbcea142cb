/*
 * Models a three-level region tree: each CityInfo province holds CityEntity cities, each holding
 * AreaEntity areas, all with id, parent_id and city_name; CityPickerDialog reads the names level
 * by level.
 */
package com.telvitec.jinuary.usershop.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市实体类
 */
public class CityInfo implements ResponseObject{
    public int id;
    public int parent_id;
    /**
     * city_name starts null at every level.
     */
    public String city_name;
    public List<CityEntity> city = new ArrayList<>();

    public static class CityEntity implements ResponseObject{
        public int id;
        public int parent_id;
        public String city_name;
        public List<AreaEntity> area = new ArrayList<>();

        public static class AreaEntity implements ResponseObject{
            public int id;
            public int parent_id;
            public String city_name;

        }
    }
}
