/*
 * Collects the Wi-Fi password for the chosen network. Unless StaticData.isInitDevice is set, it
 * sends the SSID and password to the device through StaticData.socketConnect, then polls the cloud
 * until the device's record shows the outcome. The host activity, cast to
 * IinitDeviceActivityCallback in onAttach, stores the entered data and drives paging and the
 * loading indicator; it sits in a static field so the static DeviceSuccessSetting can reach it. A
 * click runs ConnectToNotifiSystem, which prepares a fresh timeout task, and then SetWifi runs on
 * a worker thread and retries while rpInt allows. Success ends in DeviceSuccessSetting, and
 * failure or the two-minute timeout ends in Fail; both set the shared static isEnd flag that stops
 * polling.
 */
package com.braredex.notifisystem.Fragment;

import static com.braredex.notifisystem.MainActivity.mCloudRepository;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback.inputType;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback.page;
import com.braredex.notifisystem.MainActivity;
import static com.braredex.notifisystem.MainActivity.StaticData;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiInitActivity;
import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;
import com.braredex.notifisystem.NotifiSystemUtils.Socket.IsetWifi;
import com.braredex.notifisystem.NotifiSystemUtils.WifiUtils;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.TimerTask;

public class initDevicePasswordFragment  extends Fragment implements View.OnClickListener{
    EditText wifi_password_input;
    CheckBox show_password;
    Button password_continue;
    TextView password_text;
    TextView device_named_title;
    /**
     * Static so the static DeviceSuccessSetting can reach the host; it is set on attach and
     * cleared on detach, so it is null while no instance is attached.
     */
    static IinitDeviceActivityCallback iinitDeviceActivityCallback;
    /**
     * Remaining socket attempts: each non-success result decrements it and calls SetWifi again, so
     * with 5 the attempts run at 5, 4, 3, 2 and 1, and at 0 the failure dialog is shown.
     */
    int rpInt = 5;
    /**
     * Guards Fail so it acts at most once per attempt: it starts true so Fail does nothing before
     * SetWifi, SetWifi clears it, and Fail sets it again.
     */
    boolean hasFail = true;
    /**
     * Keeps the polling thread from stacking switch-network dialogs; it is set when the dialog is
     * shown and cleared by the dialog's OK button.
     */
    boolean NotNetButton;

