/*
 * Builds the feature settings hub page. It opens the camera, notifications and mute pages through
 * the host callback, and shows and edits the speaker volume and Wi-Fi signal icon from
 * `MainActivity.currentSetting`. `onCreateView` wires the widgets, loads values, takes over the
 * host's save button, sets the title's left text to Back, enables or disables the camera entry for
 * the device type, and then resets the setting's transactions. The host must implement
 * `IMainActivityCallback`.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.WifiInfo;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

public class FeatureSettingsFragment extends Fragment implements View.OnClickListener{
    TextView cameraBtn,notificationBtn,muteSettingBtn;
    SeekBar speakerVolumeSeekBar;
    private IMainActivityCallback mListener;
    ImageView feature_wifi_signal;

    public FeatureSettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_settings, container, false);
        //Button
        cameraBtn = view.findViewById(R.id.camera_feature);
        cameraBtn.setOnClickListener(this);
        notificationBtn = view.findViewById(R.id.Notification_feature);
        notificationBtn.setOnClickListener(this);
        muteSettingBtn = view.findViewById(R.id.MuteSettings_feature);
        muteSettingBtn.setOnClickListener(this);

        //SeekBar
        feature_wifi_signal = view.findViewById(R.id.feature_wifi_signal);
        speakerVolumeSeekBar = view.findViewById(R.id.speakerVolume_feature_seekbar);
        // The listener is attached before the initial `setProgress`, so loading the stored volume
        // passes through `setSpeakerVolume`. If the bar position changes, that write happens
        // before the `resetTransactions` call at the end.
        speakerVolumeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        //SeekBar
        speakerVolumeSeekBar.setProgress(MainActivity.currentSetting.getSpeakerVolume());
        setWiFiSignal(MainActivity.currentSetting.getWiFiSignalStrength());


        initSaveClick();
        if (super.getActivity() instanceof NotifiSettingsActivity) {
            ((NotifiSettingsActivity) super.getActivity()).
                    setTitleLeftText(NotifiSettingsActivity.Back);}
        else{
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:"+getClass().getName());
        }
        // `initDiff` needs `cameraBtn`, so it must run after the buttons are found.
        initDiff(view);
        MainActivity.currentSetting.resetTransactions();
        return view;
    }

    /**
     * Same save binding as the camera page. It replaces the shared button's listener and commits
     * only when `CheckSEtimeOK` passes; otherwise it shows the time-section failure dialog.
     */
    void initSaveClick(){
        NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
        activity.activity_title_saveBtn_settings2.setOnClickListener((v)->{
            if(MainActivity.currentSetting.CheckSEtimeOK()){
                MainActivity.currentSetting.commitTransactions(activity);
            }else{
                activity.runOnUiThread(()->{
                    IHeathCoDialog iHeathCoDialog = new HeathCoDialogImpl(activity);
                    iHeathCoDialog.setMessage(getString(R.string.TimeSectionFailure_Msg_text));
                    iHeathCoDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,()->{},false);
                    iHeathCoDialog.show();
                });
            }
        });
    }
    void initDiff(View view){
        // The camera entry is enabled only when `DeviceType` exactly equals the one device type
        // string checked here; every other type disables it.
        if(!MainActivity.currentSetting.getCurrentNotifiSystem().DeviceType.equals("Notifi Video")){
            cameraBtn.setEnabled(false);
        }else {
            cameraBtn.setEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement the callback, so `onClick` can call `mListener`
        // while the fragment is attached.
        if (context instanceof IMainActivityCallback) {
            mListener = (IMainActivityCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The value returned by `setSpeakerVolume` becomes the bar position, so whatever that
            // setter returns is what the user sees.
            seekBar.setProgress(MainActivity.currentSetting.setSpeakerVolume(progress));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Maps the four signal levels to the 0–3 bar icons; any other value leaves the image
     * unchanged.
     */
    void setWiFiSignal(WifiInfo.SignalStrength strength){
        switch (strength){
            case veryLow:
                feature_wifi_signal.setImageResource(R.drawable.device_wifi_0_bars2);
                break;
            case Low:
                feature_wifi_signal.setImageResource(R.drawable.device_wifi_1_bars2);
                break;
            case Med:
                feature_wifi_signal.setImageResource(R.drawable.device_wifi_2_bars2);
                break;
            case High:
                feature_wifi_signal.setImageResource(R.drawable.device_wifi_3_bars2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera_feature:
                mListener.switchPage(IMainActivityCallback.page.Camera);
                break;
            case R.id.Notification_feature:
                mListener.switchPage(IMainActivityCallback.page.Notifications);
                break;
            case R.id.MuteSettings_feature:
                mListener.switchPage(IMainActivityCallback.page.MuteSettings);
                break;
        }
    }
}
