// Stand-in for the AMap map SDK (com.amap.api.maps): where the map gets the user's position from.
package com.amap.api.maps;

public interface LocationSource {
    /** The map's own receiver of positions. */
    interface OnLocationChangedListener {
    }

    /**
     * In the SDK, OnLocationChangedListener has onLocationChanged(Location), which passes fixes to
     * the map. In this stub it has no method, so no fix reaches the map.
     */
    void activate(OnLocationChangedListener listener);

    void deactivate();
}
