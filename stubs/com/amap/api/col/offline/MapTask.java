// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): a piece of
// work the TaskScheduler runs off the main thread.
package com.amap.api.col.offline;

public abstract class MapTask {
    public abstract void runTask();
}
