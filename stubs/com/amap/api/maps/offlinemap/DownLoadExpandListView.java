// Stand-in for the AMap map SDK (com.amap.api.maps.offlinemap): the expandable list of downloads.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class DownLoadExpandListView extends ExpandableListView {
    public DownLoadExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
