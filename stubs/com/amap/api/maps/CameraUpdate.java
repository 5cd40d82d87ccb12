// Stand-in for the AMap map SDK (com.amap.api.maps): a camera move (new centre, and zoom when given).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** A move with no target leaves the camera where it is. */
    CameraPosition applyTo(CameraPosition current) {
        if (target == null) return current;
        return new CameraPosition(target, zoom != null ? zoom : current.zoom);
    }
}
