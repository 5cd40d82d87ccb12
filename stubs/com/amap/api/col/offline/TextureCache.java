// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): fetches custom
// map textures from AMap's server, which can't be reached here: fetch answers nothing (null).
package com.amap.api.col.offline;

import android.content.Context;

public class TextureCache {
    /** Fetched texture bytes. */
    public static class TextureEntry {
        public byte[] data;
    }

    private final Context context;
    private final String url;
    private String cacheKey;

    public TextureCache(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public Object fetch() {
        return null;
    }
}
