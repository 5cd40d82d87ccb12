// Stand-in for the AMap map SDK (com.amap.api.maps): how a tile overlay is made.
package com.amap.api.maps.model;

public class TileOverlayOptions {
    private TileProvider tileProvider;
    private int memCacheSize;
    private int diskCacheSize;
    private boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        memCacheSize = size;
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        diskCacheSize = size;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
