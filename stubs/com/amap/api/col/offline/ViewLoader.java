// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): inflates the SDK's
// views. The SDK's resources are not packed apart from the app's here, so getResources has none
// to give and inflation uses the context's own.
package com.amap.api.col.offline;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

public final class ViewLoader {
    private ViewLoader() {
    }

    public static Resources getResources() {
        return null;
    }

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
