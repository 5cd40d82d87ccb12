// Stand-in for the AMap map SDK (com.amap.api.maps.offlinemap): the offline maps on offer and their
// downloads. The list of offline maps comes from AMap's server, which can't be reached here: the
// list is empty, so no city can be downloaded.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public class OfflineMapManager {
    public interface OfflineLoadedListener {
        /** The list of offline maps is ready. */
        void onVerifyComplete();
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private final ArrayList<OfflineMapProvince> provinces = new ArrayList<>();
    private OfflineMapDownloadListener downloadListener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.downloadListener = listener;
    }

    /** Told (through the main looper) once the list is loaded. */
    public void setOnOfflineLoadedListener(final OfflineLoadedListener listener) {
        // The listener is posted at once, with the list still empty, where AMap calls it only
        // after fetching the list from its server.
        new Handler(Looper.getMainLooper()).post(listener::onVerifyComplete);
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return provinces;
    }

    /** No offline map is on offer (the list is empty), so none can be downloaded. */
    public void downloadByCityName(String cityName) throws AMapException {
        throw new AMapException("无此城市的离线地图: " + cityName);
    }

    /** Nothing is being downloaded, so there is nothing to pause or restart. */
    public void pause() {
    }

    public void restart() {
    }

    public void destroy() {
        downloadListener = null;
    }
}
