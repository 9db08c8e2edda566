/*
 * Places a live-feed call to a video system through DialConnect, using the system's SIP account,
 * SSID and private IP. It shows the activity's loading indicator, clears CallActivity.isIPCall,
 * and hides loading again when DialConnect reports a status. The call starts only if location
 * permission is granted; otherwise loading is hidden and a dialog offers to request the
 * permission.
 */
package com.braredex.notifisystem.Component;

import android.Manifest;
import android.util.Log;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiVideo;
import com.braredex.notifisystem.NotifiSystemUtils.PermissionUtils;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.SipRepository.CallActivity;
import com.braredex.notifisystem.SipRepository.DialConnect;

/**
 * Reaches the activity through the adapter's package-visible field.
 */
class VideoDialer{

    final ExpandListAdapter adapter;

    VideoDialer(ExpandListAdapter adapter){
        this.adapter = adapter;
    }

    final void make(NotifiVideo notifiVideo){

        adapter.activity.toggleLoading(true);

        // Cleared before each call so that only a PrivateIpCall status in this call sets it.
        CallActivity.isIPCall = false;

        DialConnect.DialObject dialObject = new DialConnect.DialObject();
        dialObject.sipAccount = notifiVideo.getSipAccount();
        dialObject.notifiVideoSSID = notifiVideo.GetNotifiSystem().SSID;
        dialObject.privateIP = notifiVideo.GetNotifiSystem().DeviceStatu.IPAddress;
        dialObject.context = adapter.activity;

        // Every status, including unknown ones, is only logged and then hides loading.
        // PrivateIpCall also marks the call as an IP call.
        dialObject.iMakecallListener = (status)->{
            switch (status){
                case DialConnect.IMakecallListener.SipServer:
                    Log.d("iMakecallListener", "SipServer");
                    break;

                case DialConnect.IMakecallListener.PrivateIpCall:
                    Log.d("iMakecallListener", "PrivateIpCall");
                    CallActivity.isIPCall = true;
                    break;

                case DialConnect.IMakecallListener.DeviceOffline:
                    Log.d("iMakecallListener", "DeviceOffline");
                    break;

                case DialConnect.IMakecallListener.UnknownSipAccount:
                    Log.d("iMakecallListener", "UnknownSipAccount");
                    break;

                default:
                    Log.d("iMakecallListener", "Unknown failure");
                    break;
            }
            adapter.activity.toggleLoading(false);
        };

        DialConnect dialConnect = new DialConnect(dialObject);

        // The permission is checked against the static main activity, while the call and the
        // request use the adapter's activity.
        if(PermissionUtils.checkPermission(MainActivity.mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)){
            dialConnect.startMakecall(adapter.activity);
        }else{
            adapter.activity.toggleLoading(false);
            IHeathCoDialog heathCoDialog2 = new HeathCoDialogImpl(adapter.activity);
            heathCoDialog2.setMessage(MainActivity.mainActivity.getString(R.string.Insufficient_location_prompt_text));
            heathCoDialog2.setTitle(MainActivity.mainActivity.getString(R.string.Insufficient_Title_text));
            heathCoDialog2.setOnClickListerner(IHeathCoDialog.ButtonType.Yes,
                    ()->PermissionUtils.requestPermission(adapter.activity, Manifest.permission.ACCESS_FINE_LOCATION),
                    false);
            heathCoDialog2.show();
        }
    }
}
