/*
 * Holds a Bundle and an int that starts at 1.
 */
package com.amap.api.col.offline;

import android.os.Bundle;

public final class o0O0OO0 {
    public Bundle OooO0O0;
    public int OooO00o = 1;
}
