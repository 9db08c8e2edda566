/*
 * Runs the screen of a live video SIP call: it shows the call state, binds the remote video to a
 * SurfaceView, drives the speaker and push-to-talk microphone, and takes snapshots and timed
 * recordings through the static videoRecording. Call events arrive from SipStatusDeliver in
 * handleMessage, which feeds updateCallState; when the call reaches CONFIRMED, OnConfirm enables
 * recording and attaches the video window. Audio state is spread across the speaker and
 * toggleSpeakerWhen_NOT_PushToTalkHoldType fields and two native silence settings, so the
 * push-to-talk listener, toggleSpeaker() and OnConfirm must keep them in step. The back key and
 * the hang-up button go through a confirm dialog that hangs up and waits up to five seconds for
 * the disconnect event before finishing.
 */
package com.braredex.notifisystem.SipRepository;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.CheckString;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.PermissionUtils;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.SipRepository.LSStatistic.LSLivefeedStatistic;
import com.braredex.notifisystem.SipRepository.LSStatistic.LSStatisticTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjmedia_orient;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Implements Handler.Callback so handleMessage can be registered as the SipStatusDeliver listener,
 * and SurfaceHolder.Callback to attach or detach the video window as the surface changes.
 */
public class CallActivity extends Activity implements Handler.Callback, SurfaceHolder.Callback {

    /**
     * Shared recorder used for snapshots, recordings and the push-to-talk flag. It is static and
     * not assigned in this class, so it must be set before the call screen is used, or
     * setMicrophoneMute and the capture paths throw a NullPointerException.
     */
    public static VideoRecording videoRecording;
    private static final int type1 = 0;
    /**
     * Layout modes for refactoryVideoSize, chosen from the display rotation in
     * onConfigurationChanged.
     */
    private static final int Portrait = 1;
    private static final int Landscape = 0;

    /**
     * Modes for enableRecordingButton: shown idle, hidden, or shown as recording.
     * RecordingCounterTask passes the literal 0, which relies on enableRecord being 0.
     */
    private static final int enableRecord = 0;
    private static final int disableRecord = 1;
    private static final int recording = 2;
    /**
     * Request code sent with VIDEO_PERMS when CaptureImage asks for storage access.
     */
    private static final int REQUEST_STORAGE_FOR_CAPTURE = 1;
    IHeathCoDialog dialog;
    Point screen_size;
    Timer recording_timer;
    UIProgressView progressView;

    /**
     * Set only by OnConfirm once the call is confirmed; until then push-to-talk touches and the
     * volume button do nothing.
     */
    boolean isLivefeedStarted = false;
    /**
     * Push-to-talk phase: true means the next press opens the microphone and turns the speaker
     * off, false means the next press goes back to speaker on with the microphone muted. Each
     * handled press flips it, and toggleSpeaker() resets it to true.
     */
    boolean toggleSpeakerWhen_NOT_PushToTalkHoldType = true;
    /**
     * Maps the display rotation to a capture orientation and a video layout. It is also called
     * from handleMessage when call media appears, so the layout is applied once video exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged", "MainActivity isNull = " + (MainActivity.mainActivity!=null));
        // Reapplies the app's chosen language after a configuration change; skipped when
        // MainActivity has no live instance.
        if(MainActivity.mainActivity!=null)
            MainActivity.mainActivity.switchLanguage(CallActivity.this, AllStaticData.localizationFileNmae , AllStaticData.localizationFileCountry);
        WindowManager w = (WindowManager) getSystemService(CallActivity.this.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int rotation = d.getRotation();
        pjmedia_orient orient;
        System.out.println("Device orientation changed: " + rotation);
        // For example, rotation 1 gives PJMEDIA_ORIENT_NATURAL with the landscape layout, and
        // rotation 0 gives ROTATE_270DEG with the portrait layout; any other value leaves the
        // layout untouched and sends an unknown orientation.
        switch (rotation)  {
            case 0:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;
                refactoryVideoSize(Portrait);
                break;
            case 1:
                orient = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
                refactoryVideoSize(Landscape);
                break;
            case 2:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
                refactoryVideoSize(Portrait);
                break;
            case 3:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
                refactoryVideoSize(Landscape);
                break;
            default:
                orient = pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN;
        }
        // The orientation goes to the default capture device of the account's video config only
        // when both objects exist; a failure is printed and the layout change already made stays.
        if (MyApp.ep != null && NotifiApp.account != null)
            try  {
                int capture_dev = NotifiApp.account.cfg.getVideoConfig().getDefaultCaptureDevice();
                MyApp.ep.vidDevManager().setCaptureOrient(capture_dev, orient, true);
            } catch (Exception e)  {
                System.out.println(e);
            }
    }

    /**
     * While true, the CONFIRMED status callback set in initView reattaches the video window and
     * mutes the microphone; this class never sets it to false.
     */
    private boolean ice_update = true;

