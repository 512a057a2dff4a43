// Stand-in for the RongCloud push service (io.rong.push.PushService): the app only stops it.
package io.rong.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
