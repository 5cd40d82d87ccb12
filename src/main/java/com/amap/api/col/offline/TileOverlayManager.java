/*
 * Keeps two tile overlays in step with two settings: one is shown when the map language is "en",
 * the other when MapsInitializer asks for the world grid map. refresh applies the language setting
 * first, then the grid setting. Both overlays are created together the first time either setting
 * is on, and after that a setting change only toggles visibility, with the shown flags holding the
 * last applied value.
 */
package com.amap.api.col.offline;

import android.os.RemoteException;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

public final class TileOverlayManager {

    private final IAMapDelegate mapDelegate;

    private boolean overlayShown = false;
    private TileOverlay overlay;
    private boolean gridOverlayShown = false;
    private TileOverlay gridOverlay;


    public TileOverlayManager(IAMapDelegate map) {
        super();
        this.mapDelegate = map;
    }

    /**
     * Both overlays come from one options object with the same tile provider, and both start with
     * visibility equal to overlayShown at creation time. Example: a first refresh with language
     * "en" creates both hidden, then refreshOverlay shows only the first, and with the grid
     * setting off the grid overlay stays hidden.
     */
    private void addOverlays() {
        if (overlay == null) {
            MapTileProvider tileProvider = new MapTileProvider(mapDelegate.getMapConfig());
            TileOverlayOptions options = new TileOverlayOptions().tileProvider(tileProvider);
            options.memCacheSize(10 * 1024 * 1024);
            options.diskCacheSize(20 * 1024);
            options.visible(overlayShown);
            // If the first add throws, overlay stays null, so a later refresh with a setting on
            // tries again.
            try {
                overlay = mapDelegate.addTileOverlay(options);
                gridOverlay = mapDelegate.addTileOverlay(options);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshOverlay() {
        boolean newState = isEnglishLanguage(); //外文地图瓦片、数据加载控制
        if (newState) {
            addOverlays();
        }
        if (overlayShown != newState) {
            overlayShown = newState;
            if (overlay != null) {
                overlay.setVisible(newState);
            }
        }
    }

    private boolean isEnglishLanguage() {
        return mapDelegate == null ? false :
                mapDelegate.getMapConfig().getMapLanguage().equals("en");
    }

    private static boolean isLoadWorldGridMap() {
        return MapsInitializer.isLoadWorldGridMap();
    }

    private void refreshGridOverlay() {
        boolean newState = isLoadWorldGridMap(); //外域地图灰色格网数据
        if (newState) {
            addOverlays();
        }
        if (gridOverlayShown != newState) {
            gridOverlayShown = newState;
            if (gridOverlay != null) {
                gridOverlay.setVisible(newState);
            }
        }
    }

    public void refresh() {
        refreshOverlay();
        refreshGridOverlay();

    }
}
