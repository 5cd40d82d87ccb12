// Stand-in for the AMap map SDK's map core (com.autonavi.base.amap.api.mapcore): what a map offers
// its helpers (tile overlays, custom styles, its settings).
package com.autonavi.base.amap.api.mapcore;

import android.os.RemoteException;

import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.autonavi.base.amap.mapcore.MapConfig;

public interface IAMapDelegate {
    MapConfig getMapConfig();

    TileOverlay addTileOverlay(TileOverlayOptions options) throws RemoteException;

    void setCustomMapStyle(boolean enabled, byte[] styleData);

    void setRunLowFrame(boolean runLowFrame);
}
