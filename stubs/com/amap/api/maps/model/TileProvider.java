// Stand-in for the AMap map SDK (com.amap.api.maps): where a tile overlay's tiles come from.
package com.amap.api.maps.model;

public interface TileProvider {
}
