/*
 * Small replacement of com.yang.picker's Province model (own code, written from its callers). Gson
 * fills it from assets/address.txt, a JSON array of
 *   {"areaId": "440000", "areaName": "广东省", "cities": [
 *       {"areaId": "440100", "areaName": "广州市", "parent_code": "440000", "counties": [
 *           {"areaId": "440103", "areaName": "荔湾区", "parent_code": "440100"}, ...]}, ...]}
 * RegionSQLiteHelper fills it from the kjs_region table.
 */
package com.yang.picker.address;

import java.util.ArrayList;

public class Province {

    private String areaId;
    private String areaName;
    private ArrayList<City> cities = new ArrayList<City>();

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

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
