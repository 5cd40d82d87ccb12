/*
 * Immutable holder for one download: source URL, file name, target path and expected MD5, all
 * fixed by the constructor and exposed through getters only.
 */
package com.amap.api.col.offline;

public final class DownloadInfo {

    private String url;
    private String fileName;
    private String filePath;
    private int version;
    private String md5;

    public DownloadInfo(String url, String fileName, String filePath, String md5) {
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        // Version is not a constructor argument, so every instance reports 1.
        this.version = 1;
        this.md5 = md5;
    }

    public final String getUrl() {
        return url;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final int getVersion() {
        return version;
    }

    public final String getMd5() {
        return md5;
    }

    
}
