// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): a downloaded
// zip file and the folder it is to be unpacked into.
package com.amap.api.col.offline;

public class DownloadRequest {
    private final String zipPath;
    private final String unzipPath;

    public DownloadRequest(String zipPath, String unzipPath) {
        this.zipPath = zipPath;
        this.unzipPath = unzipPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }
}
