// Stand-in for the AMap map SDK (com.amap.api.maps): a marker on the map, placed at a coordinate or
// fixed to a screen pixel.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

public final class Marker {
    private final Projection projection;
    private final MarkerOptions options;
    private LatLng position;
    private Point pixel;
    private float zIndex;
    private Animation animation;

    public Marker(Projection projection, MarkerOptions options) {
        this.projection = projection;
        this.options = options;
    }

    /** A marker fixed to a pixel is at the coordinate under that pixel. */
    public LatLng getPosition() {
        return pixel != null ? projection.fromScreenLocation(pixel) : position;
    }

    public void setPositionByPixels(int x, int y) {
        pixel = new Point(x, y);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Puts the marker where the animation ends. */
    public void startAnimation() {
        // The SDK moves the marker over the animation's duration. This stub jumps straight to the
        // end point and never uses the duration.
        if (animation == null) return;
        LatLng start = getPosition();
        LatLng end = animation.endPosition(start);
        if (pixel != null) {
            pixel = projection.toScreenLocation(end);
        } else {
            position = end;
        }
    }
}
