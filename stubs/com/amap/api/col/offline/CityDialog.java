// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): the dialog about
// one city's offline map.
package com.amap.api.col.offline;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;

public class CityDialog extends Dialog {
    private final OfflineMapManager manager;
    private final TextView text;

    public CityDialog(Context context, OfflineMapManager manager) {
        super(context);
        this.manager = manager;
        text = new TextView(context);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }

    public void setCity(int state, String city) {
        setTitle(city);
        text.setText(OfflineStates.describe(state));
    }
}
