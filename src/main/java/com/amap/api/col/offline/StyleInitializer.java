/*
 * init only constructs an instance, and the private constructor does nothing with the given
 * context.
 */
package com.amap.api.col.offline;

import android.content.Context;

public final class StyleInitializer {
    private StyleInitializer(Context context) {
    }


    public static void init(Context context){
        new StyleInitializer(context);
    }
}
