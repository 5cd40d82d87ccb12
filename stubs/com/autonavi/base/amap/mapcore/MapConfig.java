// Stand-in for the AMap map SDK's map core (com.autonavi.base.amap.mapcore): a map's settings.
package com.autonavi.base.amap.mapcore;

public class MapConfig {
    private String mapLanguage = "zh_cn";
    private boolean customStyleEnable;

    /** "zh_cn" or "en" */
    public String getMapLanguage() {
        return mapLanguage;
    }

    public boolean isCustomStyleEnable() {
        return customStyleEnable;
    }
}
