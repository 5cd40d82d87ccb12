// Stand-in for the AMap search SDK (com.amap.api.services): reverse geocoding, answered from the
// stand-in's place list (core.Places): the address of the known place nearest to the point. The
// answer comes through the main looper, as the server's would; code 1000 is success (with no
// places known, the address is null).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The query's radius and coordinate type are never read: the nearest known place answers
     * however far away it is, where AMap searches only within the radius.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLng at = new LatLng(query.point.getLatitude(), query.point.getLongitude());
        PoiItem nearest = null;
        float best = Float.MAX_VALUE;
        for (PoiItem place : Places.load()) {
            float d = AMapUtils.calculateLineDistance(at,
                    new LatLng(place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude()));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        final RegeocodeResult result = new RegeocodeResult(
                new RegeocodeAddress(nearest == null ? null : Places.area(nearest) + nearest.getSnippet()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRegeocodeSearched(result, 1000);
        });
    }
}
