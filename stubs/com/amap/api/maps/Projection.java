// Stand-in for the AMap map SDK (com.amap.api.maps): turns coordinates into pixels of the map view
// and back, around the camera's centre (a plain equirectangular projection, 256 px per 360 degrees at
// zoom 0, doubling with each zoom level).
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final View view;
    private final CameraPosition camera;

    Projection(View view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    private double degreesPerPixel() {
        // The SDK projects with Web Mercator, so north-south spacing grows towards the poles. Here
        // both axes share one scale, and points far from the centre land elsewhere than on the
        // real map.
        return 360.0 / (256.0 * Math.pow(2, camera.zoom));
    }

    public Point toScreenLocation(LatLng latLng) {
        double d = degreesPerPixel();
        int x = (int) Math.round(view.getWidth() / 2.0 + (latLng.longitude - camera.target.longitude) / d);
        int y = (int) Math.round(view.getHeight() / 2.0 - (latLng.latitude - camera.target.latitude) / d);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double d = degreesPerPixel();
        return new LatLng(camera.target.latitude - (point.y - view.getHeight() / 2.0) * d,
                camera.target.longitude + (point.x - view.getWidth() / 2.0) * d);
    }
}
