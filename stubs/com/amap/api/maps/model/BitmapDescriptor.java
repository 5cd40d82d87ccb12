// Stand-in for the AMap map SDK (com.amap.api.maps): the picture of a marker (here the view it is made from).
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}
