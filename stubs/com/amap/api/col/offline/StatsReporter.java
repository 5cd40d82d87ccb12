// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): the SDK's usage
// statistics, which go to AMap's servers: here they are only written to the log.
package com.amap.api.col.offline;

import android.content.Context;
import android.util.Log;

public final class StatsReporter {
    private static final String TAG = "AMapStats";

    private StatsReporter() {
    }

    public static void report(Context context, long time) {
        Log.d(TAG, "report at " + time);
    }

    public static void logException(Throwable e, String className, String method) {
        Log.e(TAG, className + "." + method, e);
    }
}