    /**
     * Static flag that picks the colour of the call state text in initView; onDestroy resets it to
     * false.
     */
    public static boolean isIPCall = false;
    /**
     * Last call info seen, kept static so a recreated activity can still draw the state when no
     * current call exists.
     */
    private static CallInfo lastCallInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotifiApp.callOnActivityCreate();


        if(MainActivity.mainActivity!=null)
            MainActivity.mainActivity.switchLanguage(CallActivity.this, AllStaticData.localizationFileNmae , AllStaticData.localizationFileCountry);
        setContentView(R.layout.activity_call);

        SurfaceView videoView = (SurfaceView) findViewById(R.id.surfaceIncomingVideo);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoView.getHolder().addCallback(this);


        // Routes SIP status messages to handleMessage; onDestroy removes the listener again.
        SipStatusDeliver.getInstance().setStatusListener(this::handleMessage);



        // Draws the state at once instead of waiting for the next status message; with no current
        // call the saved lastCallInfo is used, and updateCallState ignores null.
        if(NotifiApp.currentCall != null)
        {

            try
            {
                lastCallInfo = NotifiApp.currentCall.getInfo();
                updateCallState(lastCallInfo);
            }
            catch(Exception e)
            {
                System.out.println(e);
            }
        }
        else
        {
            updateCallState(lastCallInfo);
        }
        // Marks the app as being in a live feed; onDestroy clears it.
        NotifiApp.isLiveFeed = true;

        isStartRecording = false;

