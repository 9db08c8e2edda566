/*
 * Waits until a newly set-up device reports a qualifying firmware and a cloud migration completes,
 * then shows result text with the device's NotifiCutOff value and a button that opens
 * DownloadNewAppActivity. init runs the work on a background thread in two phases. First it polls
 * the device list every 5 s until the record whose MacAddress equals StaticData.initMacaddless
 * passes bigof361, and saves that record's DeviceKey, SipSearchKey and NotifiCutOff. Then it calls
 * GetAlertTokenID and polls TuyaMigrationProgress every 5 s until IsComplete is true. Loading
 * stays on and the content stays hidden until both phases end.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braredex.notifisystem.DownloadNewAppActivity;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.MainActivity;
import static com.braredex.notifisystem.MainActivity.StaticData;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiInitActivity;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.String_Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class initDeviceUpdataFragment extends Fragment implements View.OnClickListener {
    IinitDeviceActivityCallback iinitDeviceActivityCallback;
    TextView Text2View;
    Button nextBtn;
    /**
     * Filled by the first phase of init and read by the second phase and by the final text.
     */
    String DeviceKey,SipSearchKey,date;

    public void onDetach() {
        super.onDetach();
        iinitDeviceActivityCallback =null;
    }
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            iinitDeviceActivityCallback = (IinitDeviceActivityCallback) context;
        } catch (ClassCastException e) {
            Log.d("ClassCastException", "onAttach:" + e);
        }
    }
    LinearLayout next_LinearLayout;
    /**
     * Loop flags for the two phases; init resets both before its worker thread starts.
     */
    boolean has361=false,migration_finished =false;
    /**
     * The MAC address to match, copied from StaticData in onCreateView before init runs.
     */
    String mac;
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.activity_force_update, pContainer, false);
        Text2View = (TextView)view.findViewById(R.id.all_text);
        next_LinearLayout = (LinearLayout)view.findViewById(R.id.next_LinearLayout);
        // Placeholder with an empty argument; the saved date replaces it once init finishes.
        Text2View.setText(getString(R.string.to2032_Force_text_1,""));
        nextBtn = (Button)view.findViewById(R.id.result_btn_next);
        nextBtn.setOnClickListener(this);
        mac = StaticData.initMacaddless;
        ((NotifiInitActivity)getActivity()).disableBack = true;
        MainActivity.StaticData.Waiting_for_start_notification = false;
        init();
        return view;
    }


    void init(){
        has361 = false;
        migration_finished = false;
        Text2View.setVisibility(View.GONE);
        next_LinearLayout.setVisibility(View.GONE);
        getActivity().runOnUiThread(()->iinitDeviceActivityCallback.toggleLoading(true));
        (new Thread(()->{
            // Phase one checks has361 before sleeping, so the first poll comes after about 5 s;
            // the loop has no time limit and ends only when a matching record passes bigof361.
            while (true){
                if (has361){
                    break;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ArrayList<NotifiSystem> notifiSystems = MainActivity.mCloudRepository.requestNotifiSystems(StaticData.getAToken());
                for(int i=0;i<notifiSystems.size();i++){
                    if (notifiSystems.get(i).MacAddress !=null && notifiSystems.get(i).MacAddress.equals(mac)){
                        String_Utils.HaoLog("init","(initDeviceUpdataFragment.java:106)",""+notifiSystems.get(i).DeviceStatu.NotifiFwVersion);
                            // If several records share the MAC, the last one that passes bigof361
                            // supplies the saved values.
                            if (notifiSystems.get(i).bigof361()){
                                has361 = true;
                                DeviceKey = notifiSystems.get(i).DeviceKey;
                                SipSearchKey = notifiSystems.get(i).SipSearchKey;
                                date = notifiSystems.get(i).NotifiCutOff;
                            }
                    }
                }
            }
            // Called once with false before phase two; during phase two it is called again with
            // true.
            MainActivity.mCloudRepository.GetAlertTokenID(StaticData.getAToken(),DeviceKey,"ty0",false);

            // Phase two reads the migration progress for SipSearchKey every 5 s; a null response
            // or a missing IsComplete simply waits for the next poll.
            while (!migration_finished) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = MainActivity.mCloudRepository.TuyaMigrationProgress(StaticData.getAToken(), SipSearchKey);
                if (jsonObject!=null){
                    try {
                        String_Utils.HaoLog("init","(initDeviceUpdataFragment.java:129)","jsonObject="+jsonObject.toString());
                        if (!jsonObject.isNull("IsComplete")){
                            if (jsonObject.getBoolean("IsComplete")){
                                migration_finished = true;
                            }else if (!jsonObject.isNull("StateCode")){
                                int code = jsonObject.getInt("StateCode");
                                // While the migration is incomplete, a StateCode of -1, 0 or 1
                                // repeats GetAlertTokenID with true on that poll; any other code
                                // just waits.
                                if (code==-1  || code==0 || code==1){
                                    MainActivity.mCloudRepository.GetAlertTokenID(StaticData.getAToken(),DeviceKey,"ty0",true);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped field is logged and polling continues.
                        e.printStackTrace();
                    }
                }
            }

            Activity activity = getActivity();
            // The UI update is skipped when the fragment was detached during the wait.
            if (activity == null) return;
            activity.runOnUiThread(()->{
                // date is the NotifiCutOff saved in phase one.
                Text2View.setText(getString(R.string.to2032_Force_text_1,date));
                Text2View.setVisibility(View.VISIBLE);
                next_LinearLayout.setVisibility(View.VISIBLE);
                iinitDeviceActivityCallback.toggleLoading(false);
            });

        })).start();
    }


    @Override
    public void onClick(View pView) {
        switch (pView.getId()){
            case R.id.result_btn_next:
                Intent intent = new Intent();
                intent.setClass(getContext(), DownloadNewAppActivity.class);
                startActivity(intent);
                MainActivity.currentSetting.replaceListener(null);
                // Closes the setup activity after starting the download screen.
                getActivity().finish();
                break;
        }
    }
}
