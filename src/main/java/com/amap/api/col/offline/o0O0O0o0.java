/*
 * Binds one OfflineMapCity to a row view inflated in the constructor, showing its name, its size
 * in megabytes, a status label, an action image and a progress bar. OooO0oO stores the city and
 * passes its state and complete code to OooO, which copies them onto the city and posts them to
 * the handler. The handler then calls OooO0o0, which picks one label method per state. OooOO0, set
 * through OooO0OO, is a mode that changes several labels and whether progress shows. Clicking the
 * image either pauses and restarts the manager or asks it to download the city by name.
 */
package com.amap.api.col.offline;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.DownloadProgressView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.google.android.material.R;

public final class o0O0O0o0 implements View.OnClickListener {
    private TextView OooOO0o;
    private ImageView OooOOO;
    private TextView OooOOO0;
    private TextView OooOOOO;
    private OfflineMapCity OooOOo0;
    private View OooOOoo;
    private DownloadProgressView OooOo00;
    /**
     * Display mode; stays 0 until OooO0OO sets it, and the values 1 and 2 change the label and
     * progress logic.
     */
    private int OooOO0 = 0;
    // Applies state updates (arg1 = state, arg2 = complete code) on the handler's thread
    private Handler OooOOo = new Handler() {

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            int i = message.arg1;
            int i2 = message.arg2;
            // Any exception from the view updates is printed here, so one bad message does not
            // escape handleMessage.
            try {
                o0O0O0o0.this.OooO0o0(i, i2);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };
    private Context OooOO0O;
    private OfflineMapManager OooOOOo;

    public o0O0O0o0(Context context, OfflineMapManager offlineMapManager) {
        this.OooOO0O = context;
        this.OooO0oo();
        this.OooOOOo = offlineMapManager;
    }

    /**
     * Writes the state onto the city before posting, so onClick, which reads getState, sees the
     * new state even before the handler redraws the row.
     */
    private void OooO(int n, int n2) {
        if (this.OooOOo0 != null) {
            this.OooOOo0.setState(n);
            this.OooOOo0.setCompleteCode(n2);
        }
        Message message = new Message();
        message.arg1 = n;
        message.arg2 = n2;
        this.OooOOo.sendMessage(message);
    }

    private void OooO0o0(int n, int n2) throws Exception {
        // The progress bar appears only in mode 2 with a code from 4 to 99; for example, code 50
        // shows 50, while 3 or 100 hide it.
        if (this.OooOO0 == 2 && n2 > 3 && n2 < 100) {
            this.OooOo00.setVisibility(0);
            this.OooOo00.setProgress(n2);
        } else {
            this.OooOo00.setVisibility(8);
        }
        // State 0 uses the branch below and -1 falls through to OooOOO0. Among the nested checks,
        // 1 goes to OooOOo0, 2 to OooOO0o, 3 to OooOOO, 4 to OooOOOo, 6 to OooOO0, 7 to OooOO0O,
        // and 101 to 103 to OooOOO0. Any other state, such as 5, leaves the label and image as
        // they were.
        if (n != -1) {
            if (n != 0) {
                if (n != 1) {
                    if (n != 2) {
                        if (n != 3) {
                            if (n != 4) {
                                if (n != 6) {
                                    if (n != 7) {
                                        switch (n) {
                                            case 101:
                                            case 102:
                                            case 103:
                                                this.OooOOO0();
                                                return;
                                            default:
                                                break;
                                        }
                                    } else {
                                        this.OooOO0O();
                                    }
                                    return;
                                }
                                this.OooOO0();
                                return;
                            }
                            this.OooOOOo();
                            return;
                        }
                        this.OooOOO();
                        return;
                    }
                    this.OooOO0o();
                    return;
                }
                this.OooOOo0();
                return;
            }
            // In mode 1, state 0 hides the image and sets the text and color without calling
            // setVisibility on the label, so the label stays hidden if OooOO0 hid it earlier.
            if (this.OooOO0 == 1) {
                this.OooOOO.setVisibility(8);
                this.OooOOOO.setText("\u4e0b\u8f7d\u4e2d");
                this.OooOOOO.setTextColor(Color.parseColor("#4287ff"));
                return;
            }
            this.OooOOo();
            return;
        }
        this.OooOOO0();
    }

    private void OooO0oo() {
        this.OooOOoo = oo0OOoo.OooO0Oo(this.OooOO0O, androidx.appcompat.R.attr.actionBarDivider);
        this.OooOo00 = (DownloadProgressView) OooOOoo.findViewById(R.drawable.abc_btn_radio_material_anim);
        this.OooOO0o = (TextView) OooOOoo.findViewById(androidx.appcompat.R.drawable.abc_btn_check_to_on_mtrl_000);
        this.OooOOO0 = (TextView) OooOOoo.findViewById(R.drawable.abc_btn_radio_material);
        this.OooOOO = (ImageView) OooOOoo.findViewById(R.drawable.abc_btn_default_mtrl_shape);
        this.OooOOOO = (TextView) OooOOoo.findViewById(R.drawable.abc_btn_colored_material);
        // Only the image gets this object as its click listener; the other views just display.
        this.OooOOO.setOnClickListener(this);
    }

    /**
     * Hides the label and shows the image with a fixed drawable; used for state 6.
     */
    private void OooOO0() {
        this.OooOOOO.setVisibility(8);
        this.OooOOO.setVisibility(0);
        this.OooOOO.setImageResource(2130837506);
    }

    /**
     * Like OooOO0, but the label is shown with text as well; used for state 7.
     */
    private void OooOO0O() {
        this.OooOOOO.setVisibility(0);
        this.OooOOO.setVisibility(0);
        this.OooOOO.setImageResource(2130837506);
        this.OooOOOO.setText("\u5df2\u4e0b\u8f7d-\u6709\u66f4\u65b0");
    }

    /**
     * Both branches end in the same visible result and differ only in call order. Used for state 2
     * and after a successful download request.
     */
    private void OooOO0o() {
        if (this.OooOO0 == 1) {
            this.OooOOO.setVisibility(8);
            this.OooOOOO.setVisibility(0);
            this.OooOOOO.setText("\u7b49\u5f85\u4e2d");
            this.OooOOOO.setTextColor(Color.parseColor("#4287ff"));
        } else {
            this.OooOOOO.setVisibility(0);
            this.OooOOO.setVisibility(8);
            this.OooOOOO.setTextColor(Color.parseColor("#4287ff"));
            this.OooOOOO.setText("\u7b49\u5f85\u4e2d");
        }
    }

    private void OooOOO() {
        this.OooOOOO.setVisibility(0);
        this.OooOOO.setVisibility(8);
        this.OooOOOO.setTextColor(-7829368);
        this.OooOOOO.setText("\u6682\u505c");
    }

    /**
     * Shown for states -1 and 101 to 103, and when a download request fails.
     */
    private void OooOOO0() {
        this.OooOOOO.setVisibility(0);
        this.OooOOO.setVisibility(8);
        this.OooOOOO.setTextColor(-65536);
        this.OooOOOO.setText("\u4e0b\u8f7d\u51fa\u73b0\u5f02\u5e38");
    }

    private void OooOOOo() {
        this.OooOOOO.setVisibility(0);
        this.OooOOO.setVisibility(8);
        this.OooOOOO.setText("\u5df2\u4e0b\u8f7d");
        this.OooOOOO.setTextColor(Color.parseColor("#898989"));
    }

    private void OooOOo() {
        // Without a bound city nothing changes; only reached from state 0 outside mode 1.
        if (this.OooOOo0 == null) {
            return;
        }
        this.OooOOOO.setVisibility(0);
        this.OooOOOO.setText("\u4e0b\u8f7d\u4e2d");
        this.OooOOO.setVisibility(8);
        this.OooOOOO.setTextColor(Color.parseColor("#4287ff"));
    }

    private void OooOOo0() {
        // In mode 1, state 1 keeps whatever label was shown before.
        if (this.OooOO0 == 1) {
            return;
        }
        this.OooOOOO.setVisibility(0);
        this.OooOOO.setVisibility(8);
        this.OooOOOO.setText("\u89e3\u538b\u4e2d");
        this.OooOOOO.setTextColor(Color.parseColor("#898989"));
    }

    /**
     * Synchronized on this object, as is OooOo00, so a pause-restart and a download request from
     * the same row do not interleave.
     */
    private synchronized void OooOOoo() {
        this.OooOOOo.pause();
        this.OooOOOo.restart();
    }

    /**
     * Returns true when the manager accepts the city name. On AMapException it shows the error
     * message in a short toast and returns false. OooOOo0 must be non-null, which onClick checks
     * first.
     */
    private synchronized boolean OooOo00() {
        try {
            this.OooOOOo.downloadByCityName(this.OooOOo0.getCity());
            return true;
        } catch (AMapException aMapException) {
            aMapException.printStackTrace();
            Toast.makeText(this.OooOO0O, aMapException.getErrorMessage(), 0).show();
            return false;
        }
    }

    public final View OooO0O0() {
        return this.OooOOoo;
    }

    /**
     * Read by OooO0o0 and the label methods; takes effect on the next state update, not on labels
     * already shown.
     */
    public final void OooO0OO(int n) {
        this.OooOO0 = n;
    }

    public final void OooO0oO(OfflineMapCity offlineMapCity) {
        // A null city is ignored, leaving any earlier city and labels in place.
        if (offlineMapCity == null) {
            return;
        }
        this.OooOOo0 = offlineMapCity;
        this.OooOO0o.setText(offlineMapCity.getCity());
        // size in megabytes, truncated to two decimals
        double d = (double) ((int) (offlineMapCity.getSize() / 1024.0 / 1024.0 * 100.0)) / 100.0;
        // For example, 1,100,000 bytes is about 1.049 MB; it becomes 104 after scaling and
        // truncation and shows as 1.04 M.
        this.OooOOO0.setText(String.valueOf(d) + " M");
        this.OooO(this.OooOOo0.getState(), this.OooOOo0.getcompleteCode());
    }

    @Override
    public final void onClick(View view) {
        try {
            // When o0O000Oo.Oooooo returns false for the context, a toast is shown and no manager
            // call is made.
            if (!o0O000Oo.Oooooo(this.OooOO0O)) {
                Toast.makeText(this.OooOO0O, "\u65e0\u7f51\u7edc\u8fde\u63a5", 0).show();
                return;
            }
            if (this.OooOOo0 == null) {
                return;
            }
            int n = this.OooOOo0.getState();
            this.OooOOo0.getcompleteCode();
            // State 0 pauses and restarts the manager, then applies OooOOO. States 1 and 4 do
            // nothing. Any other state requests a download and shows OooOO0o or OooOOO0 depending
            // on the result.
            if (n != 0) {
                if (n != 1) {
                    if (n != 4) {
                        if (this.OooOo00()) {
                            this.OooOO0o();
                        } else {
                            this.OooOOO0();
                        }
                    }
                    return;
                }
                return;
            }
            this.OooOOoo();
            this.OooOOO();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
