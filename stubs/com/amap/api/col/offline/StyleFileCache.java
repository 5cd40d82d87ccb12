// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): fetches a custom
// map style from AMap's style server, which can't be reached here: fetch answers nothing (null).
package com.amap.api.col.offline;

import android.content.Context;

public class StyleFileCache {
    /** A fetched style file and its Last-Modified time. */
    public static class CacheEntry {
        public byte[] data;
        public String lastModified;
    }

    private final Context context;
    private final String url;
    private final boolean abroad;
    private String styleId;
    private String styleKey;
    private String lastModified;

    public StyleFileCache(Context context, String url) {
        this(context, url, false);
    }

    public StyleFileCache(Context context, String url, boolean abroad) {
        this.context = context;
        this.url = url;
        this.abroad = abroad;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setStyleKey(String styleKey) {
        this.styleKey = styleKey;
    }

    /** Sent as If-Modified-Since, so an unchanged style is not fetched again. */
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public Object fetch() {
        return null;
    }
}
