/*
 * Handles the device's reply to a Wi-Fi change request and, on success, waits for the cloud to
 * report that device on the new network. On success it adds the network on the phone, arms the
 * fragment's shared 60 s timeout and starts a polling thread; on failure it spends one of the
 * fragment's rpInt retries and calls SetWifi again. The polling thread and the timeout share the
 * static isEnd flag of initDeviceWifilistFragment: DeviceSuccessSetting or the timeout sets it,
 * and the thread stops on it.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Activity;
import android.app.Service;
import android.net.wifi.WifiManager;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiInitActivity;
import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;
import com.braredex.notifisystem.NotifiSystemUtils.Socket.IsetWifi;
import com.braredex.notifisystem.NotifiSystemUtils.WifiUtils;
import com.braredex.notifisystem.R;

import java.util.ArrayList;

class SetWifiConnectionEnd implements IsetWifi {
    final initDeviceWifilistFragment fragment;
    final String ssid, password;

    SetWifiConnectionEnd(initDeviceWifilistFragment f, String s, String p) {
        this.fragment = f;
        ssid = s;
        password = p;
    }

    @Override
    public void Result(ConnectResult result, String msg) {
        if (result == ConnectResult.success) {
            // The phone is given the same SSID and password that were sent to the device, taken
            // from the fields set in the constructor.
            new WifiUtils().createWifi(((WifiManager) (fragment.getActivity().getApplicationContext().getSystemService(Service.WIFI_SERVICE))), ssid, password);
            //等待伺服器回應

            initDeviceWifilistFragment.isEnd = false;
            // isEnd is cleared before the 60000 ms timeout is posted, so an end flag from an
            // earlier run does not cut this poll short. DeviceSuccessSetting removes the callback
            // if a match comes first.
            initDeviceWifilistFragment.handler.postDelayed(initDeviceWifilistFragment.timerTask, 60000L);

            Token token = MainActivity.StaticData.getAToken();
            // Clearing NotNetButton lets the first failed welcome call queue the switch-network
            // dialog.
            fragment.NotNetButton = false;
            new Thread(() -> {
                boolean lastRound = false;
                while (!lastRound) {
                    // once the timeout has ended the setup, one more round still runs
                    if (initDeviceWifilistFragment.isEnd) {
                        lastRound = true;
                    }
                    // After the welcome call succeeds, this polls every 5 s for a device whose
                    // DeviceKey equals SocketDevice and whose SSID is the chosen one. The inner
                    // loop ends on such a match or once isEnd is set.
                    if (MainActivity.mCloudRepository.RequestNotifiWelcome(token)) {
                        ArrayList<NotifiSystem> notifiSystems = MainActivity.StaticData.getNotifiSystems();
                        String[] DeviceName = new String[notifiSystems.size()];
                        for (int i = 0; i < notifiSystems.size(); i++) {
                            DeviceName[i] = notifiSystems.get(i).DeviceDisplayName;
                        }
                        boolean flag = true;
                        // Unlike the setup handler, isEnd is checked before each round, so after
                        // the timeout fires no further cloud request is made.
                        while (flag && !initDeviceWifilistFragment.isEnd) {
                            for (NotifiSystem n : MainActivity.mCloudRepository.requestNotifiSystems(token)) {
                                // The whole list is scanned even after a match. Because
                                // DeviceSuccessSetting sets isEnd, the !isEnd test stops a second
                                // matching entry from reporting success again.
                                // StaticData.SocketDevice must be non-null for this equals call.
                                if (!initDeviceWifilistFragment.isEnd && n.DeviceKey != null && MainActivity.StaticData.SocketDevice.equals(n.DeviceKey) && ssid.equals(n.SSID)) {
                                    flag = false;
                                    initDeviceWifilistFragment.DeviceSuccessSetting("手機自己問雲端");
                                }
                            }

                            // After a match the 5 s sleep is skipped and the loop exits at once.
                            if (flag)
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                        }
                        return;
                    } else {
                        // The dialog is posted to the UI thread of
                        // NotifiInitActivity.notifiInitActivity, which sets NotNetButton there; OK
                        // clears it so a later failure can show it again. With no activity no
                        // dialog appears, but the 5 s wait still runs.
                        if (!fragment.NotNetButton) {
                            Activity notifiInitActivity = NotifiInitActivity.notifiInitActivity;
                            if(notifiInitActivity!=null) {
                                notifiInitActivity.runOnUiThread(() -> {
                                    fragment.NotNetButton = true;
                                    IHeathCoDialog heathCoDialog = new HeathCoDialogImpl(notifiInitActivity);
                                    heathCoDialog.setMessage(fragment.getString(R.string.AddDevice_SwitchNetwork_Msg_text));
                                    heathCoDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                                        fragment.NotNetButton = false;
                                    }, false);
                                    heathCoDialog.show();
                                });
                            }
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } else {
            // Spends one retry and resends. With rpInt at 1, a failure drops it to 0, and that
            // SetWifi call shows the failure dialog instead.
            fragment.rpInt--;
            fragment.SetWifi();
        }
    }
}
