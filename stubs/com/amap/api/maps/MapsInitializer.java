// Stand-in for the AMap map SDK (com.amap.api.maps): SDK-wide settings.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean privacyShown;
    private static boolean privacyContained;
    private static boolean privacyAgreed;
    private static boolean netWorkEnable = true;
    private static boolean loadWorldGridMap;

    private MapsInitializer() {
    }

    /**
     * Only stores the flags; real AMap needs privacy shown and agreed before working.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static boolean getNetWorkEnable() {
        return netWorkEnable;
    }

    public static boolean isLoadWorldGridMap() {
        return loadWorldGridMap;
    }
}
