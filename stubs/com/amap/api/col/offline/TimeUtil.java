// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): the clock.
package com.amap.api.col.offline;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
