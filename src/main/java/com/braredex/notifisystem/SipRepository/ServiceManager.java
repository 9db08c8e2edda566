/*
 * Holds one static service connection; on connect it stores the NotifiService taken from its local
 * binder, and disconnecting leaves the last reference in place.
 */
package com.braredex.notifisystem.SipRepository;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.braredex.notifisystem.NotifiRepository.NotifiService;

public class ServiceManager {
    public static NotifiService service;
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceManager.service = ((NotifiService.LocalBinder) service).getService();
        }
    };
}
