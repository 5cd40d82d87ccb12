// Stand-in for the AMap map SDK (com.amap.api.maps): a layer of tiles over the map.
package com.amap.api.maps.model;

public class TileOverlay {
    private boolean visible;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
