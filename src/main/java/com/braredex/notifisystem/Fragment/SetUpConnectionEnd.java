/*
 * Handles the device's reply to a setup request and, on success, waits for the cloud to show a new
 * device. On success it adds the chosen network on the phone through WifiUtils, arms the
 * fragment's shared 60 s timeout on its static handler, and starts a thread that polls the cloud
 * repository, showing a switch-network dialog while the welcome call fails. Success is reported
 * through initDeviceWifilistFragment.DeviceSuccessSetting, which sets the static isEnd flag that
 * the timeout also sets. On failure it counts down the fragment's rpInt and calls SetUp again.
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
import com.braredex.notifisystem.NotifiSystemUtils.Socket.IConnectionEnd;
import com.braredex.notifisystem.NotifiSystemUtils.WifiUtils;
import com.braredex.notifisystem.R;

import java.util.ArrayList;

class SetUpConnectionEnd implements IConnectionEnd{
    final initDeviceWifilistFragment fragment;
    final String ssid, password;
    SetUpConnectionEnd(initDeviceWifilistFragment f,String s,String p){
        this.fragment=f;
        ssid=s;
        password=p;
    }
    @Override
    public void Result(ConnectResult result, String msg) {
        if (result == ConnectResult.success) {
            // Zeroing the retry budget means any later SetUp call on this fragment goes straight
            // to the failure dialog instead of sending another request.
            fragment.rpInt = 0;
            new WifiUtils().createWifi(((WifiManager) (fragment.getActivity().getApplicationContext().getSystemService(Service.WIFI_SERVICE))), ssid, password);
            //等待伺服器回應

            initDeviceWifilistFragment.isEnd = false;
            // The timeout is posted after isEnd is cleared, so a flag left true by an earlier run
            // cannot stop this run's poll at once. If nothing calls DeviceSuccessSetting within
            // 60000 ms, timerTask sets isEnd and the loops below wind down.
            initDeviceWifilistFragment.handler.postDelayed(initDeviceWifilistFragment.timerTask, 60000L);

            Token token = MainActivity.StaticData.getAToken();
            // NotNetButton marks that the switch-network dialog is showing; clearing it lets the
            // first failed welcome call queue one.
            fragment.NotNetButton = false;
            new Thread(() -> {
                boolean lastRound = false;
                while (!lastRound) {
                    // once the timeout has ended the setup, one more round still runs
                    if (initDeviceWifilistFragment.isEnd) {
                        lastRound = true;
                    }
                    // On a false result the else branch shows the dialog with
                    // AddDevice_SwitchNetwork_Msg_text, and the outer loop tries the welcome call
                    // again.
                    if (MainActivity.mCloudRepository.RequestNotifiWelcome(token)) {
                        ArrayList<NotifiSystem> notifiSystems = MainActivity.StaticData.getNotifiSystems();
                        // Only the length of this snapshot is used: it is the device count held in
                        // StaticData before the new device registers.
                        String[] DeviceName = new String[notifiSystems.size()];
                        for (int i = 0; i < notifiSystems.size(); i++) {
                            DeviceName[i] = notifiSystems.get(i).DeviceDisplayName;
                        }
                        boolean flag = true;
                        // Polls the cloud every 5 s. Once isEnd is seen, the loop makes one more
                        // request and sleep before stopping, and the return below then ends the
                        // thread whether or not a device appeared.
                        while (flag) {
                            if (initDeviceWifilistFragment.isEnd) {
                                flag = false;
                            }
                            ArrayList<NotifiSystem> notifiSystems1 = MainActivity.mCloudRepository.requestNotifiSystems(token);
                            // A longer list counts as a new device. With 2 devices in the
                            // snapshot, a reply of 3 reports success, and the continue skips the
                            // sleep so the loop exits.
                            if (notifiSystems1.size() > DeviceName.length) {
                                flag = false;
                                initDeviceWifilistFragment.DeviceSuccessSetting("手機自己問雲端");
                                continue;
                            }
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } else {
                        // The dialog is built on the UI thread of
                        // NotifiInitActivity.notifiInitActivity, which sets NotNetButton there;
                        // pressing OK clears it so a later failure can show the dialog again. If
                        // that activity is null no dialog appears, but the 5 s wait still applies.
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
            // Each failed attempt uses one retry. Starting from rpInt 5, five failures bring it to
            // 0, and that SetUp call shows the failure dialog instead of resending.
            fragment.rpInt--;
            fragment.SetUp();
        }
    }
}
