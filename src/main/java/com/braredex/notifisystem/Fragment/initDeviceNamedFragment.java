/*
 * Collects a name for a new device, then drives its network setup. The button handler checks the
 * name length, stores it through the host activity callback and runs ConnectToNotifiSystem, which
 * makes a fresh 60-second timeout task and calls SetUp on a worker thread. SetUp sends the Wi-Fi
 * credentials, email and name over the shared socket connection and retries on failure; on success
 * it joins the phone to that Wi-Fi, posts the timeout and polls the cloud for ownership. The poll
 * ends in DeviceSuccessSetting, which opens the result page, or in Fail, which shows an error
 * dialog. The callback, handler, timeout task and isEnd flag are static, so every instance and the
 * static methods share them.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.Ownership;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;
import com.braredex.notifisystem.NotifiSystemUtils.Socket.IConnectionEnd;
import com.braredex.notifisystem.NotifiSystemUtils.WifiUtils;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.String_Utils;

import java.util.ArrayList;
import java.util.TimerTask;

public class initDeviceNamedFragment extends Fragment implements View.OnClickListener  {
    static String Tag = "IDNF";
    EditText wifi_name_input;
    /**
     * Static so the static DeviceSuccessSetting, gotoResult and gotoUpdata can reach the host; it
     * is set in onAttach and cleared in onDetach, so those methods see null once no fragment is
     * attached.
     */
    static IinitDeviceActivityCallback iinitDeviceActivityCallback;
    Button name_continue;
    /**
     * Socket setup attempts left: ConnectToNotifiSystem resets it to 5, each failed result takes
     * one off, and a success sets it to 0.
     */
    int repeatCounter = 5;
    /**
     * Delay in milliseconds (60 s) before the posted timerTask runs Fail.
     */
    private static final long timeout = 60 * 1000;
    static final Handler handler = new Handler();
    /**
     * Used only as a Runnable posted to handler, not scheduled on a Timer; each press replaces it,
     * and success or failure removes it.
     */
    static TimerTask timerTask = null;
    /**
     * Stop signal for the cloud polling loops in SetUp; a successful socket result clears it, and
     * Fail and DeviceSuccessSetting set it.
     */
    static boolean isEnd =false;
    /**
     * True while the switch-network dialog is open, so the polling loop does not open a second
     * one; that dialog's OK button clears it.
     */
    boolean NotNetButton;
    @Override
    public void onDetach() {
        super.onDetach();
        iinitDeviceActivityCallback = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the callback, the cast fails and the static field
            // keeps whatever it held before.
            iinitDeviceActivityCallback = (IinitDeviceActivityCallback) context;
        } catch (ClassCastException e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_init_device_named,container,false);
        Handler handler = new Handler();
        repeatCounter = 5;
        wifi_name_input =view.findViewById(R.id.wifi_name_input);
        name_continue = view.findViewById(R.id.name_continue);

        name_continue.setOnClickListener(this);

        //檢查類型
        String isVideo = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.NotifiSystemType);

        //依類型設定名稱提示
        if(isVideo.equals("NotifiAlert")){
            // The type is the SSID prefix stored by initDeviceOverviewFragment, either NotifiAlert
            // or NotifiVideo; any other value leaves the layout's own hint.
            wifi_name_input.setHint(R.string.AddDeviceName_PasswordAlert_Input_Preset);
        }else if(isVideo.equals("NotifiVideo")){
            wifi_name_input.setHint(R.string.AddDeviceName_PasswordVideo_Input_Preset);
        }
        return view;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.name_continue) {
            // Runs off the UI thread, so the warning dialog is posted back with runOnUiThread; the
            // connection itself starts on yet another thread.
            new Thread(() -> {
                iinitDeviceActivityCallback.toggleLoading(true);
                Log.d(Tag, "name_continue =" + wifi_name_input.getText().toString());
                // The text is checked with CheckString against 5 and 30; only a passing name is
                // stored under NotifiSystemName, which SetUp reads back later.
                if (CheckString.isBigOfNum(wifi_name_input.getText().toString(), 5) && CheckString.isLessOfNum(wifi_name_input.getText().toString(), 30)) {
                    Log.d(Tag, "SetUp");
                    iinitDeviceActivityCallback.storageData(IinitDeviceActivityCallback.inputType.NotifiSystemName, wifi_name_input.getText().toString());
                    //連接NotifiSystem
                    new Thread(new ConnectToNotifiSystem()).start();
                } else {
                    //跳告警
                    Log.d(Tag, "跳長度警告");
                    iinitDeviceActivityCallback.toggleLoading(false);
                    getActivity().runOnUiThread(() -> {
                        IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                        dialog.setMessage(getString(R.string.SettingAdvancedAddNotifiAccessory_NameMustBeBetween_Msg_text));
                        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                            //名字太長就裁斷成30字
                            if (wifi_name_input.getText().length() > 30) {
                                // On OK, a name longer than 30 characters is cut to its first 30,
                                // so a 34-character name keeps indices 0 to 29; a too-short name
                                // is left for the user to lengthen.
                                wifi_name_input.setText(wifi_name_input.getText().toString().substring(0, 30));
                            }

                        }, false);
                        dialog.show();
                    });

                }
            }).start();

        }
    }

    /**
     * The polling loop in SetUp calls this once ownership is confirmed. It cancels the pending
     * timeout, then asks the cloud device list up to 5 times for an entry whose MacAddress matches
     * initMacaddless, and opens the result page either way. With no match this takes about 25
     * seconds: five requests, each followed by a 5-second sleep.
     */
    public static void DeviceSuccessSetting(String FDs){
        Log.e(Tag,new String(EncrypAES.Encrytor(FDs)));
        if (iinitDeviceActivityCallback != null) {
            if (timerTask != null) {
                handler.removeCallbacks(timerTask);//連上了設定好的wifi就移除timeTask
                timerTask.cancel();//取消
                timerTask = null;
            }
            boolean findTTIndicator = false;
            // The 5-second sleep follows every pass, including the one that finds the device, so
            // even a match on the first request returns only after one sleep.
            for(int k = 0;(!findTTIndicator)&&k<5;k++){
                ArrayList<NotifiSystem> listT = MainActivity.mCloudRepository.requestNotifiSystems(MainActivity.StaticData.getAToken());
                for (int i = 0; i < listT.size(); i++) {
                    if (listT.get(i).MacAddress != null && listT.get(i).MacAddress.equals(MainActivity.StaticData.initMacaddless)) {
                        String_Utils.HaoLog("DeviceSuccessSetting", "(initDeviceNamedFragment.java:146)", "" + listT.get(i).TuyaIndicator);
                        //雲端已有此設備就開結果頁面
                        gotoResult();
                        findTTIndicator = true;
                        break;
                    }
                }
                try {
                    Thread.sleep(5000);//多等待5秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // No match after 5 passes still opens the result page; the flag only keeps gotoResult
            // from being called twice.
            if(!findTTIndicator){
                gotoResult();
            }
        }

        // Set even when no callback is attached, so the polling loops in SetUp stop at their next
        // check.
        isEnd = true;
    }

    /**
     * Posts to the UI thread through the callback cast to Activity; when no host is attached the
     * call throws, and the RuntimeException is logged instead.
     */
    static void gotoResult(){
        try {
            ((Activity) iinitDeviceActivityCallback).runOnUiThread(() -> {
                iinitDeviceActivityCallback.toggleLoading(false);
                iinitDeviceActivityCallback.switchPage(IinitDeviceActivityCallback.page.Result);
            });
        }catch (RuntimeException e){
            Log.d(Tag,e.getMessage());
        }
    }

    /**
     * Same pattern as gotoResult, but it switches to the Updata page and leaves the loading
     * indicator alone.
     */
    static void gotoUpdata(){
        try {
            ((Activity) iinitDeviceActivityCallback).runOnUiThread(() -> iinitDeviceActivityCallback.switchPage(IinitDeviceActivityCallback.page.Updata));
        }catch (RuntimeException e){
            Log.d(Tag,e.getMessage());
        }
    }


    /**
     * Lets Fail act once per SetUp run: it starts true, SetUp sets it false, and the first Fail
     * sets it back. Both the timeout task and the ownership poll can call Fail, and only the first
     * call shows a dialog.
     */
    boolean hasFail = true;
    void Fail(String msg){
        if(!hasFail) {
            Log.d(Tag,"Fail");
            // Tells the polling loops to finish their current pass and exit.
            isEnd = true;
            Activity activity = (Activity) iinitDeviceActivityCallback;
            try {
                if (activity == null) {
                    Log.e(Tag,"dialog==null");
                }else{
                    activity.runOnUiThread(() -> {
                        iinitDeviceActivityCallback.toggleLoading(false);
                        IHeathCoDialog dialog = new HeathCoDialogImpl(activity);
                        dialog.setMessage(msg);
                        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,() -> {
                            dialog.dismiss();
                        },false);
                        dialog.show();
                    });
                }
            }catch (RuntimeException e){
                Log.d(Tag,e.getMessage());
            }
            hasFail=true;
            // Removes the pending timeout so it cannot call Fail again later; the reference is
            // then dropped, and the next press creates a fresh task.
            handler.removeCallbacks(timerTask);
            timerTask = null;
        }
    }


    /**
     * Runs on a worker thread because it sleeps. Each call makes one socket attempt, and a failed
     * result calls SetUp again with one attempt fewer. With repeatCounter at 5 that is five
     * attempts, each after a 2-second pause; the sixth entry finds 0 and shows the failure dialog.
     */
    public void SetUp(){
            String SSID = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.SSID);
            String Password = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.Password);
            String NotifiSystemName = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.NotifiSystemName);
            hasFail = false;
            Log.d(Tag, "SSID=" + SSID);
            Log.d(Tag, "Password=<hidden>");
            Log.d(Tag, "NotifiSystemName=" + NotifiSystemName);
            if (repeatCounter > 0) {
                //sleep
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainActivity.StaticData.socketConnect.SetUp(SSID, Password, MainActivity.StaticData.getEmail(), NotifiSystemName, new IConnectionEnd() {
                    @Override
                    public void Result(ConnectResult result, String str) {
                        if (result == ConnectResult.success) {
                            MainActivity.StaticData.Waiting_for_start_notification = true;
                            // Zero blocks any further retries.
                            repeatCounter = 0;
                            //連接指定wifi
                            new WifiUtils().createWifi((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE), SSID, Password);
                            // Cleared before the timeout is posted and the polling thread starts,
                            // so the loops do not see a true value left from an earlier run.
                            isEnd = false;
                            // Arms the 60-second timeout; unless success or failure removes it
                            // first, it calls Fail.
                            handler.postDelayed(timerTask, timeout);

                            Token t =MainActivity.StaticData.getAToken();
                            NotNetButton = false;

                            // Polls the cloud in the background. Each loop reads isEnd at the top
                            // of a pass, so after Fail sets it, one more full pass runs before the
                            // loop exits. A success ends the ownership loop at once.
                            new Thread(()-> {
                                boolean isThird = false;
                                do{
                                    if(isEnd){
                                        isThird = true;
                                    }
                                    // When this returns false, the else branch asks the user
                                    // through a dialog to switch network, then the outer loop
                                    // tries again.
                                    if (MainActivity.mCloudRepository.RequestNotifiWelcome(t)){
                                        boolean before = false;//前一個迴圈有沒有結束
                                        do {
                                            if(isEnd){
                                                before = true;
                                            }

                                            // Ownership is read for the MAC address stored as
                                            // initMacaddless; a null Ownership field means no
                                            // answer yet, and the request is repeated after 5
                                            // seconds.
                                            Ownership ownership = MainActivity.mCloudRepository.GetOwnership(t,MainActivity.StaticData.initMacaddless);
                                            if (ownership!=null){
                                                if( ownership.Ownership == null){
                                                    try {
                                                        Thread.sleep(5000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    continue;
                                                }
                                                // A true Ownership counts as activated and hands
                                                // over to DeviceSuccessSetting; a false one calls
                                                // Fail, whose isEnd lets the inner loop exit on its
                                                // next pass.
                                                ownership.Activation = (ownership.Ownership)?true:false;
                                                if(ownership.Activation){
                                                    DeviceSuccessSetting("手機自己問雲端");
                                                    before = true;
                                                    continue;
                                                }else if (!ownership.Ownership){
                                                    Fail(getString(R.string.Socket_Error_0x01));
                                                    continue;
                                                }
                                                try {
                                                    Thread.sleep(5000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }while(!before);
                                        // Once the ownership loop ends, the outer loop ends with
                                        // it.
                                        isThird=true;
                                    }else {
                                        if(!NotNetButton) {
                                            Activity a = getActivity();
                                            if (a != null) {
                                                a.runOnUiThread(() -> {
                                                    NotNetButton = true;
                                                    IHeathCoDialog dialog = new HeathCoDialogImpl(a);
                                                    dialog.setMessage(getString(R.string.AddDevice_SwitchNetwork_Msg_text));
                                                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                                                        NotNetButton = false;
                                                    }, false);
                                                    dialog.show();
                                                });

                                            }
                                            try {
                                                Thread.sleep(5000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }while(!isThird);
                            }).start();
                        } else {
                            //繼續
                            repeatCounter--;
                            // Each failed result nests one more SetUp call; repeatCounter bounds
                            // the depth.
                            SetUp();
                        }
                    }
                });
            } else {
                //問題
                Activity activity = getActivity();
                // Nothing is shown if the fragment is no longer attached to an activity.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    IHeathCoDialog dialog = new HeathCoDialogImpl(activity);
                    dialog.setMessage(getString(R.string.AddDeviceEnd_NotifiSystemFail_text));
                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,() -> {

                        dialog.dismiss();
                    },false);
                    dialog.show();
                    iinitDeviceActivityCallback.toggleLoading(false);
                });
            }
    }

    //這裡超時出來也是 NotifiVideo沒有連上網路
    class ConnectToNotifiSystem implements Runnable {


        /**
         * Removes any timeout still pending from an earlier press before replacing the shared
         * timerTask; the new task is posted only after a socket setup succeeds.
         */
        @Override
        public void run() {
            //等待時間
            if (timerTask != null) {
                handler.removeCallbacks(timerTask);
            }
            // A new task for each press, so the timeout calls Fail on this fragment.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    //timeout
                    Fail(getString(R.string.AddDeviceEnd_NotifiSystemFail_text));
                }
            };
            // Each press starts with the full 5 attempts.
            repeatCounter = 5;
            //連接到指定WIFI

            new Thread(()->SetUp()).start();
        }
    }

}
