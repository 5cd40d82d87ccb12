// Stand-in for the AMap map SDK (com.amap.api.maps.offlinemap): the screen that hosts the
// offline-map page. Nothing in the app opens it (it is not in the manifest).
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.view.View;

public class OfflineMapActivity extends Activity implements View.OnClickListener {
    /** Closes the screen. */
    public void closeScr() {
        finish();
    }

    @Override
    public void onClick(View view) {
    }
}
