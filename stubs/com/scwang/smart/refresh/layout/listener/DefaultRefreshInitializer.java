// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh; the served 2.x builds are pre-AndroidX): sets up each new layout.
package com.scwang.smart.refresh.layout.listener;

import android.content.Context;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface DefaultRefreshInitializer {

    void initialize(Context context, RefreshLayout layout);
}
