/*
 * Runs the device-connect step of setup. The picture depends on the NotifiSystemType value the
 * host activity supplies. The button asks for the device's Wi-Fi networks through
 * StaticData.socketConnect.GetWifi, sending the stored email and MAC. The reply posts its UI work
 * with runOnUiThread: it hands the list to the host and opens the wifiList page, or only ends
 * loading when the attribution is not one of three accepted values. The host must implement
 * IinitDeviceActivityCallback, captured in onAttach and cleared in onDetach.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiInitActivity;
import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;
import com.braredex.notifisystem.NotifiSystemUtils.Socket.INotifiSystemInit;
import com.braredex.notifisystem.NotifiSystemUtils.Socket.IgetWifis;
import com.braredex.notifisystem.R;

import java.util.ArrayList;

public class initDeviceCTNFragment extends Fragment implements View.OnClickListener{
    Button connectToNetworkBtn;
    IinitDeviceActivityCallback  iinitDeviceActivityCallback;

    @Override
    public void onDetach() {
        super.onDetach();
        iinitDeviceActivityCallback = null;
    }

    /**
     * If the host does not implement IinitDeviceActivityCallback, the cast failure is swallowed
     * and the field stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            iinitDeviceActivityCallback = (IinitDeviceActivityCallback) context;
        } catch (ClassCastException ignored) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_init_device_ctn, container, false);
        // Uses the callback directly, relying on onAttach, which the framework calls before
        // onCreateView, to have set it.
        String NotifiSystemType = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.NotifiSystemType);
        ImageView ctn_img = v.findViewById(R.id.ctn_img);
        // Only the exact value "NotifiAlert" picks the accessory image; every other type gets the
        // video-device image.
        if(NotifiSystemType.equals("NotifiAlert"))
            ctn_img.setImageResource(R.drawable.accessory_default2) ;
        else
            ctn_img.setImageResource(R.drawable.img_device_video) ;



        connectToNetworkBtn = v.findViewById(R.id.ctn_btn);
        connectToNetworkBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ctn_btn){
            // Loading is turned on before the request and turned off again in each branch below
            // that reaches the activity.
            iinitDeviceActivityCallback.toggleLoading(true);
            MainActivity.StaticData.socketConnect.GetWifi(MainActivity.StaticData.getEmail(),MainActivity.StaticData.GetMacaddless(),new IgetWifis() {
                @Override
                public void Result(ConnectResult result,String Mac, INotifiSystemInit.Attribution attrib, ArrayList<WifiInfo> wifiInfo, String SErrorMessage) {

                    Log.e("initDeviceCTNFragment","Result(initDeviceCTNFragment.java:93)" +result );
                    // The reply reaches the screen through NotifiInitActivity's static reference
                    // rather than through this fragment. If that reference is null, the reply is
                    // dropped without touching the UI.
                    NotifiInitActivity activity = NotifiInitActivity.notifiInitActivity;
                    if(activity == null)
                        return;
                    // Guest, Master and NoUser are the attributions that continue setup; any other
                    // value, or null, only ends the loading indicator.
                    if (attrib == INotifiSystemInit.Attribution.Guest || attrib == INotifiSystemInit.Attribution.Master || attrib == INotifiSystemInit.Attribution.NoUser){

                        // The device is recorded as initialised, with its MAC and attribution,
                        // only on success. This happens on the thread that delivers the result,
                        // before the UI work is posted.
                        if(result == ConnectResult.success)
                            MainActivity.StaticData.SetIsInitDevice(Mac,attrib);



                        activity.runOnUiThread(() -> {
                            // The fragment may have detached before the reply arrived, in which
                            // case onDetach has nulled the callback and the update is skipped.
                            if(iinitDeviceActivityCallback == null)
                                return;
                            // On failure an empty list is passed, so the wifiList page still
                            // opens, just with no networks.
                            if(result == ConnectResult.success)
                                iinitDeviceActivityCallback.setWiFiListFromNotifiSystem(wifiInfo);
                            else
                                iinitDeviceActivityCallback.setWiFiListFromNotifiSystem(new ArrayList<>());

                            iinitDeviceActivityCallback.toggleLoading(false);
                            iinitDeviceActivityCallback.switchPage(IinitDeviceActivityCallback.page.wifiList);

                        });


                    }else{

                        if(attrib != null)
                            Log.e("initDeviceCTN", attrib.toString());
                        activity.runOnUiThread(() -> { if(iinitDeviceActivityCallback != null) iinitDeviceActivityCallback.toggleLoading(false); });
                    }


                }
            });

        }
    }
}
