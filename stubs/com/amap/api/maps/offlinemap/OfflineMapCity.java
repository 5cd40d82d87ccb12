// Stand-in for the AMap map SDK (com.amap.api.maps.offlinemap): one city's offline map and how far
// its download has got.
package com.amap.api.maps.offlinemap;

/** state 6: not downloaded (the others as the offline-map page draws them). */
public class OfflineMapCity {
    /**
     * Nothing here sets city, pinyin, jianpin or size, so they stay null and 0. The SDK fills them
     * from its city list.
     */
    private String city;
    private String pinyin;
    private String jianpin;
    private long size;
    private int state = 6;
    private int completeCode;

    public String getCity() {
        return city;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getJianpin() {
        return jianpin;
    }

    /** bytes */
    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** percent done */
    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }
}
