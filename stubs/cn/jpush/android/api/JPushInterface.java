// Stand-in for JPush (cn.jpush, a push-message service): no push connection is made.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** There is no push service here: nothing connects, so no message ever arrives. */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
