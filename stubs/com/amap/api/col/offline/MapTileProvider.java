// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): the provider of
// the foreign-language and world-grid tiles, which come from AMap's tile server; here no tiles.
package com.amap.api.col.offline;

import com.amap.api.maps.model.TileProvider;
import com.autonavi.base.amap.mapcore.MapConfig;

public class MapTileProvider implements TileProvider {
    private final MapConfig mapConfig;

    public MapTileProvider(MapConfig mapConfig) {
        this.mapConfig = mapConfig;
    }
}
