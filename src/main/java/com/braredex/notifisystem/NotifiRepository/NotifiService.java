/*
 * Bound service that hands in-process clients its instance through LocalBinder and sends the
 * ACTION_NOTICE broadcast, which NotificationReceiver.onReceive answers by opening CallActivity.
 */
package com.braredex.notifisystem.NotifiRepository;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class NotifiService extends Service {
    public final IBinder mBinder = new LocalBinder();

    public void CallActivity(){
        Intent intent = new Intent(NotificationReceiver.ACTION_NOTICE);
        sendBroadcast(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    public class LocalBinder extends Binder {
        public NotifiService getService() {
            return NotifiService.this;
        }
    }

}
