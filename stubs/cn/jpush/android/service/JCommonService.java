// Stand-in for JPush (cn.jpush, a push-message service): the service the push SDK runs in.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Does nothing: no push connection is kept, and binding to it gives no binder. */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
