/*
 * Shows the final page of device setup, and its button returns the user to MainActivity. On view
 * creation it blocks back navigation in the host NotifiInitActivity and clears
 * StaticData.Waiting_for_start_notification. The button starts MainActivity and clears the
 * listener of MainActivity.currentSetting. A worker thread then refreshes the cloud device data
 * and finishes the host activity, so the refresh completes before this screen closes.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiSystemDataCloudRepository;
import com.braredex.notifisystem.NotifiInitActivity;
import com.braredex.notifisystem.R;

public class initDeviceResultFragment  extends Fragment implements View.OnClickListener {
    IinitDeviceActivityCallback iinitDeviceActivityCallback;
    TextView Text2View;
    Button nextBtn;
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so nothing calls into a detached host.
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
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.fragment_init_device_result,pContainer,false);
        Text2View = (TextView)view.findViewById(R.id.result_text_02);
        // Joins the prompt and the URL label strings with a newline.
        Text2View.setText(getString(R.string.AddDeviceEnd_prompt2_Label_text)+"\n"+getString(R.string.AddDeviceEnd_URL_Button_text));
        nextBtn = (Button)view.findViewById(R.id.result_btn_next);
        nextBtn.setOnClickListener(this);
        ((NotifiInitActivity)getActivity()).disableBack = true;
        MainActivity.StaticData.Waiting_for_start_notification = false;
        return view;
    }
    @Override
    public void onClick(View pView) {
        switch (pView.getId()){
            case R.id.result_btn_next:
                Intent intent = new Intent();
                intent.setClass(getContext(),MainActivity.class);
                startActivity(intent);
                MainActivity.currentSetting.replaceListener(null);
                // The refresh runs off the UI thread; finish is skipped when the fragment has
                // already been detached, because getActivity() then returns null.
                new Thread(()->{
                    NotifiSystemDataCloudRepository.instance.refreshNotifiSystemDatas();
                    Log.e("finish","5");
                    android.app.Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }).start();

                break;
        }
    }
}
