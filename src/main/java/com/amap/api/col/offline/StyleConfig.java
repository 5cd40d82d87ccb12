/*
 * Holds a style path through a getter and setter. The load start, success and failure hooks each
 * take a string and do nothing.
 */
package com.amap.api.col.offline;

public final class StyleConfig {
    private String path;

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final void onLoadStart(String str) {
    }

    public final void onLoadSuccess(String str) {
    }

    public final void onLoadFailed(String str) {
    }
}