        // Views are set up before audio, since adjustAudioMode looks up the speaker button; audio
        // then enters communication mode.
        initView();
        adjustAudioMode();
        setAudioMode(true);
        LSStatisticTool.getInstance().getNetworkType(this);

    }

    /**
     * Speaker state as last set by toggleSpeaker(boolean); the push-to-talk listener and
     * toggleSpeaker() also flip it.
     */
    boolean speaker = true;
    @SuppressLint("ClickableViewAccessibility")
    void initView()
    {
        Log.d(getClass().getName(),"This is null state status version");
        TextView textViewCallState;
        textViewCallState = (TextView)findViewById(R.id.textViewCallState);

        if(isIPCall)
            textViewCallState.setTextColor(0xFFFFFF00);
        else
            textViewCallState.setTextColor(0xFFFFFFFF);
        // 初始化発言按鈕
        Button talkingButton = (Button) findViewById(R.id.pushToTalkBtn);
        // Acts only on ACTION_DOWN after the feed has started, so each press switches between
        // talking and listening instead of talking only while held. Returning false lets the
        // button still handle the touch normally.
        talkingButton.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && isLivefeedStarted) {
                if (toggleSpeakerWhen_NOT_PushToTalkHoldType)
                {
                    // Talking: speaker off and microphone open.
                    toggleSpeaker(false);
                    setMicrophoneMute(false);


                }
                else
                {
                    // Listening: speaker back on and microphone muted.
                    toggleSpeaker(true);
                    setMicrophoneMute(true);
                    speaker = !speaker;
                }
                toggleSpeakerWhen_NOT_PushToTalkHoldType = !toggleSpeakerWhen_NOT_PushToTalkHoldType;
            }
            return false;
        });
        // Recording stays hidden until OnConfirm enables it.
        enableRecordingButton(disableRecord);
        // 隱藏錄影計時器
        toggleRecording(false);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        screen_size = new Point();
        display.getSize(screen_size);
        boolean isGuest = MainActivity.StaticData.LiveFeedisGuest;
        ImageButton settingBtn = findViewById(R.id.activity_call_setting_btn);
        if (isGuest) settingBtn.setVisibility(View.INVISIBLE);
        else settingBtn.setVisibility(View.VISIBLE);
        // Status callback from MyCall: on CONFIRMED it attaches the video surface and mutes the
        // microphone. onDestroy clears it so a finished activity is not called.
        MyCall.iStatusChanged = (s) -> {
            Log.d("iStatusChanged","iStatusChange.OnCallMediaStateChanged:"+s);
            if(s.equals("CONFIRMED") && ice_update) {
                updateVideoWindow(true);
                setMicrophoneMute(true);
            }
        };

        // Tapping the video rebinds the call's video window to this surface.
        findViewById(R.id.surfaceIncomingVideo).setOnClickListener(p -> updateVideoWindow(true));
    }

    @Override
    protected void onStop()
    {
        // Leaving the screen ends the call: any current call is hung up with a decline status, the
        // speaker is turned off and the activity finishes, so the call does not go on in the
        // background.
        super.onStop();
        if (NotifiApp.currentCall != null) {
            CallOpParam param = new CallOpParam();
            param.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                NotifiApp.currentCall.hangup(param);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        toggleSpeaker(false);
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops any recording when the screen is paused; endRecording runs whether or not a
        // recording is active.
        endRecording();

    }

    @Override
    public void onBackPressed() {
        // Back goes through the same close confirmation as the hang-up button instead of leaving
        // directly.
        displayCloseAlertDialog();

    }

    /**
     * Resizes the video view. Landscape fills the screen height and the parent width and shows the
     * first name label; portrait takes the full width with a 4:3 height and shows the second
     * label, for example width 1080 gives (1080 / 4) * 3 = 810.
     */
    void refactoryVideoSize(int type)
    {
        SurfaceView videoView = (SurfaceView) findViewById(R.id.surfaceIncomingVideo);
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        TextView name = (TextView) findViewById(R.id.activity_call_notifisystem_name);
        TextView name2 = (TextView) findViewById(R.id.activity_call_notifisystem_name2);
        try {
            if (type == Landscape) {
                layoutParams.height = height;
                name.setVisibility(View.VISIBLE);
                name2.setVisibility(View.INVISIBLE);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (type == Portrait) {
                layoutParams.width = width;
                name.setVisibility(View.INVISIBLE);
                name2.setVisibility(View.VISIBLE);
                name.setText(MainActivity.StaticData.LiveFeedName);
                name2.setText(MainActivity.StaticData.LiveFeedName);
                layoutParams.height = (width / 4) * 3;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Volume button handler. If a push-to-talk press left the microphone open (phase false), it
     * goes back to speaker on; otherwise it applies the stored speaker value. Either way the
     * microphone is muted, the phase is reset and speaker is flipped, so the next tap applies the
     * opposite value.
     */
    void toggleSpeaker() {
        Log.d("toggleSpeaker", "toggleSpeaker");
        if (isLivefeedStarted) {
            if (!toggleSpeakerWhen_NOT_PushToTalkHoldType) {
                toggleSpeaker(true);


            } else toggleSpeaker(speaker);
            setMicrophoneMute(true);
            toggleSpeakerWhen_NOT_PushToTalkHoldType = true;
            speaker = !speaker;
        }
    }

    /**
     * 設定成是否開啟揚聲器
     *
     * @param isSpeaker 開啟揚聲器
     */
    void toggleSpeaker(boolean isSpeaker) {
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        speaker = isSpeaker;
        ImageButton speakerBtn = (ImageButton) this.findViewById(R.id.speaker_toggle);
        if (speaker) {
            speakerBtn.setImageResource(R.drawable.video_control_volume_on);
            // Reads native silence setting 0 and writes it back as the first argument, changing
            // only the second argument: 1 for speaker on, 0 for off. setMicrophoneMute changes the
            // first argument instead.
            int toset = NotifiApp.pjsua_get_snd_silence_setting(0);
            NotifiApp.pjsua_set_snd_silence_setting(toset ,1);
        } else {
            speakerBtn.setImageResource(R.drawable.video_control_volume_off);
            int toset = NotifiApp.pjsua_get_snd_silence_setting(0);
            NotifiApp.pjsua_set_snd_silence_setting(toset ,0);
        }
        audioManager.setSpeakerphoneOn(speaker);
        // Voice-call volume follows the speaker: muted when it is off.
        muteSound(!speaker);

    }

    /**
     * Mutes or restores the voice-call stream through its volume, after putting the audio manager
     * in communication mode as toggleSpeaker does.
     */
    void muteSound(boolean mute) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (mute) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, -100, AudioManager.FLAG_PLAY_SOUND);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 100, AudioManager.FLAG_PLAY_SOUND);
        }


    }

    /**
     * Starts with the speaker icon off and sets the transmit level through setMicrophoneVolumn to
     * 5.0.
     */
    public void adjustAudioMode()
    {
        ImageButton speakerToggle = (ImageButton)this.findViewById(R.id.speaker_toggle);
        speakerToggle.setImageResource(R.drawable.video_control_volume_off);
        setMicrophoneVolumn(5.f);

    }


    /**
     * Communication mode is used during the call and normal mode from onDestroy; the mode read
     * back is only logged.
     */
    void setAudioMode(Boolean start)
    {
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        if(start)
        {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION );
            Log.d("AUDIO_SERVICE", "AudioManager.MODE_IN_COMMUNICATION:"+AudioManager.MODE_IN_COMMUNICATION);
        }
        else
        {
            audioManager.setMode(AudioManager.MODE_NORMAL );
            Log.d("AUDIO_SERVICE", "AudioManager.MODE_NORMAL:"+ AudioManager.MODE_NORMAL);

        }
        int mode = audioManager.getMode();
        Log.d("AUDIO_SERVICE", "am.getMode():"+mode);
    }
    public void onClickVolume(View view)
    {
        toggleSpeaker();

    }

    @Override
    protected void onDestroy()
    {
        // Undoes what onCreate set up: clears the IP-call and live-feed flags, the status listener
        // and the MyCall callback, resets audio, and reports the end of the feed with the current
        // access token.
        super.onDestroy();
        isIPCall = false;
        SipStatusDeliver.getInstance().removeStatusListener();


        NotifiApp.isLiveFeed = false;

        toggleSpeaker(false);
        setAudioMode(false);
        MyCall.iStatusChanged = null;
        Token token = MainActivity.StaticData.getAToken();
        LSLivefeedStatistic.getInstance().OnLivefeedEnd(token.access_token);
        if(MainActivity.mainActivity!=null)
            MainActivity.mainActivity.switchLanguage(CallActivity.this, AllStaticData.localizationFileNmae , AllStaticData.localizationFileCountry);
	}

    /**
     * Binds the call's video window to this surface, or to no window when false. Skipped unless
     * the current call has both vidWin and vidPrev; a failure is only printed.
     */
    private void updateVideoWindow(boolean activeWindow) {
        if (NotifiApp.currentCall != null && NotifiApp.currentCall.vidWin != null && NotifiApp.currentCall.vidPrev != null) {
            SurfaceView videoView = (SurfaceView) findViewById(R.id.surfaceIncomingVideo);

            VideoWindowHandle videoWindowHandle = new VideoWindowHandle();
            if (activeWindow)
                videoWindowHandle.getHandle().setWindow(videoView.getHolder().getSurface());
            else videoWindowHandle.getHandle().setWindow(null);
            try {
                NotifiApp.currentCall.vidWin.setWindow(videoWindowHandle);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface is usable after a change, so the video is rebound each time.
        updateVideoWindow(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unbinds the video window as the surface is destroyed.
        updateVideoWindow(false);
    }
    // 單擊結束通話按鈕，顯示關閉確認對話框
    public void hangupCall(View view) {
        displayCloseAlertDialog();
    }

    /**
     * Sets push-to-talk state: true means listening, false means talking. It sends videoRecording
     * the inverse as the talking flag, colours the talk button, and writes native silence setting
     * 1 back as the second argument while setting the first to 0 when muted or 1 when talking. The
     * system microphone itself is left unmuted either way.
     */
    public void setMicrophoneMute(boolean flag) {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
        }
        Button btn = (Button) this.findViewById(R.id.pushToTalkBtn);
        // 發言flag 取反，flag 為 true 代表不處於發言狀態
        videoRecording.sendPushToTalkFlag(!flag);
        if (flag) {
            btn.setBackgroundColor(Color.rgb(63, 102, 162));
            int toset = NotifiApp.pjsua_get_snd_silence_setting(1);
            NotifiApp.pjsua_set_snd_silence_setting(0,toset);
        } else {
            btn.setBackgroundColor(Color.rgb(162, 63, 70));
            int toset = NotifiApp.pjsua_get_snd_silence_setting(1);
            NotifiApp.pjsua_set_snd_silence_setting(1,toset);
        }
    }

    /**
     * Callback that displayCloseAlertDialog puts in iOnDisconnect and that updateCallState fires
     * on DISCONNECTED.
     */
    public interface IMyCallCallback
    {
        void OnDisconnect();
    }

    private void setupVideoSurface() {
        SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.surfaceIncomingVideo);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == NotifiApp.MSG_TYPE.CALL_STATE) {
            lastCallInfo = (CallInfo) msg.obj;
            updateCallState(lastCallInfo);
        } else if (msg.what == NotifiApp.MSG_TYPE.CALL_MEDIA_STATE) {
            if(NotifiApp.currentCall.vidWin != null)
                onConfigurationChanged(getResources().getConfiguration());
            setupVideoSurface();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Builds the state text. Before CONFIRMED, an incoming call shows the incoming-call string and
     * an outgoing one shows the SIP state text. From CONFIRMED on, the state text is used;
     * CONFIRMED runs OnConfirm and DISCONNECTED appends the last reason and fires iOnDisconnect.
     * Because the text is set through runOnUiThread, callers need not be on the UI thread.
     */
    private void updateCallState(CallInfo ci) {
        if (ci == null) {
            return;
        }
        String role = "";
        TextView textViewPeer;
        final TextView textViewCallState;

        textViewPeer = (TextView)findViewById(R.id.textViewPeer);
        textViewCallState = (TextView)findViewById(R.id.textViewCallState);

        if (ci.getRole() != null ) {
            pjsip_role_e r = ci.getRole();
            if (r == pjsip_role_e.PJSIP_ROLE_UAC) role = "UAC";
            else role = "UAS";
        }

        String rem = "";
        if (ci != null && ci.getState() != null) {
            if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {

                if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    rem = getString(R.string.Livefeed_incomingCall_text);
                } else {
                    rem = ci.getStateText();
                }
            } else if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                rem = ci.getStateText();

                if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    CallActivity this_ = this;
                    this.runOnUiThread(()-> {
                        this_.OnConfirm();
                    });
                } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    rem = getString(R.string.Livefeed_callDisconnected_text) + ci.getLastReason();

                    // The callback runs on the caller's thread; it reaches the UI only through
                    // toggleLoading and finish.
                    if (iOnDisconnect != null) {
                        iOnDisconnect.OnDisconnect();
                    }
                }
            }


            // The text is passed through CheckString.LFState together with the numeric state
            // before it is shown.
            rem = CheckString.LFState(rem,ci.getState().swigValue());

        }

        final String remStr = rem;

        runOnUiThread(() -> {
            textViewCallState.setText(remStr);
        });

    }

    /**
     * Set by displayCloseAlertDialog while a hang-up is pending. Whichever runs first, the
     * disconnect event or the five-second fallback, finishes the activity and nulls this field so
     * the other one does nothing.
     */
    public IMyCallCallback iOnDisconnect = null;

    /**
     * Runs when the call reaches CONFIRMED: opens push-to-talk and the volume button, starts in
     * listening mode, sets the second native silence argument to 0 as toggleSpeaker(false) does,
     * mutes the voice stream, shows the record button and binds the video.
     */
    private void OnConfirm() {
        isLivefeedStarted = true;
        setMicrophoneMute(true);
        int toset = NotifiApp.pjsua_get_snd_silence_setting(0);
        NotifiApp.pjsua_set_snd_silence_setting(toset ,0);
        muteSound(true);
        enableRecordingButton(enableRecord);
        updateVideoWindow(true);
    }

    /**
     * Storage permissions requested together when CaptureImage lacks read access.
     */
    private static final String[] VIDEO_PERMS={
            Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Saves a snapshot named yyyyMMddHHmmss.jpeg from the current time into the public DCIM
     * folder, adds it to MediaStore and asks the media scanner to index it. Without read
     * permission it only requests permissions, so the user has to tap again after granting.
     */
    public void CaptureImage(View view) {


        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, VIDEO_PERMS,REQUEST_STORAGE_FOR_CAPTURE);
        } else {
            String savedPath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getPath();

            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = sdf.format(currentTime);
            String fileName = timestamp + ".jpeg";
            // The toast reports livefeedCapture's result, but the file is still passed to
            // MediaStore; a missing file raises FileNotFoundException and shows the failure toast.
            boolean capture = videoRecording.livefeedCapture(savedPath, fileName);
            String filePath = savedPath + "/" + fileName;
            try {
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), filePath, fileName, null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setData(uri);
                sendBroadcast(intent);
                if (capture) Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "Failure!", Toast.LENGTH_SHORT).show();


            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Failure!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }
    /**
     * True while a recording runs; recodeVideo toggles it and RecordingCounterTask clears it when
     * time runs out.
     */
    boolean isStartRecording = false;
    /**
     * Record button handler that toggles recording. Without write permission it shows a dialog
     * whose Yes button requests it. Starting runs startRecording on a worker thread, switches the
     * button to its recording look, shows the counter and schedules RecordingCounterTask; stopping
     * ends the recording on a worker thread, restores the button and cancels the timer.
     */
    public void recodeVideo(View view) {

        boolean flag = PermissionUtils.checkPermission(this, Manifest.permission.
                WRITE_EXTERNAL_STORAGE);
        if (!flag) {
            IHeathCoDialog dialog = new HeathCoDialogImpl(this);
            dialog.setMessage(getString(R.string.Insufficient_storage_prompt_text));
            dialog.setTitle(getString(R.string.Insufficient_Title_text));
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Yes, () -> {
                PermissionUtils.requestPermission(this, Manifest.permission.
                        WRITE_EXTERNAL_STORAGE);
            },false);
            dialog.show();
        } else {
            TextView counter = (TextView) findViewById(R.id.record_counter_label);
            try {
                String savedPath = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .getPath();
                if (!isStartRecording) {
                    new Thread(() -> videoRecording.startRecording()).start();
                    runOnUiThread(() -> {
                        enableRecordingButton(recording);
                        toggleRecording(true);
                    });

                    // 錄影倒數秒數
                    AtomicReference timeCount = new AtomicReference<Integer>();
                    // Counted in seconds: the task runs at once and then every 1000 ms, so the
                    // label goes 1:59, 1:58 and on to 0:00, and the next run, about 120 seconds
                    // in, stops the recording.
                    int recording_ms = 120;
                    timeCount.set(recording_ms);
                    recording_timer = new Timer();
                    recording_timer.schedule(new RecordingCounterTask(this, timeCount, counter, "recording"), 0, 1000);
                } else {
                    toggleRecording(false);
                    new Thread(() -> {
                        endRecording();
                        runOnUiThread(() -> {
                            toggleRecording(false);
                            enableRecordingButton(enableRecord);
                        });
                        if (recording_timer != null) {
                            recording_timer.cancel();
                        } else {
                            Log.d("recording", "未預期到的recording_timer == null.");
                        }
                    }).start();

                }
                // Flipped as soon as the start or stop work is handed off, not when it finishes,
                // so a quick second tap acts on the new state.
                isStartRecording = !isStartRecording;
            } catch (Exception e) {
                Log.d("recording", "recoding exception:" + e.getMessage());
            }
        }
    }

    /**
     * Sets the idle, hidden or recording look of the record button; any other value leaves it
     * unchanged.
     */
    public void enableRecordingButton (int flag) {
        ImageButton btn = (ImageButton) this.findViewById(R.id.recordBtn);
        if (flag == enableRecord) {
            btn.setImageDrawable(getDrawable(R.drawable.video_control_video_off));
            btn.setVisibility(View.VISIBLE);
        } else if (flag == disableRecord) {
            btn.setVisibility(View.INVISIBLE);
        } else if (flag == recording) {
            btn.setImageDrawable(getDrawable(R.drawable.video_control_video_on));
            btn.setVisibility(View.VISIBLE);
        }
    }
    /**
     *
     * @param isRecording 是否記錄
     */
    final void toggleRecording(boolean isRecording)
    {
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.record_counter);
        if (isRecording) layout.setVisibility(View.VISIBLE);
        else layout.setVisibility(View.INVISIBLE);

    }

    /**
     * Opens settings only for relationships other than Guest, in line with the settings button
     * hidden for guests in initView.
     */
    public void onclickVideoSetting(View v) {
        boolean isGuest = MainActivity.currentSetting.getCurrentNotifiSystem().RelationshipType.equals("Guest");
        if (!isGuest) {
            Intent intent = new Intent();
            intent.setClass(CallActivity.this, NotifiSettingsActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Adjusts the transmit level of the playback device media; errors are only printed.
     */
    private void setMicrophoneVolumn(float v) {
        try {
            MyApp.ep.audDevManager().getPlaybackDevMedia().adjustTxLevel(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks videoRecording to finish into the DCIM folder and registers the returned path with
     * MediaStore and the media scanner. It runs from onPause, the stop path, the close dialog and
     * RecordingCounterTask, whether or not a recording is active; security and bad-argument errors
     * from the insert are only logged.
     */
    void endRecording(){
        // 取得 DCIM 路徑
        String savedPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getPath();
        String fullPath = videoRecording.endRecording(savedPath);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, fullPath);
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fullPath)));
            sendBroadcast(intent);

        } catch (SecurityException | IllegalArgumentException e) {
            Log.d("endRecording", e.getMessage());
        }
    }

    /**
     * Creates a non-cancelable progress view on first use and shows or hides it on the UI thread,
     * so the hang-up fallback thread can call it.
     */
    void toggleLoading(boolean Visible)
    {
        if(progressView == null) {
            progressView = new UIProgressView(this, 2);
            progressView.setCancelable(false);
        }

        if(Visible)
            runOnUiThread(()->
                    progressView.show());
        else
            runOnUiThread(()->
                    progressView.dismiss());
    }

    /**
     * Confirm dialog for leaving. OK stops any recording; with a live call it shows the loading
     * view, sets iOnDisconnect to finish on the disconnect event, turns the speaker off and hangs
     * up with a decline status, and with no call it just finishes. Cancel only dismisses.
     */
    void displayCloseAlertDialog(){
        dialog = new HeathCoDialogImpl(this);
        dialog.setMessage(getString(R.string.Livefeed_Close_Msg_text));
        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
            endRecording();
            if (NotifiApp.currentCall != null) {
                dialog.dismiss();
                toggleLoading(true);
                iOnDisconnect =  ()-> {
                    toggleLoading(false);

                    finish();
                    iOnDisconnect = null;
                };
                CallOpParam param = new CallOpParam();
                param.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                toggleSpeaker(false);
                try {
                    NotifiApp.currentCall.hangup(param);
                } catch (Exception e) {
                    System.out.println(e);
                }
                // 逾時未收到斷線通知時強制關閉
                new Thread(()->{
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A non-null callback here means the disconnect event never ran; nulling it
                    // keeps a late event from finishing again.
                    if(iOnDisconnect != null)
                    {
                        toggleLoading(false);

                        finish();
                        iOnDisconnect = null;
                    }

                }).start();
            } else {
                finish();
            }
        },true);
        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel, dialog::dismiss,false);
        dialog.show();
    }
}
