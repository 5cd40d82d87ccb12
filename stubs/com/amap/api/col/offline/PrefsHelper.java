// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): small settings
// kept in the app's SharedPreferences.
package com.amap.api.col.offline;

import android.content.Context;

public final class PrefsHelper {
    private PrefsHelper() {
    }

    public static void putValue(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The stored text, else the default. */
    public static Object getValue(Context context, String file, String key, Object defaultValue) {
        String value = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        return value != null ? value : defaultValue;
    }
}
