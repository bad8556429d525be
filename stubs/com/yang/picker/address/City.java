/*
 * Small replacement of com.yang.picker's City model (own code, written from its callers). Gson
 * fills it from assets/address.txt; RegionSQLiteHelper from the kjs_region table.
 */
package com.yang.picker.address;

import java.util.ArrayList;

public class City {

    private String areaId;
    private String areaName;
    private String parent_code;
    private ArrayList<County> counties = new ArrayList<County>();

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getParent_code() {
        return parent_code;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }

    public ArrayList<County> getCounties() {
        return counties;
    }

    public void setCounties(ArrayList<County> counties) {
        this.counties = counties;
    }
}
