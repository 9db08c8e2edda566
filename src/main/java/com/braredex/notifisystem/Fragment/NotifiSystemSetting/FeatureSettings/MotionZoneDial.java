/*
 * Starts a motion-zone SIP call for `CameraFragment` to the current device, given its SIP account,
 * SSID and private IP. It first checks fine-location permission; if it is missing, it shows a
 * dialog that requests it. When permitted, it shows loading and builds a `DialConnect.DialObject`
 * with a result listener that logs the outcome and hides loading. It registers the host activity
 * as `MotionActivity`'s parent when possible, then starts the call. It shares static state with
 * `CallActivity.isIPCall` and `MotionActivity.parentActicity`.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.PermissionUtils;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.SipRepository.CallActivity;
import com.braredex.notifisystem.SipRepository.DialConnect;
import com.braredex.notifisystem.SipRepository.MotionActivity;

class MotionZoneDial{
    /**
     * The fragment supplies the activity context and the `mListener` used to toggle loading, so it
     * must still be attached while a dial is in progress.
     */
    final CameraFragment fragment;
    MotionZoneDial(CameraFragment fragment_){
            this.fragment = fragment_;
        }
        void make(String selectSipaccount,String ssid, String ip){
            // The permission check uses the static `MainActivity.mainActivity` instead of the
            // fragment's activity.
            if(PermissionUtils.checkPermission(MainActivity.mainActivity      , Manifest.permission.ACCESS_FINE_LOCATION)){
                FragmentActivity dialContext = fragment.getActivity();
                fragment.mListener.toggleLoading(true);
                // `isIPCall` is cleared before every dial. Only a `PrivateIpCall` result sets it
                // back to true, so a flag from an earlier call does not carry over.
                CallActivity.isIPCall = false;
                DialConnect.DialObject dialObject = new DialConnect.DialObject();
                dialObject.makecallType = DialConnect.MakecallType.motionzone;
                dialObject.sipAccount = selectSipaccount;
                dialObject.notifiVideoSSID = ssid;
                dialObject.privateIP = ip;
                dialObject.context = dialContext;
                // Every result, including unknown ones, ends by hiding the loading indicator shown
                // just before the dial.
                dialObject.iMakecallListener = (makecallResult)->{
                    switch (makecallResult){
                        case DialConnect.IMakecallListener.UnknownSipAccount:
                            Log.d("iMakecallListener","UnknownSipAccount");
                            break;
                        case DialConnect.IMakecallListener.DeviceOffline:
                            Log.d("iMakecallListener","DeviceOffline");
                            break;
                        case DialConnect.IMakecallListener.SipServer:
                            Log.d("iMakecallListener","SipServer");
                            break;
                        case DialConnect.IMakecallListener.PrivateIpCall:
                            Log.d("iMakecallListener","PrivateIpCall");
                            CallActivity.isIPCall = true;
                            break;
                        default:
                            Log.d("iMakecallListener","Unknown failure");
                    }
                    fragment.mListener.toggleLoading(false);
                    return;
                };
                DialConnect dialConnect = new DialConnect(dialObject);
                // Only a `NotifiSettingsActivity` host is registered as the motion screen's
                // parent; otherwise just an error is logged.
                if (fragment.getActivity() instanceof NotifiSettingsActivity) {
                    MotionActivity.parentActicity = (NotifiSettingsActivity) fragment.getActivity();
                }else{
                    Log.e("MotionActivity","getActivity() instanceof NotifiSettingsActivity 發生Error，設定MotionZone成功以後將不會回到主頁面去。");
                }
                dialConnect.startMakecall(fragment.getActivity());
            }else {
                IHeathCoDialog IheathCoDialog = new HeathCoDialogImpl(fragment.getActivity());
                IheathCoDialog.setMessage(fragment.getActivity().getString(R.string.Insufficient_location_prompt_text));
                IheathCoDialog.setTitle(fragment.getActivity().getString(R.string.Insufficient_Title_text));
                // Tapping Yes hides loading and requests location permission; the user then has to
                // start the motion-zone action again.
                IheathCoDialog.setOnClickListerner(IHeathCoDialog.ButtonType.Yes,()->{
                    fragment.mListener.toggleLoading(false);
                    PermissionUtils.requestPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                },false);
                IheathCoDialog.show();
            }
        }
}
