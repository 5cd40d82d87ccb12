// Stand-in for the AMap map SDK (com.amap.api.maps): a marker animation.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;

public abstract class Animation {
    protected Interpolator interpolator;
    protected long duration = 250L;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Where a marker that starts at start is when the animation ends. */
    public abstract LatLng endPosition(LatLng start);
}
