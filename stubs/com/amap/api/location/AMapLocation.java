// Stand-in for the AMap location SDK (com.amap.api.location): one position fix, or an error code.
package com.amap.api.location;

import android.location.Location;

/** A fix from the device; errorCode 0 means success, otherwise errorInfo says why. */
public class AMapLocation extends Location {
    /**
     * Only the Location fields and an error code are carried; the SDK's AMapLocation also has
     * address and city fields.
     */
    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(Location fix) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "success";
    }

    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
