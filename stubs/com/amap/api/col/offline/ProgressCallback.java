// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): what unpacking a
// downloaded zip reports.
package com.amap.api.col.offline;

public interface ProgressCallback {
    void onUnzipStart();

    /** percent of the archive unpacked so far */
    void onUnzipProgress(long progress);

    /** entryNames: the unpacked files' names, each followed by ";" */
    void onUnzipFinished(String entryNames);

    void onUnzipFailed();

    void onCancel();
}
