// Stand-in for JShare (cn.jiguang.share, a social-share service): nothing is ever shared.
package cn.jiguang.share.android.api;

import android.content.Context;

public class JShareInterface {

    /** The error code the callers read as "WeChat is not installed". */
    private static final int ERROR_NOT_INSTALLED = 40009;

    public static void init(Context context, PlatformConfig config) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * There is no share service and no WeChat app here: the listener is told at once, through
     * onError with the not-installed code, that nothing was shared.
     */
    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        if (listener != null) {
            listener.onError(new Platform(platformName), 0, ERROR_NOT_INSTALLED,
                    new IllegalStateException(platformName + " is not installed: nothing was shared"));
        }
    }
}
