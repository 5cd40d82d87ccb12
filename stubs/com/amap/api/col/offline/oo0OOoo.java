// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): inflates one of
// the SDK's views (name as the caller writes it).
package com.amap.api.col.offline;

import android.content.Context;
import android.view.View;

public final class oo0OOoo {
    private oo0OOoo() {
    }

    public static View OooO0Oo(Context context, int layoutId) {
        return ViewLoader.inflate(context, layoutId);
    }
}
