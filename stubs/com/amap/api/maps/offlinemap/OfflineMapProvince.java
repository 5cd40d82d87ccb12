// Stand-in for the AMap map SDK (com.amap.api.maps.offlinemap): a province and its cities.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
    private String provinceName;
    private ArrayList<OfflineMapCity> cityList = new ArrayList<>();

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<OfflineMapCity> cityList) {
        this.cityList = cityList;
    }
}
