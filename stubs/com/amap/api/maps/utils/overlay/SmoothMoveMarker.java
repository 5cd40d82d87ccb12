// Stand-in for the AMap map SDK (com.amap.api.maps): a marker that glides along a path of points.
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;

/** Only the path's points move it; none is ever given, so startSmoothMove has nothing to move. */
public class SmoothMoveMarker {
    private final AMap map;
    private int totalDuration;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setTotalDuration(int seconds) {
        totalDuration = seconds;
    }

    public void startSmoothMove() {
    }
}
