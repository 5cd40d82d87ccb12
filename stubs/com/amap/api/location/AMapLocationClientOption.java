// Stand-in for the AMap location SDK (com.amap.api.location): options of AMapLocationClient.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    private boolean onceLocation;
    /**
     * Stored but never read, so the mode changes nothing in this stub.
     */
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    /** true: deliver one fix and stop; false: keep delivering fixes until stopLocation. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }
}
