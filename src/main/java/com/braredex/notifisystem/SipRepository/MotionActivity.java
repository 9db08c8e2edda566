/*
 * Shows a live SIP video call in full screen and lets the user drag a rectangle that sets a
 * motion-detection zone, which is then saved through the current settings. On creation it binds
 * the call's remote video to a SurfaceView and subscribes to SipStatusDeliver, so call-state and
 * media messages update the status text and the video. It also places the rectangle from the
 * stored zone, scaling from a 320 by 240 device grid to the screen. Saving scales the rectangle
 * back to that grid. Leaving by back or cancel hangs up, then finishes once the call reports
 * disconnection or after five seconds. Shared state lives in static fields of NotifiApp,
 * MainActivity and this class.
 */
package com.braredex.notifisystem.SipRepository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.CheckString;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.SipRepository.LSStatistic.LSLivefeedStatistic;
import com.braredex.notifisystem.SipRepository.Motion.MotionView;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjmedia_orient;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class MotionActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Kept static so that a later instance can still show the last known state when
     * NotifiApp.currentCall is null; each CALL_STATE message replaces it.
     */
    private static CallInfo lastCallInfo = null;
    /**
     * Read once in onCreate to choose the status text color.
     */
    public static boolean isIPMakecall;
    @SuppressLint("StaticFieldLeak")
    public static NotifiSettingsActivity parentActicity = null;
    private static final long motion_zone_setting_timeout = 10 * 1000;
    private static final String success_response = "1mz";
    /**
     * Size of the coordinate grid that the stored motion zone uses; screen pixels are divided by
     * these values to get the scale factors.
     */
    private static final int device_zone_width = 320;
    private static final int device_zone_height = 240;
    private MotionView selected_area;
    /**
     * Filled by initSelectedArea and reused by onClick, so the save path relies on onCreate having
     * already run initSelectedArea.
     */
    private Point screen_size;
    /**
     * Set by onBackPressed and called from updateCallState when the call reaches DISCONNECTED.
     * Nulling it marks the exit as handled, so the back timeout then does nothing.
     */
    public CallActivity.IMyCallCallback iOnDisconnect = null;
    /**
     * Set only when the server reports success for a save; onDestroy then finishes the parent as
     * well.
     */
    private boolean isSuccessfullyModifiedConfigure = false;
    private UIProgressView progressView;

    /**
     * 程序開始時被呼叫
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotifiApp.callOnActivityCreate();
        setContentView(R.layout.activity_motion);
        // Runs before initSelectedArea so the status listener and the call state are in place
        // before the zone overlay is laid out.
        LivefeedInitiation();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((TextView)findViewById(R.id.motion_zone_save)).setOnClickListener(this);
        ((TextView)findViewById(R.id.motion_zone_cancel)).setOnClickListener(this);
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null) {
            // Turns the speakerphone off for this screen.
            audioManager.setSpeakerphoneOn(false);
        }
        initSelectedArea();
        changeStatusColor(isIPMakecall);
    }

    /**
     * 設定視訊畫面並監聽 SIP 狀態
     **/
    void LivefeedInitiation() {

        SurfaceView videoPreview = (SurfaceView) findViewById(R.id.surfaceIncomingVideo);
        // The surface stays hidden until video exists; handleMessage makes it visible once a
        // media-state message arrives with a video window.
        if (null == NotifiApp.currentCall || null == NotifiApp.currentCall.vidWin) {
            videoPreview.setVisibility(View.GONE);
        }

        SurfaceHolder surfHolder = videoPreview.getHolder();
        // surfaceChanged and surfaceDestroyed then attach the surface to the call's video window
        // and detach it.
        surfHolder.addCallback(this);

        // From here on, call-state and media messages go to handleMessage until onDestroy removes
        // the listener.
        SipStatusDeliver.getInstance().setStatusListener(this::handleMessage);

        if (NotifiApp.currentCall != null) {
            try {
                // If reading the info fails, the exception is printed and the status text is left
                // unchanged.
                lastCallInfo = NotifiApp.currentCall.getInfo();
                updateCallState(lastCallInfo);
            } catch (Exception e) {
                System.out.println(e);
            }
        } else updateCallState(lastCallInfo);
        NotifiApp.isLiveFeed = true;
    }

    void privateToggleLoading(boolean show) {
        if (this.progressView == null) {
            // Created lazily on first use and made non-cancelable, so the user cannot dismiss it
            // while a hangup or a save is pending.
            this.progressView = new UIProgressView(this, 2);
            this.progressView.setCancelable(false);
        }
        if (show) {
            // Posted through runOnUiThread, so the indicator is shown or dismissed on the UI
            // thread whichever thread calls this method.
            runOnUiThread(this.progressView::show);
        } else {
            runOnUiThread(this.progressView::dismiss);
        }
    }

    @Override
    protected void onStop() {
        //關閉MotionActivity的時候，也要關閉 SipService的call。
        hangup();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        MotionActivity self = this;
        // updateCallState runs this callback once the hangup yields DISCONNECTED; it hides the
        // loader and finishes only this activity.
        this.iOnDisconnect = () -> {
            this.runOnUiThread(() -> privateToggleLoading(false));
            this.iOnDisconnect = null;
            self.finish();
        };
        // Watchdog: if no disconnection has been reported after five seconds, the callback is
        // still set, so the watchdog hides the loader and finishes both the parent and this
        // activity.
        new Thread(() -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (this.iOnDisconnect != null) {
                this.runOnUiThread(() -> privateToggleLoading(false));
                this.iOnDisconnect = null;
                parentActicity.finish();
                self.finish();
            }
        }).start();
        // The loader and the callback are in place before hangup, so a disconnection reported
        // straight away still finds the callback.
        privateToggleLoading(true);
        hangup();
    }

    public void hangup() {
        if (null != NotifiApp.currentCall) {
            CallOpParam prm = new CallOpParam();
            // Ends the call with a decline status; exceptions from the stack are printed and
            // ignored.
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                NotifiApp.currentCall.hangup(prm);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the app's chosen locale each time the screen returns to the foreground.
        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged", "MainActivity isNull = " + String.valueOf(MainActivity.mainActivity != null));
        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
        // 判斷螢幕方向
        pjmedia_orient currentDeviceOrientation;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Maps display rotation to capture orientation, one step behind: ROTATION_90 becomes
        // natural, 180 becomes 90 degrees, 270 becomes 180 degrees and 0 becomes 270 degrees.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                currentDeviceOrientation = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
                break;
            case Surface.ROTATION_180:
                currentDeviceOrientation = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
                break;
            case Surface.ROTATION_270:
                currentDeviceOrientation = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
                break;
            case Surface.ROTATION_0:
                currentDeviceOrientation = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;
                break;
            default:
                currentDeviceOrientation = pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN;
        }
        // 設定攝影機擷取方向
        if (MyApp.ep != null && NotifiApp.account != null) {
            try {
                AccountConfig accCfg = NotifiApp.account.cfg;
                int vdi =
                        accCfg.getVideoConfig().getDefaultCaptureDevice();
                MyApp.ep.vidDevManager().setCaptureOrient(vdi, currentDeviceOrientation,
                        true);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    public void initSelectedArea() {
        Display display = getWindowManager().getDefaultDisplay();
        screen_size = new Point();
        // Full display size in pixels, used both to scale the zone and to center the fallback
        // position.
        display.getSize(screen_size);
        selected_area = (MotionView) findViewById(R.id.selected_area);

        selected_area.setScreenSize(screen_size);

        ConstraintLayout bottomBar = (ConstraintLayout) findViewById(R.id.motion_activity_bottom_bar);
        // Keeps the save and cancel bar drawn above the draggable rectangle.
        bottomBar.bringToFront();

        try {
            // The expected form is x1_y1:x2_y2 in the 320 by 240 grid; a parse error, a missing
            // part or a null value falls through to the catch branch.
            String motion_detection_zone = MainActivity.currentSetting.getMotionDetectionZone();
            String[] x1_y1_x2_y2 = motion_detection_zone.split(":");
            int x1 = Integer.parseInt(x1_y1_x2_y2[0].split("_")[0]);
            int y1 = Integer.parseInt(x1_y1_x2_y2[0].split("_")[1]);
            int x2 = Integer.parseInt(x1_y1_x2_y2[1].split("_")[0]);
            int y2 = Integer.parseInt(x1_y1_x2_y2[1].split("_")[1]);

            Log.d("MotionView", String.format("Init pos:%s", motion_detection_zone));
            Log.d("MotionView", String.format("screen_x:%s screen_y:%s", screen_size.x, screen_size.y));
            Log.d("MotionView", String.format("x1:%s y1:%s / x2:%s y2:%s", x1, y1, x2, y2));

            // The ratio is computed in floating point. For example, 1080 / 320 gives 3.375, and
            // 1920 / 240 gives 8.0.
            float ratio_x = ((float) screen_size.x / device_zone_width);
            float ratio_y = ((float) screen_size.y / device_zone_height);

            // On a 1080 by 1920 screen, a stored zone of 40_30:200_150 gives 135, 240, 675 and
            // 1200, so the view becomes 540 by 960 pixels placed at 135, 240.
            x1 = (int) (x1 * ratio_x);
            y1 = (int) (y1 * ratio_y);
            x2 = (int) (x2 * ratio_x);
            y2 = (int) (y2 * ratio_y);

            Log.d("MotionView", String.format("ratio_x:%s ratio_y:%s", ratio_x, ratio_y));
            Log.d("MotionView", String.format("x1:%s y1:%s / x2:%s y2:%s", x1, y1, x2, y2));

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selected_area.getLayoutParams();
            layoutParams.width = x2 - x1;
            layoutParams.height = y2 - y1;
            selected_area.setLayoutParams(layoutParams);
            // A zero duration moves the view at once.
            selected_area.animate().x(x1).y(y1).setDuration(0).start();

            Log.d("MotionView", String.format("selected_area: %s,%s", selected_area.getX(), selected_area.getY()));
        } catch (Exception e) {
            Log.d("MotionView", "Exceptoin:" + e.getMessage());
            // The fallback keeps the view's current size and puts its corner 150 pixels left of
            // and above the screen center, for example at 390, 810 on a 1080 by 1920 screen.
            int default_x = (screen_size.x / 2) - 150;
            int default_y = (screen_size.y / 2) - 150;
            selected_area.animate().x(default_x).y(default_y).setDuration(0).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.motion_zone_save:
                //send to server

                float ratio_x = ((float) screen_size.x / device_zone_width);
                float ratio_y = ((float) screen_size.y / device_zone_height);

                // Reverses the scaling from initSelectedArea: a 540 by 960 view at 135, 240 on a
                // 1080 by 1920 screen gives back 40, 30, 200 and 150. The int casts below truncate
                // any fractions.
                float final_x1 = selected_area.getX() / ratio_x;
                float final_y1 = selected_area.getY() / ratio_y;
                float final_x2 = (selected_area.getX() + selected_area.getWidth()) / ratio_x;
                float final_y2 = (selected_area.getY() + selected_area.getHeight()) / ratio_y;

                // Sent as mz followed by x1_y1:x2_y2, for example mz40_30:200_150.
                String motion_zone = String.format("mz%s_%s:%s_%s", (int) final_x1, (int) final_y1, (int) final_x2, (int) final_y2);
                //send setting to server
                IHeathCoDialog alrtDialog = new HeathCoDialogImpl(this);
                MotionActivity activity = this;
                privateToggleLoading(true);
                // The target is the current system's SIP username with a sip: prefix; the callback
                // hides the loader and shows the returned message in a dialog.
                MainActivity.currentSetting.sendMotionDetectZoneRange("sip:"+MainActivity.currentSetting.getCurrentNotifiSystem().SipUsername, motion_zone, (isSuccess, message1) -> {
                    activity.privateToggleLoading(false);
                    if (isSuccess) {
                        isSuccessfullyModifiedConfigure = true;
                    }
                    alrtDialog.setMessage(message1);
                    // OK closes the dialog and finishes both this activity and the parent, whether
                    // or not the save succeeded.
                    alrtDialog.setOnClickListerner(IHeathCoDialog.ButtonType.BlueOK, () -> {
                        alrtDialog.dismiss();
                        parentActicity.finish();
                        activity.finish();
                    }, false);
                    runOnUiThread(alrtDialog::show);
                });
                break;

            case R.id.motion_zone_cancel:
                //就是按返回鍵
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a successful save, the parent settings screen closes as well.
        if (isSuccessfullyModifiedConfigure && parentActicity != null) {
            parentActicity.finish();
        }
        // The listener is removed before the hangup, so the final state change no longer reaches
        // this instance.
        SipStatusDeliver.getInstance().removeStatusListener();
        NotifiApp.isLiveFeed = false;
        hangup();
        // Drops the static reference to the parent activity.
        parentActicity = null;
        //音訊狀態改回來
        AudioManager audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null) {
            // Clears the system microphone mute flag when leaving.
            audioManager.setMicrophoneMute(false);
        } else Log.e("MotionActivity", "OnDestory audioManager is null.");
        Token token = MainActivity.StaticData.getAToken();
        // Reports the end of the live feed using the current access token.
        LSLivefeedStatistic.getInstance().OnLivefeedEnd(token.access_token);
        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
    }

    private void updateVideoWindow(boolean showVideo) {
        // Requires the call, its video window and its preview; otherwise nothing is bound.
        if (null != NotifiApp.currentCall && null != NotifiApp.currentCall.vidWin && null != NotifiApp.currentCall.vidPrev) {
            SurfaceView videoPreview = (SurfaceView) findViewById(R.id.surfaceIncomingVideo);
            VideoWindowHandle vidWH = new VideoWindowHandle();
            // Passing the surface attaches rendering to it; passing null detaches rendering when
            // the surface goes away.
            vidWH.getHandle().setWindow(showVideo ? videoPreview.getHolder().getSurface() : null);
            try {
                NotifiApp.currentCall.vidWin.setWindow(vidWH);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    private void updateCallState(CallInfo ci) {
        if (null == ci) return;
        TextView peerText = (TextView) findViewById(R.id.textViewPeer);
        TextView textViewCallState = (TextView) findViewById(R.id.textViewCallState);
        String callState = "";
        if (null != ci.getState()) {
            // For states before CONFIRMED, an incoming call (UAS role) shows the localized
            // incoming text and an outgoing call shows the stack's state text.
            if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    callState = this.getString(R.string.Livefeed_incomingCall_text);
                } else {
                    callState = ci.getStateText();
                }
            } else if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                callState = ci.getStateText();
                if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    // Once the call is confirmed, the local microphone stops transmitting into the
                    // call.
                    setMute(true);
                } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    callState = this.getString(R.string.Livefeed_callDisconnected_text) + ci.getLastReason();
                    // Fires the exit callback installed by onBackPressed, if there is one.
                    if (iOnDisconnect != null)
                        iOnDisconnect.OnDisconnect();
                }
            }
            String originalCallState = callState;
            // The text and the numeric state are passed to CheckString.LFState, whose result
            // replaces the text.
            String newCallState = CheckString.LFState(originalCallState, ci.getState().swigValue());
            callState = newCallState;
        }
        final String state_strign = callState;
        // Posted through runOnUiThread because this method also runs from the status listener.
        runOnUiThread(() -> {
            textViewCallState.setText(state_strign);
        });
    }

    public void setMute(boolean mute) {
        CallInfo ci;
        try {
            // If the call info cannot be read, including when there is no current call, the method
            // returns without changing anything.
            ci = NotifiApp.currentCall.getInfo();
        } catch (Exception e) {
            return;
        }
        for (int i = 0; i < ci.getMedia().size(); ++i) {
            Media m = NotifiApp.currentCall.getMedia(i);
            CallMediaInfo cmi = ci.getMedia().get(i);
            // Only active audio streams that have a media object are switched; video and inactive
            // streams are skipped.
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && m != null && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                AudioMedia am = AudioMedia.typecastFromMedia(m);
                // connect ports
                try {
                    AudDevManager mgr = MyApp.ep.audDevManager();
                    if (mute) {
                        // Muting stops the capture device transmitting into the call's audio port,
                        // and unmuting restarts it. Errors are logged per stream and the loop
                        // continues.
                        mgr.getCaptureDevMedia().stopTransmit(am);
                    } else {
                        mgr.getCaptureDevMedia().startTransmit(am);
                    }
                } catch (Exception e) {
                    Log.d("mute", "Exception:" + e);
                }
            }
        }
    }

    public void changeStatusColor(boolean isServer_offline) {
        TextView textViewCallState = (TextView) findViewById(R.id.textViewCallState);
        // The flag selects between two ARGB text colors, opaque white being the one used when it
        // is false.
        if (isServer_offline) {
            textViewCallState.setTextColor(0xffffff00);
        } else {
            textViewCallState.setTextColor(0xffffffff);
        }
    }

    // Process the message from SipRepository
    public void handleMessage(Message m) {
        if (m.what == NotifiApp.MSG_TYPE.CALL_STATE) {
            lastCallInfo = (CallInfo) m.obj;
            updateCallState(lastCallInfo);
        } else if (m.what == NotifiApp.MSG_TYPE.CALL_MEDIA_STATE && null != NotifiApp.currentCall.vidWin) {
            onConfigurationChanged(getResources().getConfiguration());
            ((SurfaceView) findViewById(R.id.surfaceIncomingVideo)).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each size or format change rebinds the surface to the video window.
        updateVideoWindow(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        updateVideoWindow(false);
    }

    public interface IMyCallCallback {
        void OnDisconnect();
    }
}
