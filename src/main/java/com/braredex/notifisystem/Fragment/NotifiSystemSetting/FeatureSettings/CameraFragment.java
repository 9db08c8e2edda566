/*
 * Builds the camera feature settings page, which shows and edits the current device's settings on
 * `MainActivity.currentSetting`: auto-adjust, frame rate, video quality, video size and motion
 * detection. `onCreateView` inflates the layout, loads every widget from the shared setting in
 * `init`, then takes over the host activity's save button. The seek bar and switch listeners write
 * each change straight back to that shared setting. Row clicks either ask the host callback to
 * switch pages or, for motion zones, go through an audio permission check and then
 * `MotionZoneDial`. The host activity must implement `IMainActivityCallback` and, for the save
 * button, must be a `NotifiSettingsActivity`.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.INotifiSystemSettings;
import com.braredex.notifisystem.NotifiSystemUtils.PermissionUtils;
import com.braredex.notifisystem.R;

public class CameraFragment extends Fragment implements View.OnClickListener{
Switch camera_auto_adjust;

    SeekBar camera_frame_seelbar;
    TextView camera_frame_txt;

    SeekBar camera_video_quality_seekbar;
    TextView camera_video_quality_txt;

    TextView camrea_video_size_text,camera_video_size_value,camera_motion_detection_text,camera_auto_adjust_text,camera_motion_detection_zones,camera_motion_detection_value;
    ConstraintLayout camera_video_size,camera_motion_detection;


    /**
     * Host callback, set in `onAttach` and cleared in `onDetach`; `MotionZoneDial` also reads it
     * to toggle the loading indicator.
     */
    IMainActivityCallback mListener;
    public CameraFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // `init` runs before `initSaveClick`, so the widgets and the setting state are loaded
        // before the save button is rebound to this page.
        init(view);
        initSaveClick();
        return view;
    }

    /**
     * Binds the host's shared save button to this page. The cast assumes the host is a
     * `NotifiSettingsActivity`. Setting a new click listener replaces whatever listener another
     * page left on that button.
     */
    void initSaveClick(){
        NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
        activity.activity_title_saveBtn_settings2.setOnClickListener((v)->{
            // Pending changes are committed only when `CheckSEtimeOK` passes; otherwise nothing is
            // saved and an OK-only dialog shows the time-section failure message.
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

    /**
     * Finds the views, loads the current values from the shared setting, attaches the listeners
     * and applies the auto-adjust enabled or greyed state. It ends by resetting the setting's
     * transactions and hiding the loading indicator.
     */
    void init(View view){
        Log.d("Cmaca","init");
        INotifiSystemSettings tmp = MainActivity.currentSetting;
        camera_motion_detection = (ConstraintLayout)  view.findViewById(R.id.camera_motion_detection);
        camera_motion_detection_zones = view.findViewById(R.id.camera_motion_detection_zones);
        camera_auto_adjust = view.findViewById(R.id.camera_auto_adjust);
        camera_frame_txt = view.findViewById(R.id.camera_frame_txt);
        camera_frame_seelbar = view.findViewById(R.id.camera_frame);
        camera_video_quality_txt = view.findViewById(R.id.camera_video_quality_txt);
        camera_video_quality_seekbar = view.findViewById(R.id.camera_video_quality);
        camera_video_size = view.findViewById(R.id.camera_video_size);
        camera_motion_detection_value = view.findViewById(R.id.camera_motion_detection_value);
        camrea_video_size_text = view.findViewById(R.id.camrea_video_size_text);
        camera_video_size_value = view.findViewById(R.id.camera_video_size_value);
        // The frame rate progress is set before its listener is attached, so loading the stored
        // value does not pass through the snapping and `setFrameRate` logic.
        camera_frame_seelbar.setProgress(tmp.getFrameRate());
        camera_frame_seelbar.setOnSeekBarChangeListener(frameRateSeekbarOnChange);
        // Here the listener is attached before `setChecked`. If the stored value differs from the
        // switch's current state, `autoAdjustOnChange` runs and writes `setAutoAdjust` during
        // setup.
        camera_auto_adjust.setOnCheckedChangeListener(autoAdjustOnChange);
        camera_auto_adjust.setChecked(MainActivity.currentSetting.getAutojsust());

        camera_video_quality_seekbar.setProgress(tmp.getVideoQuality());
        camera_video_quality_seekbar.setOnSeekBarChangeListener(videoQualitySeekbarOnChange);
        camera_motion_detection.setOnClickListener(this);
        camera_video_size.setOnClickListener(this);
        camera_motion_detection_text = view.findViewById(R.id.camera_motion_detection_text);
        camera_motion_detection_text.setTextColor(Color.BLACK);
        camera_auto_adjust_text = view.findViewById(R.id.camera_auto_adjust_text);
        camera_auto_adjust_text.setTextColor(Color.BLACK);
        // The zones link is clickable only when the current device reports `canMotionDetection`.
        // Otherwise it is greyed and disabled, and no click listener is set on it.
        if(tmp.getCurrentNotifiSystem().canMotionDetection){
            camera_motion_detection_zones.setOnClickListener(this);
            camera_motion_detection_zones.setEnabled(true);
            camera_motion_detection_zones.setTextColor(Color.BLACK);
        }else{
            camera_motion_detection_zones.setTextColor(Color.GRAY);
            camera_motion_detection_zones.setEnabled(false);
        }

        // The stored frame rate is shown as value/5 + 5. For example, a stored 15 displays as 8.
        String tmp_fram = (tmp.getFrameRate()/5 +5)+"";

        camera_frame_txt.setText(getString(R.string.SettingFeatureCamera_FrameRate_Label_text) + " :" +tmp_fram+getString(R.string.FPS_text));
        String txt = "";
        // Only the exact values 100, 50 and 0 get a label; any other stored quality leaves the
        // label text empty.
        if(tmp.getVideoQuality()== 100){
            txt = getString(R.string.High_text);
        }else if(tmp.getVideoQuality()==50){
            txt=getString(R.string.Medium_text);
        }else if(tmp.getVideoQuality()==0){
            txt = getString(R.string.Low_text);
        }
        camera_video_quality_txt.setText(getString(R.string.SettingFeatureCamera_VideoQuality_Label_text)+ " : "+txt);
        // Only the three listed sizes set the value text; any other size leaves it as the layout
        // default.
        switch (MainActivity.currentSetting.getVideoSize()){
            case videosize1280x720:
                camera_video_size_value.setText("1280 x 720");
                break;
            case videosize640x360:

                camera_video_size_value.setText("640 x 360");
                break;
            case videosize320x180:
                camera_video_size_value.setText("320 x 180");
                break;
        }
        // With auto-adjust on, the frame, quality and size controls are disabled and their labels
        // greyed. This mirrors what `autoAdjustOnChange` does when the switch is toggled later.
        if(MainActivity.currentSetting.getAutojsust()) {
            camera_frame_seelbar.setEnabled(false);
            camera_video_quality_seekbar.setEnabled(false);
            camera_video_size_value.setEnabled(false);
            camera_frame_txt.setTextColor(Color.GRAY);
            camera_video_quality_txt.setTextColor(Color.GRAY);
            camrea_video_size_text.setTextColor(Color.GRAY);
        }else{
            camera_frame_seelbar.setEnabled(true);
            camera_video_quality_seekbar.setEnabled(true);
            camera_video_size_value.setEnabled(true);
            camera_frame_txt.setTextColor(Color.BLACK);
            camera_video_quality_txt.setTextColor(Color.BLACK);
            camrea_video_size_text.setTextColor(Color.BLACK);
        }
        MotionDetectionInit();
        // This runs after every widget has been loaded, so any setting writes made by listeners
        // during setup come before the reset.
        MainActivity.currentSetting.resetTransactions();
        // `mListener` must already be set by `onAttach` when this thread runs.
        new Thread(()-> mListener.toggleLoading(false)).start();
        // This page shows Cancel on the title bar's left side. A non-`NotifiSettingsActivity` host
        // only gets an error log.
        if (super.getActivity() instanceof NotifiSettingsActivity) {
            ((NotifiSettingsActivity) super.getActivity()).
                    setTitleLeftText(NotifiSettingsActivity.Cancel);}
        else{
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:"+getClass().getName());
        }
    }
    /**
     * Maps the four motion detection levels to their label strings; any other value leaves the
     * text unchanged.
     */
    void MotionDetectionInit(){

        switch (MainActivity.currentSetting.getMotionDetection()){
            case Low:
                camera_motion_detection_value.setText(getString(R.string.Low_text));
                break;
            case Medium:
                camera_motion_detection_value.setText(getString(R.string.Medium_text));
                break;
            case High:
                camera_motion_detection_value.setText(getString(R.string.High_text));
                break;
            case Disable:
                camera_motion_detection_value.setText(getString(R.string.DisableMotion_text));
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement the callback, so later `mListener` calls can
        // assume it exists while the fragment is attached.
        if (context instanceof IMainActivityCallback) {
            mListener = (IMainActivityCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IMainActivityCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Stores the new auto-adjust state, then greys and disables the frame, quality and size
     * controls when it is on, and restores them when it is off. Only the re-enable branch catches
     * and logs exceptions.
     */
    CompoundButton.OnCheckedChangeListener autoAdjustOnChange = (view,b)->{
        MainActivity.currentSetting.setAutoAdjust(b);
        if(b){
            camera_frame_txt.setTextColor(Color.GRAY);
            camera_video_quality_txt.setTextColor(Color.GRAY);
            camera_video_size_value.setTextColor(Color.GRAY);
            camrea_video_size_text.setTextColor(Color.GRAY);
            camera_frame_seelbar.setEnabled(false);
            camera_video_quality_seekbar.setEnabled(false);
            camera_video_size_value.setEnabled(false);
        }else{
            try{
                camera_frame_txt.setTextColor(Color.BLACK);
                camera_video_quality_txt.setTextColor(Color.BLACK);
                camera_video_size_value.setTextColor(Color.BLACK);
                camrea_video_size_text.setTextColor(Color.BLACK);
                camera_frame_seelbar.setEnabled(true);
                camera_video_quality_seekbar.setEnabled(true);
                camera_video_size_value.setEnabled(true);}catch(Exception e){
                Log.e("unexpected error",e.getMessage());
            }
        }
    };

    /**
     * Snaps the frame-rate bar to multiples of 5, converts the snapped position to a frame rate of
     * position/5 + 5 and stores it.
     */
    SeekBar.OnSeekBarChangeListener frameRateSeekbarOnChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int tmp = MainActivity.currentSetting.getFrameRate();

            int tmp2;
            // Rounds to the nearest multiple of 5, with remainders of 3 or more rounding up. For
            // example, 12 gives 10 and a frame rate of 7, while 13 gives 15 and a frame rate of 8.
            if(progress%5 <3)
                tmp2 = progress/5*5;
            else
                tmp2 = progress/5*5+5;
            int tmp3 = (tmp2/5 + 5);
            MainActivity.currentSetting.setFrameRate(tmp3);

            // Feeding the snapped value back is stable, because a multiple of 5 rounds to itself.
            seekBar.setProgress(tmp2);
            camera_frame_txt.setText("Frame Rate :"+tmp3+"fps");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Snaps the quality bar to three positions: above 66 becomes 100 (High), above 33 becomes 50
     * (Medium), and anything else becomes 0 (Low).
     */
    SeekBar.OnSeekBarChangeListener videoQualitySeekbarOnChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            String txt = getString(R.string.High_text);
            int percent = 0;
            int tmp2 = 0;
            if(progress > 66){
                percent = 100;
                txt = getString(R.string.High_text);
            }else if(progress > 33){
                percent =  50;
                txt = getString(R.string.Medium_text);
                tmp2 = 1;
            }else{
                percent =  0;
                tmp2 = 2;
                txt = getString(R.string.Low_text);
            }

            // The setting receives an index rather than the bar position: 0 for High, 1 for Medium
            // and 2 for Low. For example, progress 40 stores 1 and moves the bar to 50.
            MainActivity.currentSetting.setVideoQuality(tmp2);
            seekBar.setProgress(percent);
            camera_video_quality_txt.setText(getString(R.string.SettingFeatureCamera_VideoQuality_Label_text)+" : "+txt);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Dispatches row clicks by view id; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera_motion_detection_zones:

                // Dialing the motion-zone call first needs `RECORD_AUDIO`. `MotionZoneDial` then
                // checks location permission separately.
                if(PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)){
                    String sipAccount = String.format("%s",MainActivity.currentSetting.getCurrentNotifiSystem().SipUsername);
                    String ssid = MainActivity.currentSetting.getCurrentNotifiSystem().SSID;
                    String ip = MainActivity.currentSetting.getCurrentNotifiSystem().DeviceStatu.IPAddress;
                    new MotionZoneDial(this).make(sipAccount,ssid,ip);
                }else{
                    IHeathCoDialog IheathCoDialog = new HeathCoDialogImpl(getActivity());
                    IheathCoDialog.setMessage(getActivity().getString(R.string.Audio_failure_text));
                    // Tapping Yes only requests the permission; the user has to tap the zones link
                    // again after granting it.
                    IheathCoDialog.setOnClickListerner(IHeathCoDialog.ButtonType.Yes,()->{
                        PermissionUtils.requestPermission(getActivity(),Manifest.permission.RECORD_AUDIO);
                    },false);
                    IheathCoDialog.show();
                }

                break;
            case R.id.camera_video_size:
                // The video size page opens only while auto-adjust is off, matching the greyed-out
                // row.
                if(!camera_auto_adjust.isChecked()) {
                    mListener.switchPage(IMainActivityCallback.page.VideoSize);
                }
                break;
            case R.id.camera_motion_detection:
                mListener.switchPage(IMainActivityCallback.page.MotionDetection);
                break;

        }
    }



}