    @Override
    public void onDetach() {
        super.onDetach();
        iinitDeviceActivityCallback = null;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            iinitDeviceActivityCallback = (IinitDeviceActivityCallback) context;
        } catch (ClassCastException e){
            // If the host does not implement the callback, the static field keeps the value it
            // already had.
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.fragment_init_device_password, pContainer, false);
        wifi_password_input =(EditText) view.findViewById(R.id.wifi_password_input);
        device_named_title =(TextView) view.findViewById(R.id.device_named_title);
        try {
            // The title is the label, a space, the SSID and the IsLow value joined together; any
            // exception, such as one from a null callback, leaves an empty title.
            device_named_title.setText(MainActivity.mainActivity.getString(R.string.AddDevicePassword_Title_Label_text) +
                    " " + iinitDeviceActivityCallback.getData(inputType.SSID) + iinitDeviceActivityCallback.getData(inputType.IsLow));
        } catch (Exception e) {
            device_named_title.setText("");
        }
        show_password = (CheckBox)view.findViewById(R.id.show_password);
        password_continue = (Button)view.findViewById(R.id.password_continue);
        password_continue.setOnClickListener(this);
        show_password.setOnCheckedChangeListener((a,b)->{
            if (b) {
                //顯示密碼
                wifi_password_input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                //隱藏密碼
                wifi_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.password_continue:
                // The password is stored before branching, so both the naming page and SetWifi
                // read it back with getData(inputType.Password).
                iinitDeviceActivityCallback.storageData(inputType.Password, wifi_password_input.getText().toString());
                getActivity().runOnUiThread(()->{
                    // With isInitDevice set, Wi-Fi setup waits for the naming page; otherwise the
                    // name is stored as empty, loading is shown, and the connection work starts on
                    // a worker thread.
                    if (StaticData.isInitDevice){
                        iinitDeviceActivityCallback.switchPage(page.nameNotifiSystem);
                    }else{
                        iinitDeviceActivityCallback.toggleLoading(true);
                        iinitDeviceActivityCallback.storageData(inputType.NotifiSystemName,"");
                        (new Thread(new ConnectToNotifiSystem())).start();
                    }
                });
                break;
        }

    }

    /**
     * DeviceSuccessSetting,當裝置新增完成後送出的訊息
     */
    static String Tag = "IDPF";
    /**
     * 60000 ms × 2 = 120000 ms, counted from when the device accepts the Wi-Fi settings, after
     * which mTimerTask calls Fail.
     */
    private static final long timeout = 60000 * 2;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, and
     * runs posted tasks there.
     */
    final static Handler handler = new Handler();
    /**
     * Used only as a Runnable posted to handler, never scheduled on a Timer; recreated for each
     * attempt so it calls Fail on the current fragment.
     */
    static TimerTask mTimerTask = null;
    /**
     * Shared stop flag: DeviceSuccessSetting and Fail set it, and a successful socket attempt
     * clears it; the polling loops in SetWifi end once it is true.
     */
    static boolean isEnd = false;
    /***
     * 綁定完成
     */
    public static void DeviceSuccessSetting(String email){
        Log.e(Tag,new String(EncrypAES.Encrytor(email)));
        // With no attached fragment the UI is left alone, but isEnd is still set so any polling
        // thread stops.
        if (iinitDeviceActivityCallback !=null){
            if (mTimerTask!=null){
                // Cancels the pending timeout so Fail does not fire after success.
                handler.removeCallbacks(mTimerTask);
            }
            iinitDeviceActivityCallback.toggleLoading(false);
            try {
                ((Activity)iinitDeviceActivityCallback).runOnUiThread(()->{
                    iinitDeviceActivityCallback.switchPage(page.Result);
                });
            } catch (RuntimeException e){
                Log.d(Tag,e.getMessage());
            }
        }
        isEnd = true;
    }

    /**
     * Must run off the UI thread because it sleeps. On a success result it saves the network on
     * the phone, arms the timeout and starts a polling thread; on any other result it retries with
     * one fewer attempt.
     */
    public void SetWifi(){
        String ssid = iinitDeviceActivityCallback.getData(inputType.SSID);
        String password = iinitDeviceActivityCallback.getData(inputType.Password);
        // Re-arms Fail for this attempt.
        hasFail = false;
        if (rpInt > 0) {
            try {
                // Two-second pause before each socket attempt, retries included.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            StaticData.socketConnect.SetWifi(ssid, password, StaticData.getEmail(), new IsetWifi() {
                @Override
                public void Result(ConnectResult result, String message) {
                    if (result == ConnectResult.success) {
                        WifiUtils mWifiUtils = new WifiUtils();
                        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        mWifiUtils.createWifi(wifiManager,ssid,password);
                        // Cleared before the timeout is posted and polling starts, so an isEnd
                        // left from an earlier attempt does not stop the new polls at once.
                        isEnd = false;
                        handler.postDelayed(mTimerTask, timeout);
                        Token aToken = StaticData.getAToken();
                        NotNetButton = false;
                        (new Thread(()->{
                            boolean bypass = false;
                            while (!bypass){
                                // Seeing isEnd makes this the last pass, but that pass still runs
                                // one more cloud check.
                                if (isEnd){
                                    bypass = true;
                                }
                                if (mCloudRepository.RequestNotifiWelcome(aToken)){
                                    NotifiSystem oldNotifiSys = null;
                                    // The locally held record for the device being set up, matched
                                    // by DeviceKey against StaticData.SocketDevice, is captured
                                    // once before polling and compared with each fresh cloud
                                    // record; if several match, the last one wins.
                                    ArrayList<NotifiSystem> oldNotifiSystems = StaticData.getNotifiSystems();
                                    for(int i=0;i<oldNotifiSystems.size();i++){
                                        if (oldNotifiSystems.get(i).DeviceKey != null && oldNotifiSystems.get(i).DeviceKey.equals(StaticData.SocketDevice)){
                                            oldNotifiSys = oldNotifiSystems.get(i);
                                        }
                                    }
                                    boolean hasSfind = false;
                                    // This loop ends when a success or failure is matched or
                                    // isEnd is set; otherwise it polls the cloud every 5 s.
                                    while (!hasSfind && !isEnd){
                                        NotifiSystem thisSocket = null;
                                        ArrayList<NotifiSystem> notifiSystems = mCloudRepository.requestNotifiSystems(aToken);
                                        for(int i=0;i<notifiSystems.size();i++){
                                            if (notifiSystems.get(i).DeviceKey != null && notifiSystems.get(i).DeviceKey.equals(StaticData.SocketDevice)){
                                                thisSocket = notifiSystems.get(i);
                                            }
                                        }
                                        // No decision is made until both the earlier snapshot and
                                        // a fresh cloud record for the device exist.
                                        if (oldNotifiSys != null && thisSocket != null) {
                                            Log.d(Tag,"Old>>>"+oldNotifiSys.WiFiChangeLog + " new>>>"+thisSocket.WiFiChangeLog);
                                            Log.d(Tag,"OldSSID>>>"+oldNotifiSys.SSID + " newSSID>>>"+thisSocket.SSID);
                                            if (oldNotifiSys.WiFiChangeLog==null){
                                                // With no previous change log, success means the
                                                // fresh cloud record's SSID equals the SSID just
                                                // sent.
                                                if (ssid.equals(thisSocket.SSID)){
                                                    // The argument is a fixed marker string rather than
                                                    // an email; DeviceSuccessSetting only logs it.
                                                    DeviceSuccessSetting("手機自己問雲端");
                                                    hasSfind =true;
                                                }
                                            } else if (!oldNotifiSys.WiFiChangeLog.split("=")[0].equals(thisSocket.WiFiChangeLog.split("=")[0])){
                                                // a changed log entry ends with "=1" on success and "=0" on failure
                                                if (thisSocket.WiFiChangeLog.split("=")[1].equals("1")){
                                                    DeviceSuccessSetting("手機自己問雲端");
                                                    hasSfind =true;
                                                }else if (thisSocket.WiFiChangeLog.split("=")[1].equals("0")){
                                                    // This is the fragment's own Fail, so it shows its
                                                    // dialog only if this attempt's hasFail is still
                                                    // false.
                                                    Fail();
                                                    hasSfind =true;
                                                }
                                            }

                                        }
                                        // Example: old log "a=1" and new log "b=2" differ before
                                        // "=", but "2" is neither 1 nor 0, so hasSfind stays false
                                        // and the thread waits 5 s and polls again.
                                        if (!hasSfind){
                                            try {
                                                Thread.sleep(5 * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // After the inner loop ends, the outer loop ends whatever the
                                    // outcome.
                                    bypass = true;
                                }else{
                                    // The dialog is shown only while none is pending; its OK
                                    // button clears NotNetButton so the dialog can appear again
                                    // after a later failed check.
                                    if (!NotNetButton){
                                        // Uses the static NotifiInitActivity reference; when it is
                                        // null, no dialog is shown but the thread still waits 5 s.
                                        Activity notifiInit = NotifiInitActivity.notifiInitActivity;
                                        if(notifiInit!=null) {
                                            notifiInit.runOnUiThread(()->{
                                                NotNetButton = true;
                                              IHeathCoDialog dialog = new HeathCoDialogImpl(notifiInit);
                                              dialog.setMessage(getString(R.string.AddDevice_SwitchNetwork_Msg_text));
                                              dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, ()->{
                                                  NotNetButton = false;
                                              },false);
                                              dialog.show();
                                            });
                                        }
                                        try {
                                            Thread.sleep(5 * 1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        })).start();
                    } else {
                        // The retry runs on whichever thread delivered this callback, including
                        // its 2 s sleep.
                        rpInt--;
                        SetWifi();
                    }
                }
            });
        }else{
            // All attempts are spent, so the failure dialog is shown and loading is hidden;
            // nothing happens if the fragment is already detached.
            Activity mActivity = getActivity();
            if (mActivity == null) {
                return;
            }
            mActivity.runOnUiThread(()->{
                IHeathCoDialog dialog = new HeathCoDialogImpl(mActivity);
                dialog.setMessage(getString(R.string.AddDeviceEnd_NotifiSystemFail_text));
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,dialog::dismiss,false);
                dialog.show();
                iinitDeviceActivityCallback.toggleLoading(false);
            });
        }
    }
    /**
     * Called by the timeout task and by the polling thread. When hasFail is false, it sets isEnd,
     * shows the failure dialog and hides loading; it then sets hasFail, so later calls do nothing
     * until SetWifi clears it.
     */
    void Fail(){
        if (!hasFail) {
            Log.d(Tag, "Fail");
            isEnd =true;
            // A null callback gives a null Activity here, which the else branch handles.
            Activity thisActivity =((Activity) iinitDeviceActivityCallback);
            if (thisActivity !=null){
                try {
                    thisActivity.runOnUiThread(()->{
                        IHeathCoDialog dialog = new HeathCoDialogImpl(thisActivity);
                        dialog.setMessage(getString(R.string.AddDeviceEnd_NotifiSystemFail_text));
                        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,dialog::dismiss,false);
                        dialog.show();
                    });
                } catch (RuntimeException e){
                    Log.d(Tag,e.getMessage());
                }
            }else{
                Log.d(Tag, "dialog==null");
            }
            if (iinitDeviceActivityCallback != null) {
                iinitDeviceActivityCallback.toggleLoading(false);
            }
        }
        hasFail = true;
    };
    /**
     * Creates a fresh timeout task for this fragment, then runs SetWifi on its own thread.
     */
    class ConnectToNotifiSystem implements Runnable{
        /**
         * Removing the old task before replacing it keeps an earlier attempt's timeout from
         * calling Fail.
         */
        public void run(){
            if(mTimerTask!=null){
                handler.removeCallbacks(mTimerTask);
            }
            // The new task is not posted here; SetWifi posts it only after the device accepts the
            // settings.
            mTimerTask = new TimerTask() {
                public void run() {
                    //此處寫方法體，每執行一次timetask 就會執行一次
                    Fail();
                }
            };

            (new Thread(()->SetWifi())).start();
        };
    }
}
