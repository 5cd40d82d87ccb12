// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): what a
// download state does when the task enters it.
package com.amap.api.col.offline;

public interface StateListener {
    void execute();
}
