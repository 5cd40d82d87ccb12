// Stand-in for Bugly (com.tencent.bugly, a crash-reporting service): reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    /** There is no crash service here: nothing is set up and nothing is ever sent. */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
