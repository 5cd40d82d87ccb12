// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): tells whether
// the device is online (name as the caller writes it).
package com.amap.api.col.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class o0O000Oo {
    private o0O000Oo() {
    }

    @SuppressWarnings("deprecation")
    public static boolean Oooooo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
