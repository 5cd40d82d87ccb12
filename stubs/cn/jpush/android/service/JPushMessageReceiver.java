// Stand-in for JPush (cn.jpush, a push-message service): the receiver of push messages.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Push delivers nothing by itself, so a broadcast reaching this receiver is ignored. */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
