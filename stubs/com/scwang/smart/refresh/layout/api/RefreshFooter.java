// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh; the served 2.x builds are pre-AndroidX): the footer shown while more is loading.
package com.scwang.smart.refresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    /** The footer's view, placed at the bottom of the layout. */
    View getView();
}
