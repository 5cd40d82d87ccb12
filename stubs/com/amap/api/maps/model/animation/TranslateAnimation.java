// Stand-in for the AMap map SDK (com.amap.api.maps): moves a marker towards a coordinate, the way
// the interpolator says.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    @Override
    public LatLng endPosition(LatLng start) {
        if (start == null || target == null) return start;
        float f = interpolator == null ? 1f : interpolator.getInterpolation(1f);
        return new LatLng(start.latitude + (target.latitude - start.latitude) * f,
                start.longitude + (target.longitude - start.longitude) * f);
    }
}
