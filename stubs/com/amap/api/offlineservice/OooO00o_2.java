// Stand-in for the AMap map SDK (com.amap.api.offlineservice): the abstract page of the offline-map
// screen (names as the caller, col.offline.OfflineMapPage, writes them).
package com.amap.api.offlineservice;

import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

public abstract class OooO00o_2 {
    /** The screen hosting the page; it is the page's click listener too. */
    public OfflineMapActivity OooOO0;

    /** dp to pixels on the host's screen. */
    public int OooO00o(int dp) {
        return (int) (dp * OooOO0.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A click on one of the page's views. */
    public abstract void OooO0OO(View view);

    /** Builds the page's body. */
    public abstract void OooO0o0();

    /** The page's search bar. */
    public abstract RelativeLayout OooO0oO();

    /** The page closes. */
    public abstract void OooO0oo();

    /** Back pressed: true lets the host go back, false means the page used it. */
    public boolean OooO0o() {
        return true;
    }
}
