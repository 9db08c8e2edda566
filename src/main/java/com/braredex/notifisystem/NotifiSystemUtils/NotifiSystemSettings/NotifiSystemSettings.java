/*
 * Keeps the settings of one selected device and turns the user's edits into commands sent to that
 * device or to the cloud. setCurrentNotifiSystem(NotifiSystem) picks the device, and
 * setCurrentNotifiSystem() then loads its DeviceSetting and NotificationSetting on a background
 * thread; the getters read those loaded copies and fall back to defaults while they are absent.
 * The setters only queue entries in commandList, and commitTransactions later sends the queued
 * device commands over SIP, or through the cloud command-and-poll service for iothub devices,
 * while cloud-only operations such as renaming, inviting or changing the password go through
 * HttpSend. SIP replies arrive in onNotifiSystemCallback and alert replies come back through
 * polling; both update per-key states that GetEndString turns into the text handed to one-shot
 * callbacks, which each path clears after its first report.
 */
package com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.Callback.HelloDeviceCallBack;
import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.Fragment.WifiInfo;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_與設備通訊;
import com.braredex.notifisystem.NotifiCloud.Accessory;
import com.braredex.notifisystem.NotifiCloud.CloudRepository;
import com.braredex.notifisystem.NotifiCloud.DeviceSetting;
import com.braredex.notifisystem.NotifiCloud.GuestAccount;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiSystemDataCloudRepository;
import com.braredex.notifisystem.NotifiCloud.NotificationSetting;
import com.braredex.notifisystem.NotifiCloud.Ownership;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiSystemUtils.DoorbellMute;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;
import com.braredex.notifisystem.NotifiSystemUtils.ResultCallback;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * One object serves the three settings interfaces; the static fields currentNotifiSystem and
 * CanTransactions are shared by every instance, and the iothub branch of sendMotionDetectZoneRange
 * reports through MainActivity.currentSetting rather than through this object.
 */
public class NotifiSystemSettings implements INotifiSystemSettings, IFeatureSettings, IAdavancedSettimgs {

    final String TAG = "NotifiSystemSettings";
    /**
     * One-shot receiver for a motion zone upload: set by sendMotionDetectZoneRange and cleared by
     * whichever comes first, the "mz" reply handled in onNotifiSystemCallback or the 15 s timeout
     * thread.
     */
    public IMotionDetectZoneCallback callBack;

    /**
     * Receives the outcome of a motion zone upload; ResultMsg is a localized success, failure or
     * timeout text taken from the app resources.
     */
    public interface IMotionDetectZoneCallback {
        void OnSendResult(boolean isSuccess, @NonNull final String ResultMsg);
    }

    /**
     * Maps the day digits "1" to "7" to Monday through Sunday; any other string returns null,
     * which StringToTimeRange passes straight on to setDay.
     */
    private dayOfWeek StringTodayOfWeek(String day) {
        if (day.equals("1"))
            return dayOfWeek.Monday;
        if (day.equals("2"))
            return dayOfWeek.Tuesday;
        if (day.equals("3"))
            return dayOfWeek.Wednesday;
        if (day.equals("4"))
            return dayOfWeek.Thursday;
        if (day.equals("5"))
            return dayOfWeek.Friday;
        if (day.equals("6"))
            return dayOfWeek.Saturday;
        if (day.equals("7"))
            return dayOfWeek.Sunday;
        return null;
    }

    /**
     * Despite the parameter name, reads an HHMM string: characters 0-1 are the hour and 2-3 the
     * minutes, so "0730" gives 07:30. The date is fixed so that only hour and minute carry
     * meaning; seconds and milliseconds keep whatever getInstance returned. Input shorter than
     * four characters throws StringIndexOutOfBoundsException.
     */
    private Calendar StringGetddmm(String ddmm) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(2017, 1, 1, Integer.valueOf(ddmm.substring(0, 2)), Integer.valueOf(ddmm.substring(2, 4)));
        return mCalendar;
    }

    /**
     * Parses one stored duration "day:HHMM:HHMM", for example "6:2200:0630" becomes Saturday from
     * 22:00 to 06:30. Input with fewer than three colon-separated parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private TimeRange StringToTimeRange(String ddmm) {
        String day = ddmm.split(":")[0];
        String start = ddmm.split(":")[1];
        String end = ddmm.split(":")[2];
        TimeRange mTimeRange = new TimeRange();
        mTimeRange.setDay(StringTodayOfWeek(day));
        mTimeRange.setStartTime(StringGetddmm(start));
        mTimeRange.setEndTime(StringGetddmm(end));
        return mTimeRange;
    }

    /**
     * Reloads the device list off the UI thread and, once the reload reports back, switches the
     * data fragment to the list page on the UI thread; onNotifiSystemCallback calls this when a
     * firmware update message arrives.
     */
    public void refreshNotifiListUI() {
        new Thread(() -> {
            if (DataFragment.dataFragment != null && DataFragment.dataFragment != null)
                DataFragment.refreshNotifiSystemList(
                        (notifiSystem, i) ->
                                MainActivity.mainActivity.runOnUiThread(
                                        () -> {
                                            DataFragment.dataFragment.switchTablayout(DataFragment.NotifiSystemListPage);
                                            Log.e("DataFragment", "刷新畫面");
                                        }
                                )
                );
        }).start();
    }

    /**
     * Table of queued commands and their states, shared by every setter and both commit paths; as
     * an inner class it reads this object's currentNotifiSystem, CallBack, listener and
     * resultCallback.
     */
    public CommandList commandList = new CommandList();
    /**
     * Set through replaceListener; ShowLoad, setCurrentNotifiSystem(), commitTransactions and
     * several others call it without a null check, so it has to be set before them.
     */
    INotifiSystemSettingListener listener;
    Context context;

    /**
     * True while a SIP commit is waiting for device replies; onNotifiSystemCallback drops generic
     * replies while it is false, and each reporting path sets it back to false.
     */
    static final AtomicReference<Boolean> CanTransactions = new AtomicReference<Boolean>(false);

    /**
     * Holds the resetPassword observer; the NewPassword thread in HttpSend reports to it once and
     * then clears it.
     */
    final AtomicReference<ResultCallback> resultCallback = new AtomicReference<ResultCallback>();

    static final String TransactionTAG = "transaction";

    /**
     * Timeout in milliseconds used by every SIP exchange here: HelloDevice, the mute toggle,
     * motion zone upload and the SIP commit.
     */
    int OutTie = 15000;//１5秒
    /**
     * Pause in milliseconds between two cloud polls in the alert paths.
     */
    int reQueryTime = 2000;//2秒

    /**
     * Polls per alert send attempt: 10 polls of 2 s give about 20 s before the next retry.
     */
    int MaxBout = 10;//10次
    /**
     * Poll count for AlertFactoryReset: 50 polls of 2 s give about 100 s before it reports
     * overtime.
     */
    int FactoryResetMaxBout = 50;//50次

    /**
     * Poll counter of the alert commit thread, kept as a field; it is reset to 0 at each send
     * attempt.
     */
    int Bout = 0;
    /**
     * Number of alert send attempts, the first send plus three retries, so at most about 4 × 20 s
     * = 80 s of polling.
     */
    int Maxretry = 4;//4次
    /**
     * Attempt counter of the alert commit thread, reset to 0 before the first attempt.
     */
    int retry = 0;

    /**
     * Device every setter and commit targets; static, so every instance and the inner CommandList
     * see the same device. Many methods read it without a null check, so it must be set before
     * they run.
     */
    static NotifiSystem currentNotifiSystem;
    /**
     * Device settings loaded from the cloud; set to null when a new device is chosen and filled by
     * the loader thread, or left null if the request returns nothing, in which case the getters
     * return defaults.
     */
    DeviceSetting mDeviceSetting = new DeviceSetting();

    /**
     * Editable doorbell mute view built by InitGetDoorbellMute; null until
     * setCurrentNotifiSystem() has run.
     */
    DoorbellMute mDoorbellMute;
    /**
     * Notification settings as loaded from the cloud; the notification getters read this copy.
     */
    NotificationSetting mNotificationSetting = new NotificationSetting();
    /**
     * Edited notification settings that SetNotificationSetting fills and HttpSend uploads; kept
     * apart from the loaded copy so unsaved edits do not show through the getters.
     */
    NotificationSetting mSavaNotificationSetting = new NotificationSetting();
    /**
     * One-shot callback for the mute toggle, debug mode and factory reset; each completion path
     * sets it to null so only the first outcome is delivered.
     */
    NotifiSystemDataCloudRepository.NotifiSystemDatasCallback mNotifiSystemDatasCallback;
    /**
     * One-shot callback for commitTransactions and the accessory flows; every reporting path
     * clears it, and a null value tells late timeout threads that a result was already given.
     */
    NotifiSettingCallback CallBack;
    /**
     * One-shot callback for HelloDevice, cleared by the "tr" reply or by the timeout thread.
     */
    HelloDeviceCallBack helloDeviceCallBack;
    /**
     * "-1" means no reply is awaited; otherwise it holds the DeviceId whose "cr" or "rc" reply is
     * expected, or "1" during HelloDevice. onNotifiSystemCallback handles "tr", "rc" and "cr" in
     * their own branches only while it is not "-1".
     */
    final AtomicReference<String> mNotifiSystemCallbackNum = new AtomicReference<String>("-1");
    /**
     * Volatile because setDebugMode writes it on the caller's thread while onNotifiSystemCallback
     * reads it on the thread delivering SIP messages.
     */
    private volatile String mDebugSipUsername;
    /**
     * Viewer list loaded by getViewers, replaced by setViewers and uploaded as a whole by the
     * SetManageGuests thread in HttpSend.
     */
    private ArrayList<GuestAccount> Guests = new ArrayList<>();//暫時用來編輯參觀者用的

    /**
     * Only keeps the context; listener and the current device must be supplied afterwards.
     */
    public NotifiSystemSettings(Context context) {
        Log.d(TAG, "初始化" + context);
        this.context = context;
    }

    @Override
    public void CleanCallback() {
        mNotifiSystemDatasCallback = null;
        mNotifiSystemCallbackNum.set("-1");
        this.commandList.Init();
    }

    @Override
    public void ShowLoad() {
        listener.toggleLoading(true);
    }

    @Override
    public boolean CheckSEtimeOK() {

        // The schedule is checked only while SaveNotificationSettings is in use (state other than
        // -1).
        if (commandList.mData2.get("SaveNotificationSettings")._Type != -1
                && mSavaNotificationSetting != null
                && mSavaNotificationSetting.DailySchedule != null) {
            if (mSavaNotificationSetting.DailySchedule[0] > mSavaNotificationSetting.DailySchedule[2])
                return false;
            if (mSavaNotificationSetting.DailySchedule[0] == mSavaNotificationSetting.DailySchedule[2])
                if (mSavaNotificationSetting.DailySchedule[1] > mSavaNotificationSetting.DailySchedule[3])
                    return false;
        }
        for (int i = 0; i < 7; i++) {
            if (commandList.mData.get("dr" + i)._Type != -1) {
                // For "dr1:2200:0630" the parts give 2200 and 630, so the check fails; a cleared
                // day "dr1:0000:0000" gives 0 and 0 and passes.
                if (Integer.parseInt(commandList.mData.get("dr" + i)._Value.split(":")[1]) > Integer.parseInt(commandList.mData.get("dr" + i)._Value.split(":")[2])) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void ManualUpdate(String sip) {
        // Fire-and-forget: sends "mu" to the given address and waits for no reply.
        MainActivity.app.send(sip, "mu");
    }

    @Override
    public String getMotionDetectionZone() {
        return mDeviceSetting.MotionDetectionZone;
    }

    /**
     * The sender header of an incoming SIP message has the form "<sip:user>"; sipUsername may
     * carry the "sip:" prefix or not, so "sip:abc" and "abc" both match "<sip:abc>". Either
     * argument being null returns false.
     */
    private static boolean isFromSipUser(String fromUri, String sipUsername) {
        if (fromUri == null || sipUsername == null) return false;
        String user = sipUsername.startsWith("sip:") ? sipUsername.substring(4) : sipUsername;
        return fromUri.equals("<sip:" + user + ">");
    }

    /**
     * Resolves the device whose reply is awaited from the id held in mNotifiSystemCallbackNum and
     * checks the sender against its SipUsername; an id that is not a number, or an unknown device,
     * gives false.
     */
    private boolean isFromCallbackDevice(String fromUri) {
        try {
            NotifiSystem device = MainActivity.StaticData.Get_NotifiSystem(Integer.parseInt(mNotifiSystemCallbackNum.get()));
            return device != null && isFromSipUser(fromUri, device.SipUsername);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onNotifiSystemCallback(String fromUri, String messaage) {
        synchronized (this) {
            Log.e("onNotifiSystemCallback",
                    new String(EncrypAES.Encrytor("fromUri:" + fromUri + "\n" + "messaage:" + messaage + " CanTransactions=" + String.valueOf(CanTransactions.get())))
            );
            // A null message is dropped only after it has been logged.
            if (messaage == null) return;
            // Firmware update notices only refresh the list; processing then continues with the
            // other checks.
            if (messaage.contains("fu0") || messaage.contains("fu1")) {
                Log.d("韌體更新", "" + messaage);
                refreshNotifiListUI();
            }

            // Motion zone reply: a leading "1" reports success and "2" failure; any other leading
            // character leaves callBack set, so the timeout thread in sendMotionDetectZoneRange
            // reports instead. Replies from other senders are ignored.
            if (messaage.contains("mz")) {
                if (callBack != null && currentNotifiSystem != null
                        && isFromSipUser(fromUri, currentNotifiSystem.SipUsername)) {
                    if (messaage.substring(0, 1).equals("1")) {
                        callBack.OnSendResult(true, MainActivity.mainActivity.getString(R.string.Success_Text));
                        callBack = null;
                    } else if (messaage.substring(0, 1).equals("2")) {
                        callBack.OnSendResult(false, MainActivity.mainActivity.getString(R.string.Failure_Text));
                        callBack = null;
                    }
                }
            }


            // HelloDevice reply; this branch returns even when the reply is not accepted, so a
            // "tr" message never reaches the generic commit handling below.
            if (messaage.contains("tr") && (!mNotifiSystemCallbackNum.get().equals("-1"))) {
                if (helloDeviceCallBack != null && currentNotifiSystem != null
                        && isFromSipUser(fromUri, currentNotifiSystem.SipUsername)) {
                    // Success is a leading "1"; the raw message is passed on unchanged.
                    helloDeviceCallBack.onEnd(messaage.substring(0, 1).equals("1"), messaage);
                    helloDeviceCallBack = null;
                    mNotifiSystemCallbackNum.set("-1");
                }
                return;
            }

            // Debug mode acknowledgment: any "dm" message from the debug SIP user reports success
            // with the fixed text "1dm1", whatever its result digit; this branch always returns.
            if (messaage.contains("dm")) {

                if (mNotifiSystemDatasCallback != null && isFromSipUser(fromUri, mDebugSipUsername)) {
                    mNotifiSystemDatasCallback.onEnd(true, "1dm1", "");
                    mNotifiSystemDatasCallback = null;
                    mNotifiSystemCallbackNum.set("-1");
                    commandList.Reset();
                }
                return;
            }
            // Mute or factory reset reply while a data callback waits for this device. Each
            // ';'-separated token longer than three characters updates the command table, for
            // example "1cr1;" sets cr to 1. While mNotifiSystemCallbackNum is "-1", as during a
            // factory reset queued through commitTransactions, "rc" and "cr" replies skip this
            // branch and fall through to the transaction handling below.
            if (((messaage.contains("rc")) || (messaage.contains("cr")))
                    && !mNotifiSystemCallbackNum.get().equals("-1")) {

                // Replies from any other sender are dropped without touching the command table.
                if (!isFromCallbackDevice(fromUri)) return;

                String tokens[] = messaage.split(";");
                if (tokens.length != 0) {
                    for (String x : tokens) {
                        if (x.length() > 3) commandList.SipSetRu(x);
                    }
                }
                if (mNotifiSystemDatasCallback != null) {
                    mNotifiSystemDatasCallback.onEnd(messaage.substring(0, 1).equals("1"), commandList.GetEndString(), "" + mNotifiSystemCallbackNum.get());
                    mNotifiSystemDatasCallback = null;
                    mNotifiSystemCallbackNum.set("-1");
                    commandList.Reset();
                }
                return;
            }

            // Generic commit replies are accepted only while a SIP commit is open.
            if (!CanTransactions.get()) return;

            // Compared directly, without isFromSipUser, so this relies on SipUsername holding the
            // bare user name that Send prefixes with "sip:".
            if (!fromUri.equals("<sip:" + currentNotifiSystem.SipUsername + ">")) return;

            String tokens[] = messaage.split(";");

            // A message made only of separators splits into zero tokens.
            if (tokens.length == 0) return;


            // Tokens of three characters or fewer are skipped. "1fv1" marks fv succeeded;
            // "2fv0001" marks fv failed with error code "0001", which GetEndString later turns
            // into the Setting_ErrorCode_0001 text.
            for (String x : tokens) {
                if (x.length() > 3) commandList.SipSetRu(x);
            }

            // Reports once no entry is left in state 0, on a new thread; the 15 s thread started
            // by commitTransactions later still runs checkDeviceSetting but finds CallBack null
            // and reports nothing.
            if (commandList.isEndCommand()) {
                new Thread(() -> {
                    if (CallBack != null) {
                        CallBack.onEnd(commandList.GetEndString().equals(
                                MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)
                        ), commandList.GetEndString()
                        );
                        commandList.Reset();
                        this.CallBack = null;
                        CanTransactions.set(false);
                    }
                }).start();
            }
        }
    }

    @Override
    public NotifiSystem getCurrentNotifiSystem() {
        return currentNotifiSystem;
    }

    @Override
    public void setCurrentNotifiSystem(NotifiSystem currentNotifiSystem) {
        this.mDeviceSetting = null;
        NotifiSystemSettings.currentNotifiSystem = currentNotifiSystem;

    }

    @Override
    public void setCurrentNotifiSystem() {
        new Thread(() -> {
            Log.e("setCurrentNotifiSystem", " listener.toggleLoading(true)-0;");
            listener.toggleLoading(true);
            Log.e("setCurrentNotifiSystem", " listener.toggleLoading(true)-2;");
            Token mToken = MainActivity.StaticData.getAToken();
            this.mDeviceSetting = MainActivity.mCloudRepository.requestDeviceSetting(mToken, currentNotifiSystem.DeviceKey);
            mNotificationSetting = MainActivity.mCloudRepository.GetNotifiSetting(mToken, currentNotifiSystem.DeviceId);
            mSavaNotificationSetting = new NotificationSetting();
            if (mNotificationSetting == null) {
                Log.e("setCurrentNotifiSystem", "setCurrentNotifiSystem時" + currentNotifiSystem.DeviceKey + "的NotificationSetting為null");
                mNotificationSetting = new NotificationSetting();
            }

            InitGetDoorbellMute();
            Log.e("setCurrentNotifiSystem", " listener.toggleLoading(false)-0;");
            listener.toggleLoading(false);
            // A null DeviceSetting is reported to the user as a timeout; the getters keep
            // returning their defaults.
            if (mDeviceSetting == null) listener.toMaingMessage("Retrieve Settings Timeout");
            Log.e("setCurrentNotifiSystem", " listener.toggleLoading(false)-2;");
        }).start();
    }

    @Override
    public void setNotifiSystemDatasCallback(NotifiSystemDataCloudRepository.NotifiSystemDatasCallback mNotifiSystemDatasCallback, NotifiSystem mNotifiSystem) {

        if ((mNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.sip) ||
                ((mNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.unknown) && (mNotifiSystem.DeviceType.equals("Notifi Video")))
                ) {
            this.mNotifiSystemDatasCallback = mNotifiSystemDatasCallback;
            this.mNotifiSystemCallbackNum.set("" + mNotifiSystem.DeviceId);
            try {
                // Blocks the calling thread for half a second before the send.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MainActivity.app.send("sip:" + mNotifiSystem.SipUsername, "cr" + (mNotifiSystem.MuteSetting ? "0" : "1"));
            new Thread(() -> {
                try {
                    // After 15 s the callback is still set only if no "cr" reply arrived; the
                    // thread then checks the cloud device list instead.
                    Thread.sleep(OutTie);
                } catch (InterruptedException e) {
                    this.mNotifiSystemDatasCallback.onEnd(
                            false,
                            "Error",
                            "" + mNotifiSystem.DeviceId
                    );
                    this.mNotifiSystemDatasCallback = null;
                    this.mNotifiSystemCallbackNum.set("-1");
                    e.printStackTrace();
                }
                ArrayList<NotifiSystem> SipList = MainActivity.mCloudRepository.requestNotifiSystems
                        (MainActivity.StaticData.getAToken());
                for (int i = 0; i < SipList.size(); i++) {
                    if ((SipList.get(i).DeviceId == mNotifiSystem.DeviceId) &&
                            (this.mNotifiSystemDatasCallback != null)
                            ) {
                        // Success means the cloud now holds a different MuteSetting than the
                        // snapshot: a snapshot of false and a cloud value of true reports
                        // SettingSuccess_Msg_text, an unchanged value reports the mute label
                        // followed by the overtime text.
                        boolean isok = SipList.get(i).MuteSetting != mNotifiSystem.MuteSetting;
                        this.mNotifiSystemDatasCallback.onEnd(
                                isok,
                                isok ?
                                        MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)
                                        :
                                        MainActivity.mainActivity.getString(R.string.SetMute_Transaction_text) +
                                                MainActivity.mainActivity.getString(R.string.overtime_Transaction_text),
                                "" + mNotifiSystem.DeviceId
                        );
                        this.mNotifiSystemDatasCallback = null;
                        this.mNotifiSystemCallbackNum.set("-1");
                    }
                }
            }).start();
        } else if ((mNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.iothub) ||
                ((mNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.unknown) && (mNotifiSystem.DeviceType.equals("Notifi Alert")))
                ) {
            // Also makes this device the current one for every later setter and commit, because
            // commitTransactions and CommandList target currentNotifiSystem.
            NotifiSystemSettings.currentNotifiSystem = mNotifiSystem;
            this.commandList.mData.get("cr").SetValue("cr" + (mNotifiSystem.MuteSetting ? "0" : "1"));
            this.commitTransactions(new NotifiSettingCallback() {
                @Override
                public void onEnd(boolean isSuccess, String Msg) {
                    Log.e("cr", isSuccess + " " + Msg);
                    mNotifiSystemDatasCallback.onEnd(isSuccess,
                            Msg,
                            "" + currentNotifiSystem.DeviceId);
                    // After the result every command entry is replaced, so nothing queued earlier
                    // survives this toggle.
                    commandList.Init();
                }

                @Override
                public void onAlertEnd(boolean isSuccess, String Msg) {

                }

                @Override
                public void ontoAccessaryReName(boolean isSuccess, String Msg) {

                }

                @Override
                public void ontoAccessaryReNameEnd(boolean isSuccess, String Msg) {

                }
            });
        }
    }

    @Override
    public void setDebugMode(NotifiSystemDataCloudRepository.NotifiSystemDatasCallback callback, String sipUsername) {
        Log.e("setDebugMode", sipUsername);
        mDebugSipUsername = sipUsername;
        mNotifiSystemDatasCallback = callback;
        MainActivity.app.send(sipUsername, "dm1");
    }

    /**
     * Factory reset for cloud-controlled devices: sends "rc" plus FwType through the cloud, then
     * every 2 s reads the device's ownership by MAC address. Success is reported when an ownership
     * record exists, Activation is false and Ownership is null or false. The loop ends early on
     * success or when no token is available; otherwise after 50 polls (about 100 s) "0overtime" is
     * reported.
     */
    public void AlertFactoryReset(String FwType, String DeviceKey, final int deviceId, NotifiSystemDataCloudRepository.NotifiSystemDatasCallback mNotifiSystemDatasCallback) {
        this.mNotifiSystemDatasCallback = mNotifiSystemDatasCallback;
        new Thread(() -> {
            MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), DeviceKey, "rc" + FwType, false);
            int i = 0;
            while (i < FactoryResetMaxBout && this.mNotifiSystemDatasCallback != null) {
                // Resends the command with the retry flag at the starts of the 11th and 31st
                // polls, after about 20 s and 60 s of waiting.
                if ((i == 10) || (i == 30)) {
                    MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), DeviceKey, "rc" + FwType, true);
                }
                i++;
                Log.d("commitTransactions", "第:" + i);
                try {
                    Thread.sleep(reQueryTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Token token = MainActivity.StaticData.getAToken();
                // Without a token polling stops and the overtime result below is reported.
                if (token == null) break;
                NotifiSystem mNotifiSystem = MainActivity.StaticData.Get_NotifiSystem(deviceId);
                // A device not in the local list, or without a MAC address, is simply polled again
                // next round.
                if (mNotifiSystem != null && mNotifiSystem.MacAddress != null && !"".equals(mNotifiSystem.MacAddress)) {
                    Ownership mOwnership = MainActivity.mCloudRepository.GetOwnership(token, mNotifiSystem.MacAddress);
                    // The device has been released once it is neither activated nor owned
                    if ((mOwnership != null) && (!mOwnership.Activation)
                            && ((mOwnership.Ownership == null) || (!mOwnership.Ownership))
                            && (this.mNotifiSystemDatasCallback != null)) {
                        this.mNotifiSystemDatasCallback.onEnd(true, "1success", DeviceKey);
                        this.mNotifiSystemDatasCallback = null;
                    }
                }
            }
            if (this.mNotifiSystemDatasCallback != null) {
                this.mNotifiSystemDatasCallback.onEnd(false, "0overtime", DeviceKey);
                this.mNotifiSystemDatasCallback = null;
            }
        }).start();
    }

    @Override
    public void HelloDevice(HelloDeviceCallBack helloDeviceCallBack) {
        this.helloDeviceCallBack = helloDeviceCallBack;
        this.mNotifiSystemCallbackNum.set("1");
        try {
            // Blocks the calling thread for half a second before the send.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MainActivity.app.send("sip:" + currentNotifiSystem.SipUsername, "tr");
        new Thread(() -> {
            try {
                Thread.sleep(OutTie);
            } catch (InterruptedException e) {
                if (this.helloDeviceCallBack != null) {
                    this.helloDeviceCallBack.onEnd(
                            false,
                            "2tr"
                    );
                    this.helloDeviceCallBack = null;
                    this.mNotifiSystemCallbackNum.set("-1");
                }
                e.printStackTrace();
            }
            if (this.helloDeviceCallBack != null) {
                this.helloDeviceCallBack.onEnd(
                        false,
                        "0tr"
                );
                this.helloDeviceCallBack = null;
                this.mNotifiSystemCallbackNum.set("-1");
            }
        }).start();
    }

    @Override
    public void setFlipView(boolean isFlipView) {
        commandList.mData.get("fv")._Type = 0;
        commandList.mData.get("fv")._Value = "fv" + (isFlipView ? "1" : "0");
    }

    @Override
    public boolean getFlipView() {
        if (mDeviceSetting != null)
            return mDeviceSetting.FlipView;
        return false;
    }

    @Override
    public void setAutoFirmwareUpgrade(NotifiSettingCallback callback, boolean AutoFirmwareUpgrade) {
        commandList.mData.get("cf")._Type = 0;
        commandList.mData.get("cf")._Value = "cf" + (AutoFirmwareUpgrade ? "1" : "0");
    }

    @Override
    public boolean getAutoFirmwareUpgrade() {
        if (mDeviceSetting != null)
            return mDeviceSetting.SetFwAutoUpgrade;
        return false;
    }

    @Override
    public void UpPic(boolean Ok) {
        ((NotifiSettingCallback) listener).onEnd(
                Ok,
                (Ok ?
                        MainActivity.mainActivity.getString(R.string.Success_Text)
                        : MainActivity.mainActivity.getString(R.string.Failure_Text))
        );
    }

    /*-------------------------------------------------------------------------------------------------*/
    /*                ListChangeCommand                                                                */
    /*------------------------------------------------------------------------------------------------*/
    @Override
    public void setRememberLogin(boolean isRememberLogin) {
        commandList.mData.get("rl")._Type = 0;
        commandList.mData.get("rl")._Value = isRememberLogin + "";
    }

    /**
     * Blocks the calling thread for 15 s, then reports "0rc1" as a failure if the data callback is
     * still set; an interrupted wait reports "2rc1" instead.
     */
    void setDelCallbackOut(NotifiSystem muNotifiSystem) {
        try {
            Thread.sleep(OutTie);
        } catch (InterruptedException e) {
            if (this.mNotifiSystemDatasCallback != null) {
                this.mNotifiSystemDatasCallback.onEnd(
                        false,
                        "2rc1",
                        muNotifiSystem.DeviceKey
                );
                this.mNotifiSystemDatasCallback = null;
                this.mNotifiSystemCallbackNum.set("-1");
            }
            e.printStackTrace();
        }

        if (this.mNotifiSystemDatasCallback != null && this.mNotifiSystemDatasCallback != null) {
            this.mNotifiSystemDatasCallback.onEnd(
                    false,
                    "0rc1",
                    muNotifiSystem.DeviceKey
            );
            this.mNotifiSystemDatasCallback = null;
            this.mNotifiSystemCallbackNum.set("-1");
        }
    }

    @Override
    public void setDoorbellMute2Hour(boolean isEnable) {
        commandList.mData.get("dt")._Type = 0;
        commandList.mData.get("dt")._Value = "dt" + (isEnable ? "1" : "0");
    }

    @Override
    public void setDoorbellMuteWeekday(boolean isEnable) {
        commandList.mData.get("dy")._Type = 0;
        commandList.mData.get("dy")._Value = "dy" + (isEnable ? "1" : "0");
    }

    @Override
    public void setDoorbellMuteWeekend(boolean isEnable) {
        commandList.mData.get("dd")._Type = 0;
        commandList.mData.get("dd")._Value = "dd" + (isEnable ? "1" : "0");
    }

    @Override
    public boolean getDoorbellMute2Hour() {
        if (mDeviceSetting != null)
            return mDeviceSetting.DoorbellMute2Hour;
        return false;
    }

    @Override
    public boolean getDoorbellMuteWeekday() {
        if (mDeviceSetting != null)
            return mDeviceSetting.DoorbellMuteWeekday;
        return false;
    }

    @Override
    public boolean getDoorbellMuteWeekend() {
        if (mDeviceSetting != null)
            return mDeviceSetting.DoorbellMuteWeekend;
        return false;
    }

    @Override
    public ArrayList<TimeRange> getAllDoorbellTimeRange() {
        if (mDeviceSetting != null) {
            String[] AllTimeRangeString = mDeviceSetting.DoorbellDisabledDuration.split(";");
            ArrayList<TimeRange> mTimeRanges = new ArrayList<>();
            for (String x : AllTimeRangeString)
                if (!x.isEmpty()) mTimeRanges.add(StringToTimeRange(x));
            return mTimeRanges;
        }
        return new ArrayList<>();
    }

    @Override
    public void setAllNotificationTimeMute() {
        commandList.mData2.get("SaveNotificationSettings")._Type = 0;
        commandList.mData2.get("SaveNotificationSettings")._Value = null;
        commandList.mData2.get("SaveNotificationSettings")._Value = new ArrayList<String>();
        commandList.mData2.get("SaveNotificationSettings")._Value.add("SaveNotificationSettings");
    }

    @Override
    public String getEmail() {
        return MainActivity.StaticData.getEmail();
    }

    @Override
    public void setEmail(String value) {
    }

    @Override
    public void resetPassword(ResultCallback observer, String Password, String ConfirmPassword) {
        commandList.mData2.get("NewPassword")._Type = 0;
        commandList.mData2.get("NewPassword")._Value = null;
        commandList.mData2.get("NewPassword")._Value = new ArrayList<String>();
        commandList.mData2.get("NewPassword")._Value.add(Password);
        commandList.mData2.get("NewPassword")._Value.add(ConfirmPassword);
        if (observer != null)
            resultCallback.set(observer);
    }

    @Override
    public void setMotionDetection(MotionDetection mMotionDetection) {
        if (mMotionDetection != null) {
            String cmd = "";
            if (mMotionDetection == MotionDetection.Low) {
                cmd = "mo2";
            }
            if (mMotionDetection == MotionDetection.Medium) {
                cmd = "mo1";
            }
            if (mMotionDetection == MotionDetection.High) {
                cmd = "mo0";
            }
            if (mMotionDetection == MotionDetection.Disable)
                cmd = "mo9";
            commandList.mData.get("mo").SetValue(cmd);
        }
    }

    @Override
    public MotionDetection getMotionDetection() {
        if (mDeviceSetting != null) {
            if (mDeviceSetting.MotionDetectionSensitivity == 0)
                return MotionDetection.High;
            if (mDeviceSetting.MotionDetectionSensitivity == 1)
                return MotionDetection.Medium;
            if (mDeviceSetting.MotionDetectionSensitivity == 2)
                return MotionDetection.Low;
            if (mDeviceSetting.MotionDetectionSensitivity == 9)
                return MotionDetection.Disable;
        }
        return MotionDetection.Disable;
    }

    @Override
    public void setAutoAdjust(boolean isAdjust) {
        commandList.mData.get("ad").SetValue("ad" + (isAdjust ? 1 : 0));
    }

    @Override
    public boolean getAutojsust() {
        if (mDeviceSetting != null)
            return mDeviceSetting.AutoAdjust;
        return false;
    }

    /**
     * Precondition: mDeviceSetting must be loaded. The stored rate clears a queued one, and rates
     * outside 5–25 are ignored.
     */
    @Override
    public void setFrameRate(int FrameRate) {
        if (FrameRate == mDeviceSetting.FrameRate) {
            commandList.mData.get("fp").Init();
            return;
        }
        // Rates 10 to 25 are written as two digits ("fp12") and 5 to 9 are zero-padded ("fp07"),
        // so the value part is always two characters; CheckOfHttp reads "07" back as 7.
        if ((FrameRate >= 10) && (FrameRate <= 25)) {
            commandList.mData.get("fp").SetValue("fp" + FrameRate);
        } else if ((FrameRate >= 5) && (FrameRate < 10)) {
            commandList.mData.get("fp").SetValue("fp0" + FrameRate);
        }
    }

    @Override
    public int getFrameRate() {
        if (mDeviceSetting != null)
            return (mDeviceSetting.FrameRate - 5) * 5;
        return 100;
    }

    @Override
    public void setVideoQuality(int videoQualit) {
        if ((videoQualit > 2)) return;
        if ((videoQualit < 0)) return;
        commandList.mData.get("iq").SetValue("iq" + (videoQualit));
    }

    @Override
    public int getVideoQuality() {
        if (mDeviceSetting != null) {
            if (mDeviceSetting.VideoQuality == 2) return 0;
            if (mDeviceSetting.VideoQuality == 1) return 50;
            if (mDeviceSetting.VideoQuality == 0) return 100;
        }
        return 100;
    }

    /**
     * Index 0/1/2 of this array must match the stored VideoSize codes that getVideoSize reads. The
     * stored size clears a queued one.
     */
    @Override
    public void setVideoSize(VideoSize Videosize) {
        VideoSize mVideoSize[] = new VideoSize[]{VideoSize.videosize1280x720, VideoSize.videosize640x360, VideoSize.videosize320x180};
        if (Videosize == null) return;
        // Needs loaded settings with VideoSize in 0 to 2 for this lookup; choosing the stored size
        // clears any queued "is" entry.
        if (Videosize == mVideoSize[mDeviceSetting.VideoSize]) {
            commandList.mData.get("is").Init();
            return;
        }
        String set = "";
        if (Videosize == VideoSize.videosize320x180) {
            set = "is2";
        }
        if (Videosize == VideoSize.videosize640x360) {
            set = "is1";
        }
        if (Videosize == VideoSize.videosize1280x720) {
            set = "is0";
        }

        commandList.mData.get("is").SetValue(set + "");

    }

    @Override
    public VideoSize getVideoSize() {
        if (mDeviceSetting != null) {
            if (mDeviceSetting.VideoSize == 2) return VideoSize.videosize320x180;
            if (mDeviceSetting.VideoSize == 1) return VideoSize.videosize640x360;
            if (mDeviceSetting.VideoSize == 0) return VideoSize.videosize1280x720;
        }
        return VideoSize.videosize1280x720;
    }

    /**
     * Builds the editable doorbell mute view from the stored settings, or an all-off view when
     * none are loaded. Days 1 to 5 set their own flag in Doorbell1_5 but share one
     * Doorbell1_5Range, and days 6 and 7 share Doorbell6_0Range, so the last entry parsed for a
     * group sets its range. For "2:0800:1200;6:2200:0630" this gives Doorbell1_5[1] true with
     * {8,0,12,0} and Doorbell6_0[0] true with {22,0,6,30}.
     */
    void InitGetDoorbellMute() {
        if (mDeviceSetting == null) {
            Log.e("如果沒資料", "--------------------------預設資料");

            mDoorbellMute = new DoorbellMute();
            mDoorbellMute.DoorbellMute2Hour = false;
            mDoorbellMute.DoorbellMuteWeekday = false;
            mDoorbellMute.DoorbellMuteWeekend = false;
            mDoorbellMute.Doorbell1_5 = new boolean[]{false, false, false, false, false};
            mDoorbellMute.Doorbell6_0 = new boolean[]{false, false};
            mDoorbellMute.Doorbell1_5Range = new int[]{0, 0, 0, 0};
            mDoorbellMute.Doorbell6_0Range = new int[]{0, 0, 0, 0};
        } else {
            mDoorbellMute = new DoorbellMute();
            mDoorbellMute.DoorbellMute2Hour = mDeviceSetting.DoorbellMute2Hour;
            mDoorbellMute.DoorbellMuteWeekday = mDeviceSetting.DoorbellMuteWeekday;
            mDoorbellMute.DoorbellMuteWeekend = mDeviceSetting.DoorbellMuteWeekend;
            String[] mTimeRange = mDeviceSetting.DoorbellDisabledDuration.split(";");
            mDoorbellMute.Doorbell1_5 = new boolean[]{false, false, false, false, false};
            mDoorbellMute.Doorbell6_0 = new boolean[]{false, false};
            mDoorbellMute.Doorbell1_5Range = new int[]{0, 0, 0, 0};
            mDoorbellMute.Doorbell6_0Range = new int[]{0, 0, 0, 0};
            if (mTimeRange.length == 0) return;
            for (String x : mTimeRange) {
                // Entries without exactly three colon-separated parts are skipped.
                if (x.split(":").length != 3) {
                    continue;
                }
                try {
                    int index = Integer.valueOf(x.split(":")[0]);
                    int StartHour = Integer.valueOf(x.split(":")[1].substring(0, 2));
                    int StartMinute = Integer.valueOf(x.split(":")[1].substring(2, 4));
                    int EndHour = Integer.valueOf(x.split(":")[2].substring(0, 2));
                    int EndMinute = Integer.valueOf(x.split(":")[2].substring(2, 4));
                    if (index >= 1 && index <= 5) {
                        mDoorbellMute.Doorbell1_5[index - 1] = true;
                        mDoorbellMute.Doorbell1_5Range = new int[]{StartHour, StartMinute, EndHour, EndMinute};
                    }
                    if (index == 7) {
                        mDoorbellMute.Doorbell6_0[1] = true;
                        mDoorbellMute.Doorbell6_0Range = new int[]{StartHour, StartMinute, EndHour, EndMinute};
                    }
                    if (index == 6) {
                        mDoorbellMute.Doorbell6_0[0] = true;
                        mDoorbellMute.Doorbell6_0Range = new int[]{StartHour, StartMinute, EndHour, EndMinute};
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    Log.d("InitGetDoorbellMute", "錯誤的資料訊息");
                }
            }
        }
    }

    @Override
    public DoorbellMute GetDoorbellMute() {
        DoorbellMute mDoorbellMuteTemp = new DoorbellMute();
        mDoorbellMuteTemp.DoorbellMute2Hour = mDoorbellMute.DoorbellMute2Hour;
        mDoorbellMuteTemp.DoorbellMuteWeekday = mDoorbellMute.DoorbellMuteWeekday;
        mDoorbellMuteTemp.DoorbellMuteWeekday = mDoorbellMute.DoorbellMuteWeekday;
        mDoorbellMuteTemp.DoorbellMuteWeekend = mDoorbellMute.DoorbellMuteWeekend;
        mDoorbellMuteTemp.Doorbell1_5 = new boolean[]{false, false, false, false, false};
        System.arraycopy(mDoorbellMute.Doorbell1_5, 0, mDoorbellMuteTemp.Doorbell1_5, 0, mDoorbellMuteTemp.Doorbell1_5.length);

        mDoorbellMuteTemp.Doorbell1_5Range = new int[]{0, 0, 0, 0};
        System.arraycopy(mDoorbellMute.Doorbell1_5Range, 0, mDoorbellMuteTemp.Doorbell1_5Range, 0, mDoorbellMuteTemp.Doorbell1_5Range.length);

        mDoorbellMuteTemp.Doorbell6_0 = new boolean[]{false, false};
        System.arraycopy(mDoorbellMute.Doorbell6_0, 0, mDoorbellMuteTemp.Doorbell6_0, 0, mDoorbellMuteTemp.Doorbell6_0.length);

        mDoorbellMuteTemp.Doorbell6_0Range = new int[]{0, 0, 0, 0};
        System.arraycopy(mDoorbellMute.Doorbell6_0Range, 0, mDoorbellMuteTemp.Doorbell6_0Range, 0, mDoorbellMuteTemp.Doorbell6_0Range.length);

        return mDoorbellMuteTemp;
    }

    /**
     * Pads values below 10 with one zero: 7 becomes "07", 12 stays "12".
     */
    private String padTwoDigits(int number) {
        if (number < 10) {
            return "0" + number;
        }
        return number + "";
    }

    @Override
    public void SetDoorbellMute(DoorbellMute mDoorbellMute) {
        setDoorbellMute2Hour(mDoorbellMute.DoorbellMute2Hour);
        setDoorbellMuteWeekday(mDoorbellMute.DoorbellMuteWeekday);
        setDoorbellMuteWeekend(mDoorbellMute.DoorbellMuteWeekend);

        if (mDoorbellMute.DoorbellMuteWeekday) {
            for (int i = 0; i < mDoorbellMute.Doorbell1_5.length; i++) {
                if (mDoorbellMute.Doorbell1_5[i]) {
                    commandList.mData.get("dr" + i).SetValue(
                            "dr" + (1 + i) + ":" +
                                    padTwoDigits(mDoorbellMute.Doorbell1_5Range[0]) +
                                    padTwoDigits(mDoorbellMute.Doorbell1_5Range[1]) + ":" +
                                    padTwoDigits(mDoorbellMute.Doorbell1_5Range[2]) +
                                    padTwoDigits(mDoorbellMute.Doorbell1_5Range[3])
                    );

                } else {
                    // The zeros are appended to a String, so this builds "drN:0000:0000", which
                    // CheckOfHttp treats as a cleared day.
                    commandList.mData.get("dr" + i).SetValue(
                            "dr" + (1 + i) + ":" +
                                    0 + 0 + 0 + 0 + ":" +
                                    0 + 0 + 0 + 0
                    );
                }
            }
        }
        if (mDoorbellMute.DoorbellMuteWeekend) {
            if (mDoorbellMute.Doorbell6_0[0]) {
                commandList.mData.get("dr5").SetValue(
                        "dr" + (6) + ":" +
                                padTwoDigits(mDoorbellMute.Doorbell6_0Range[0]) +
                                padTwoDigits(mDoorbellMute.Doorbell6_0Range[1]) + ":" +
                                padTwoDigits(mDoorbellMute.Doorbell6_0Range[2]) +
                                padTwoDigits(mDoorbellMute.Doorbell6_0Range[3])
                );
            } else {
                commandList.mData.get("dr5").SetValue(
                        "dr" + (6) + ":" +
                                0 + 0 + 0 + 0 + ":" +
                                0 + 0 + 0 + 0
                );
            }
            if (mDoorbellMute.Doorbell6_0[1]) {
                commandList.mData.get("dr6").SetValue(
                        "dr" + (7) + ":" +
                                padTwoDigits(+mDoorbellMute.Doorbell6_0Range[0]) +
                                padTwoDigits((mDoorbellMute.Doorbell6_0Range[1])) + ":" +
                                padTwoDigits((mDoorbellMute.Doorbell6_0Range[2])) +
                                padTwoDigits((mDoorbellMute.Doorbell6_0Range[3]))
                );
            } else {
                commandList.mData.get("dr6").SetValue(
                        "dr" + (7) + ":" +
                                0 + 0 + 0 + 0 + ":" +
                                0 + 0 + 0 + 0
                );
            }
        }
    }

    @Override
    public int setSpeakerVolume(int speakerVolume) {
        if (currentNotifiSystem.DeviceType.equals("Notifi Video")) {
            int V25_100 = V0_100to25_100(speakerVolume);
            String tokenAS = "";
            if (V25_100 >= 100) {
                tokenAS = "100";
            } else if (V25_100 > 9) {
                tokenAS = "0" + V25_100;
            } else {
                tokenAS = "00" + V25_100;
            }
            commandList.mData.get("as").SetValue("as" + tokenAS);
            return V25_100to0_100(V0_100to25_100(speakerVolume));
        }
        if (currentNotifiSystem.DeviceType.equals("Notifi Alert")) {
            commandList.mData.get("as").SetValue("as" + (V0_100to1_8(speakerVolume)));
            return V1_8to0_100(V0_100to1_8(speakerVolume));
        }
        return speakerVolume;
    }

    @Override
    public int getSpeakerVolume() {
        if (currentNotifiSystem.DeviceType.equals("Notifi Video")) {
            if (mDeviceSetting != null) {
                return V25_100to0_100(mDeviceSetting.SpeakerVolume);
            }
        } else if (currentNotifiSystem.DeviceType.equals("Notifi Alert")) {
            if (mDeviceSetting != null) {
                return V1_8to0_100(mDeviceSetting.SpeakerVolume);
            }
        }
        if (mDeviceSetting == null)
            return 0;
        Log.e(TAG, "getSpeakerVolume(NotifiSystemSettings.java:977)" + mDeviceSetting.SpeakerVolume);

        return mDeviceSetting.SpeakerVolume;
    }

    @Override
    public WifiInfo.SignalStrength getWiFiSignalStrength() {
        if (currentNotifiSystem.DeviceStatu != null) {
            if (currentNotifiSystem.DeviceStatu.WiFiStrength < 25)
                return WifiInfo.SignalStrength.veryLow;
            if (currentNotifiSystem.DeviceStatu.WiFiStrength < 50)
                return WifiInfo.SignalStrength.Low;
            if (currentNotifiSystem.DeviceStatu.WiFiStrength < 75)
                return WifiInfo.SignalStrength.Med;
            if (currentNotifiSystem.DeviceStatu.WiFiStrength >= 75)
                return WifiInfo.SignalStrength.High;
        }
        return WifiInfo.SignalStrength.veryLow;
    }

    @Override
    public NotificationSetting GetNotificationSetting() {
        NotificationSetting mNotificationSetting = new NotificationSetting();
        mNotificationSetting.DayByDayFlag = new boolean[this.mNotificationSetting.DayByDayFlag.length];
        System.arraycopy(this.mNotificationSetting.DayByDayFlag, 0, mNotificationSetting.DayByDayFlag, 0, this.mNotificationSetting.DayByDayFlag.length);
        mNotificationSetting.SendEmailFlag = this.mNotificationSetting.SendEmailFlag;
        mNotificationSetting.AlwaysOnFlag = this.mNotificationSetting.AlwaysOnFlag;
        mNotificationSetting.SendPushFlag = this.mNotificationSetting.SendPushFlag;
        mNotificationSetting.DailySchedule = new int[this.mNotificationSetting.DailySchedule.length];
        System.arraycopy(this.mNotificationSetting.DailySchedule, 0, mNotificationSetting.DailySchedule, 0, mNotificationSetting.DailySchedule.length);
        mNotificationSetting.TimeZone = this.mNotificationSetting.TimeZone;
        return mNotificationSetting;
    }

    @Override
    public void SetNotificationSetting(NotificationSetting mNotificationSetting) {
        for (int i = 0; i < mNotificationSetting.DayByDayFlag.length; i++) {
            mSavaNotificationSetting.DayByDayFlag[i] = mNotificationSetting.DayByDayFlag[i];
        }
        mSavaNotificationSetting.SendEmailFlag = mNotificationSetting.SendEmailFlag;
        mSavaNotificationSetting.AlwaysOnFlag = mNotificationSetting.AlwaysOnFlag;
        mSavaNotificationSetting.SendPushFlag = mNotificationSetting.SendPushFlag;
        for (int i = 0; i < mNotificationSetting.DailySchedule.length; i++) {
            mSavaNotificationSetting.DailySchedule[i] = mNotificationSetting.DailySchedule[i];
        }
        commandList.mData2.get("SaveNotificationSettings")._Type = 0;

    }

    @Override
    public void replaceListener(INotifiSystemSettingListener listener) {
        this.listener = null;
        this.listener = listener;
    }

    @Override
    public boolean getNotificationPushNotification() {
        if (mNotificationSetting != null)
            return mNotificationSetting.SendPushFlag;
        return false;
    }

    @Override
    public boolean getNotificationAlways() {
        if (mNotificationSetting != null) {
            return mNotificationSetting.AlwaysOnFlag;
        }
        return false;
    }

    @Override
    public boolean getNotificationScheduled() {
        Boolean isTrue = false;
        for (int i = 0; i < mNotificationSetting.DayByDayFlag.length; i++) {
            if (!(mNotificationSetting.DayByDayFlag[i]) && (isTrue) == false) {
                isTrue = false;
            } else {
                isTrue = true;
            }
        }
        return isTrue;
    }

    @Override
    public boolean getSendEmailFlag() {
        if (mNotificationSetting != null) {
            return mNotificationSetting.SendEmailFlag;
        }
        return false;
    }

    @Override
    public boolean[] getDayByDayFlag() {
        if (mNotificationSetting != null) {
            return mNotificationSetting.DayByDayFlag;
        }
        return new boolean[]{false, false, false, false, false, false, false};
    }

    @Override
    public int[] getAllNotifiTimeRange() {
        if (mNotificationSetting != null) {
            return mNotificationSetting.DailySchedule;
        }
        return new int[]{0, 0, 24, 0};
    }

    @Override
    public void resetTransactions() {
        Log.d(TransactionTAG, "交易清空");
        commandList.Init();
    }

    @Override
    public boolean hasTransactions() {
        boolean hasTransactions = !commandList.NoHaveCommandList();
        return hasTransactions;
    }

    @Override
    public String getNotifiSystemDisplayName() {
        if (currentNotifiSystem != null)
            return currentNotifiSystem.DeviceDisplayName;
        return null;
    }

    @Override
    public void setCurrentNotifiSystemDisplayName(String name) {
        if (currentNotifiSystem != null)
            this.currentNotifiSystem.DeviceDisplayName = name;
    }

    @Override
    public void setNotifiSystemDisplayName(String NotifiSystemDisplayName) {
        commandList.mData2.get("ModifyName")._Type = 0;
        commandList.mData2.get("ModifyName")._Value = null;
        commandList.mData2.get("ModifyName")._Value = new ArrayList<String>();
        commandList.mData2.get("ModifyName")._Value.add(String.valueOf(currentNotifiSystem.DeviceId));
        commandList.mData2.get("ModifyName")._Value.add(NotifiSystemDisplayName);
    }

    @Override
    public ArrayList<GuestAccount> getViewers() {
        listener.toggleLoading(true);
        Token token = MainActivity.StaticData.getAToken();
        Guests = MainActivity.mCloudRepository.ListGuests(token, currentNotifiSystem.DeviceKey);
        listener.toggleLoading(false);
        return Guests;
    }

    @Override
    public void setViewers(ArrayList<GuestAccount> viewers) {
        commandList.mData2.get("SetManageGuests")._Type = 0;
        Guests = viewers;
    }

    @Override
    public void inviteOtherUser(String Email) {
        commandList.mData2.get("Invite")._Type = 0;
        commandList.mData2.get("Invite")._Value = null;
        commandList.mData2.get("Invite")._Value = new ArrayList<String>();
        commandList.mData2.get("Invite")._Value.add(currentNotifiSystem.DeviceKey);
        commandList.mData2.get("Invite")._Value.add(Email);
    }

    @Override
    public void synchronizeNotifiAccessary(String AccessoryName, NotifiSettingCallback callback) {

        if (currentNotifiSystem.DeviceType.equals("Notifi Alert")) {
            listener.toggleLoading(true);
            if (!MainActivity.mCloudRepository.CanNetwork()) {
                Log.d("MyDebug", "沒有網路 所以結束");
                callback.ontoAccessaryReName(false, MainActivity.mainActivity.getString(R.string.NoNetwork_Msg_text));
                return;
            }
            new Thread(() -> {
                this.CallBack = callback;
                this.listener.toggleLoading(true);
                String ResultToken[] = MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(),
                        currentNotifiSystem.DeviceKey,
                        "ac1",
                        false
                );
                Log.d("commitTransactions", "TokenID:" + ResultToken[0]);
                if (ResultToken[0] != null) {
                    for (int i = 0; i < MaxBout; i++) {
                        if (this.CallBack == null) break;
                        Log.d("commitTransactions", "第:" + i);
                        try {
                            Thread.sleep(reQueryTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CloudRepository.CommResult result = MainActivity.mCloudRepository.GetAlertResult(
                                MainActivity.StaticData.getAToken(),
                                currentNotifiSystem.DeviceKey,
                                ResultToken[0].substring(1, ResultToken[0].length() - 2)
                        );
                        if (result.IsOk) {
                            try {
                                Log.d("commitTransactions", "內容:" + new String(EncrypAES.Encrytor(result.JResult.getString("CommandResult"))));
                                if (result.JResult.getString("CommandResult").contains("1ac")) {
                                    if (this.CallBack != null) {
                                        this.CallBack.ontoAccessaryReName(true, "");
                                        this.CallBack = null;
                                    }
                                } else if (result.JResult.getString("CommandResult").contains("2ac")) {
                                    if (this.CallBack != null) {
                                        // For "2ac0004;..." substring(3) gives "0004;..." and the
                                        // part before ';' is "0004", translated to the
                                        // Setting_ErrorCode_0004 text.
                                        commandList.mData.get("ac").ErrorMsg = TranslationErrorMessage(result.JResult.getString("CommandResult").substring(3).split(";")[0]);
                                        commandList.mData.get("ac")._Type = 2;
                                        this.CallBack.ontoAccessaryReName(false, MainActivity.mainActivity.getString(R.string.SettingAdvancedAddNotifiAccessory_SynAccessoryFailure_Msg_text) + commandList.mData.get("ac").ErrorMsg);
                                        this.CallBack = null;
                                    }
                                }
                            } catch (JSONException ob) {
                                ob.printStackTrace();
                            }
                        }
                    }
                    if (this.CallBack != null) {
                        this.CallBack.ontoAccessaryReName(false, MainActivity.mainActivity.getString(R.string.SettingAdvancedAddNotifiAccessory_SynAccessoryovertime_Msg_text));
                        this.CallBack = null;
                    }
                } else if (this.CallBack != null) {
                    this.CallBack.ontoAccessaryReName(false, MainActivity.mainActivity.getString(R.string.SettingAdvancedAddNotifiAccessory_SynAccessoryFailure_Msg_text));
                    this.CallBack = null;
                }
            }).start();
        }
    }

    @Override
    public void syncAccessaryReName(String AccessoryName, NotifiSettingCallback callback) {
        if (!MainActivity.mCloudRepository.CanNetwork()) {
            Log.d("MyDebug", "沒有網路 所以結束");
            callback.ontoAccessaryReNameEnd(false, MainActivity.mainActivity.getString(R.string.NoNetwork_Msg_text));
            return;
        }
        new Thread(() -> {
            if (callback == null) Log.d("MyDebug", "結束事件沒有了");
            this.CallBack = callback;
            listener.toggleLoading(true);
            //檢驗
            if (NewAccessoryNameCanGo(AccessoryName).equals("")) {
                //組成目前的配件編號
                List<String> OldAccessoriesKey = new LinkedList<>();
                NotifiSystem OldNotifiSystem = getCurrentNotifiSystem();
                for (Accessory mAccessory : OldNotifiSystem.Accessories) {
                    OldAccessoriesKey.add(mAccessory.AccessoryKey);
                }
                Log.d("OldAccessoriesKey", "OldAccessoriesKey數量:" + OldAccessoriesKey.size());
                for (int i = 0; i < OldAccessoriesKey.size(); i++) {
                    Log.d("OldAccessoriesKey", "OldAccessories有:" + OldAccessoriesKey.get(i));
                }
                Token mToken = MainActivity.StaticData.getAToken();
                ArrayList<NotifiSystem> AllAccessories = MainActivity.mCloudRepository.requestNotifiSystems(mToken);

                int NewAccessoriesId = -1;
                boolean Done = false;
                for (NotifiSystem x : AllAccessories) {
                    if ((x.DeviceKey != null) && (x.DeviceKey.equals(getCurrentNotifiSystem().DeviceKey))) {
                        Done = true;
                        NewAccessoriesId = -1;
                        // When more than one accessory is new, the last one listed is the one
                        // renamed.
                        for (Accessory y : x.Accessories) {
                            if (OldAccessoriesKey.contains(y.AccessoryKey)) {
                            } else {
                                NewAccessoriesId = y.AccessoryId;
                                Log.d("OldAccessoriesKey", "y.DeviceKey:" + y.AccessoryKey);
                            }
                        }
                        //改配件名稱
                        if (NewAccessoriesId != -1) {
                            Boolean result = MainActivity.mCloudRepository.ModifyAccessoryName(
                                    MainActivity.StaticData.getAToken(),
                                    getCurrentNotifiSystem().DeviceId,
                                    NewAccessoriesId,
                                    AccessoryName
                            );
                            if (result) {
                                listener.toggleLoading(false);
                                Log.d("MyDebug", "改名成功時" + this.CallBack);
                                if (this.CallBack != null) {
                                    this.CallBack.ontoAccessaryReNameEnd(true, MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text));
                                    this.CallBack = null;
                                }
                            } else {
                                listener.toggleLoading(false);
                                Log.d("MyDebug", "改名失敗時" + this.CallBack);
                                if (this.CallBack != null) {
                                    this.CallBack.ontoAccessaryReNameEnd(false, MainActivity.mainActivity.getString(R.string.SettingAdvancedAddNotifiAccessory_SynAccessoryFailure_Msg_text));
                                    this.CallBack = null;
                                }
                            }
                        } else {
                            if (this.CallBack != null) {
                                listener.toggleLoading(false);
                                this.CallBack.ontoAccessaryReNameEnd(false, MainActivity.mainActivity.getString(R.string.SettingAdvancedAddNotifiAccessory_SynAccessoryFailure_Msg_text));
                                this.CallBack = null;
                            }
                            Log.d("acCheck", "配件清單中還沒該配件");
                        }

                    }
                }
                if (!Done) {
                    Log.d("acCheck", "沒有同key設備");
                    if (this.CallBack != null) {
                        listener.toggleLoading(false);
                        this.CallBack.ontoAccessaryReNameEnd(false, MainActivity.mainActivity.getString(R.string.SettingAdvancedAddNotifiAccessory_SynAccessoryFailure_Msg_text));
                        this.CallBack = null;
                    }
                }
            } else {
                if (this.CallBack != null) {
                    listener.toggleLoading(false);
                    this.CallBack.ontoAccessaryReNameEnd(false, NewAccessoryNameCanGo(AccessoryName));
                    this.CallBack = null;
                }
            }
        }).start();
    }

    /**
     * An empty result means the name is accepted: lengths 6 to 30 inclusive pass, so "Door" (4) is
     * rejected and "Front Door" (10) passes.
     */
    String NewAccessoryNameCanGo(String Name) {
        if (Name.length() < 6) {
            return "Name must be between 6-30. ";//字數不足
        } else if (Name.length() > 30) {
            return "Name must be between 6-30. ";//字數過多
        }
        return "";
    }

    @Override
    public void factoryReset(NotifiSettingCallback notifiSettingCallback) {
        if ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.sip) ||
                ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.unknown) &&
                        (currentNotifiSystem.DeviceType.equals("Notifi Video")))
                ) {
            commandList.mData.get("rc").SetValue("rc0");
            commitTransactions(notifiSettingCallback);
        } else {
            CallBack = notifiSettingCallback;
            listener.toggleLoading(true);
            AlertFactoryReset("0", currentNotifiSystem.DeviceKey, currentNotifiSystem.DeviceId, new NotifiSystemDataCloudRepository.NotifiSystemDatasCallback() {
                @Override
                public boolean onEnd(boolean isSuccess, String Msg, String DeviceKey) {
                    if (CallBack != null) {
                        CallBack.onEnd(isSuccess, Msg.substring(1));
                        commandList.Reset();
                        CallBack = null;
                    }
                    MainActivity.mainActivity.toggleLoading(false);
                    listener.toggleLoading(false);
                    return false;
                }
            });
        }
    }

    @Override
    public boolean setChimeSelection(NotifiSettingCallback callback, int value, int chimeselection) {
        commandList.mData.get("mt").SetValue("mt" + value);
        if (value != 0)
            commandList.mData.get("cs").SetValue("cs" + padTwoDigits(chimeselection));
        commitTransactions(callback);
        return false;
    }

    @Override
    public int getChimeSelection() {
        if (mDeviceSetting != null)
            return mDeviceSetting.ChimeSelection;
        else
            return 0;
    }

    @Override
    public int getDoorbellType() {
        return mDeviceSetting.DoorbellType;
    }

    /**
     * Reads the device settings from the cloud synchronously and marks each queued device command
     * 1 or 2 by comparing it with the stored values; the SIP commit uses it after its 15 s wait
     * for commands that got no reply.
     */
    void checkDeviceSetting() {
        commandList.CheckOk(commandList.GetAllString(), MainActivity.mCloudRepository.requestDeviceSetting(MainActivity.StaticData.getAToken(), currentNotifiSystem.DeviceKey));
    }

    /*-------------------------------------------------------------------------------------------------*/
    /*                COMMAND                                                                          */
    /*------------------------------------------------------------------------------------------------*/

    public String TranslationErrorMessage(String ErrorCode) {
        switch (ErrorCode) {
            case "0000":
                return MainActivity.mainActivity.getString(R.string.Success_Text) + "\n";
            case "0001":
                return MainActivity.mainActivity.getString(R.string.Setting_ErrorCode_0001) + "\n";
            case "0004":
                return MainActivity.mainActivity.getString(R.string.Setting_ErrorCode_0004) + "\n";
            default:
                return MainActivity.mainActivity.getString(R.string.ErrorCode_text) + ":" +
                        ErrorCode + "\n";
        }
    }

    /**
     * mo is the whole command text. SIP devices get it directly, with an "mz" reply or the 15 s
     * timeout deciding the result; iothub devices queue it under "mz" and commit. The iothub
     * branch reports through MainActivity.currentSetting.callBack, which is this object's callBack
     * only when this object is MainActivity.currentSetting.
     */
    public void sendMotionDetectZoneRange(String SipUri, @NonNull String mo, @NonNull IMotionDetectZoneCallback callBack) {
        this.callBack = callBack;
        if ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.sip)
                ||
                ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.unknown) && (currentNotifiSystem.DeviceType.equals("Notifi Video")))
                ) {
            try {
                // Blocks the calling thread for half a second before the send.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MainActivity.app.send("sip:" + currentNotifiSystem.SipUsername, mo);
            new Thread(
                    () -> {
                        try {
                            Thread.sleep(OutTie);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // No "mz" reply in time: the callback is still set.
                        if (this.callBack != null) {
                            this.callBack.OnSendResult(false, MainActivity.mainActivity.getString(R.string.RetrieveSettingsTimeout_Msg_text));
                            this.callBack = null;
                        }
                    }
            ).start();
        } else if ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.iothub) ||
                ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.unknown) && (currentNotifiSystem.DeviceType.equals("Notifi Alert")))
                ) {
            this.commandList.mData.get("mz").SetValue(mo);
            this.commitTransactions(new NotifiSettingCallback() {
                @Override
                public void onEnd(boolean isSuccess, String Msg) {
                    Log.e("mz", isSuccess + " " + Msg);
                    if (MainActivity.currentSetting.callBack != null) {
                        if (isSuccess) {
                            MainActivity.currentSetting.callBack.OnSendResult(true, MainActivity.mainActivity.getString(R.string.Success_Text));
                            MainActivity.currentSetting.callBack = null;
                        } else {
                            MainActivity.currentSetting.callBack.OnSendResult(false, MainActivity.mainActivity.getString(R.string.Failure_Text));
                            MainActivity.currentSetting.callBack = null;
                        }
                    }
                }

                @Override
                public void onAlertEnd(boolean isSuccess, String Msg) {

                }

                @Override
                public void ontoAccessaryReName(boolean isSuccess, String Msg) {

                }

                @Override
                public void ontoAccessaryReNameEnd(boolean isSuccess, String Msg) {

                }
            });
        }
    }

    @Override
    public void commitTransactions(NotifiSettingCallback callback) {
        if (MainActivity.mainActivity != null) {
            // Reapplies the app's chosen language first so that the getString texts built for the
            // result match the user's language.
            MainActivity.mainActivity.switchLanguage(AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
        }
        if ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.sip) ||
                ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.unknown) && (currentNotifiSystem.DeviceType.equals("Notifi Video")))
                ) {
            //Sip
            new Thread(() -> {
                synchronized (CanTransactions.get()) {

                    if (!MainActivity.mCloudRepository.CanNetwork()) {
                        Log.d("MyDebug", "沒有網路 所以結束");
                        listener.responseAlertDialogMessage(
                                MainActivity.mainActivity.getString(R.string.NoNetwork_Msg_text)
                        );
                        CanTransactions.set(false);
                        return;
                    }

                    if (commandList.NoHaveCommandList()) {
                        listener.responseAlertDialogMessage(MainActivity.mainActivity.getString(R.string.NoChange_Transaction_text));
                        CanTransactions.set(false);
                        return;
                    }
                    this.CallBack = callback;
                    // Dolr returns true only when remember-login is the sole device entry in use;
                    // it is applied on the phone, so the result is reported without contacting the
                    // device.
                    if (commandList.Dolr()) {

                        if (CallBack != null) {
                            this.CanTransactions.set(false);
                            this.CallBack.onEnd(commandList.GetEndString().equals(
                                    MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)), commandList.GetEndString());
                            commandList.Reset();
                            this.CallBack = null;
                        }

                    } else {
                        listener.toggleLoading(true);
                        CanTransactions.set(true);
                        new Thread(() -> {
                            // CallBack was assigned just above, so with a non-null callback this
                            // wait ends on its first check.
                            while (CallBack == null) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            commandList.Send();
                            new Thread(() -> {
                                try {
                                    Thread.sleep(OutTie);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Marks unanswered commands from the cloud copy of the settings
                                // before the result text is built; if a reply already reported,
                                // CallBack is null and nothing more is reported.
                                checkDeviceSetting();
                                if (CallBack != null) {

                                    listener.toggleLoading(false);
                                    CanTransactions.set(false);
                                    CallBack.onEnd(commandList.GetEndString().equals(
                                            MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)
                                    ), commandList.GetEndString());
                                    commandList.Reset();
                                    CallBack = null;
                                }
                            }).start();
                        }).start();
                    }
                }
            }).start();


            return;
        }
        //以下是ALERT
        if ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.iothub) ||
                ((currentNotifiSystem.CommunicationMethod == NewOOB_與設備通訊.unknown) && (currentNotifiSystem.DeviceType.equals("Notifi Alert")))
                ) {
            // These checks run on the calling thread, unlike the SIP branch.
            if (!MainActivity.mCloudRepository.CanNetwork()) {
                Log.d("MyDebug", "沒有網路 所以結束");
                listener.responseAlertDialogMessage(
                        MainActivity.mainActivity.getString(R.string.NoNetwork_Msg_text)
                );
                CanTransactions.set(false);
                return;
            }

            if (commandList.NoHaveCommandList()) {
                listener.responseAlertDialogMessage(
                        MainActivity.mainActivity.getString(R.string.NoChange_Transaction_text)
                );
                CanTransactions.set(false);
                return;
            }
            CallBack = callback;
            if (commandList.Dolr()) {
                if (CallBack != null) {
                    CallBack.onEnd(commandList.GetEndString().equals(
                            MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)
                    ), commandList.GetEndString());
                    commandList.Reset();
                    // After Reset the ac entry is -1 only if it succeeded; if the accessory sync
                    // failed or stayed pending, every entry is wiped so it is not resent by the
                    // next commit.
                    if (commandList.mData.get("ac")._Type != -1) commandList.Init();
                    CallBack = null;
                }
            } else {
                new Thread(() -> {
                    listener.toggleLoading(true);
                    String ResultToken = commandList.SendAlert();
                    Log.d("commitTransactions", "TokenID:" + ResultToken);
                    // An empty token means no device command was queued and SendAlert ran
                    // HttpSend, whose threads report through EndString; a null token reports at
                    // once below.
                    if (ResultToken != null && !ResultToken.equals("")) {
                        Bout = 0;
                        retry = 0;
                        for (; retry < Maxretry; retry++/*重試*/) {
                            // Attempts after the first resend the still-pending entries with the
                            // retry flag and restart the poll count.
                            if (retry != 0) {
                                commandList.SendAlertRetry();
                                Bout = 0;
                            }
                            for (; Bout < MaxBout; Bout++/*等待返回*/) {

                                Log.d("commitTransactions", "第:" + Bout + "筆");
                                try {
                                    Thread.sleep(reQueryTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                CloudRepository.CommResult result = MainActivity.mCloudRepository.GetAlertResult(
                                        MainActivity.StaticData.getAToken(),
                                        currentNotifiSystem.DeviceKey,
                                        ResultToken.substring(1, ResultToken.length() - 2)
                                );
                                Log.d("commitTransactions", "IsOk:----" + result.IsOk);
                                if (result.IsOk) {
                                    Log.d("commitTransactions", "收到原始訊息:----" + EncrypAES.Encrytor(result.JResult.toString()));
                                    try {
                                        Log.d("commitTransactions", "收到訊息:----" + EncrypAES.Encrytor(result.JResult.getString("CommandResult")));
                                        // The CommandResult text uses the same ';'-separated reply
                                        // tokens as SIP messages, so it is parsed by SipSetRu in
                                        // the same way.
                                        String tokens[] = result.JResult.getString("CommandResult").split(";");
                                        if (tokens.length != 0) {
                                            for (String x : tokens) {
                                                Log.d("commitTransactions", "放入訊息:----" + x);
                                                if (x.length() > 3) commandList.SipSetRu(x);
                                            }
                                        }
                                        if (commandList.isEndCommand()) {
                                            if (CallBack != null) {
                                                Bout = MaxBout;
                                                listener.toggleLoading(false);
                                                CallBack.onEnd(commandList.GetEndString().equals(
                                                        MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)
                                                ), commandList.GetEndString());
                                                commandList.Reset();
                                                if (commandList.mData.get("ac")._Type != -1)
                                                    commandList.Init();
                                                CallBack = null;
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.d("commitTransactions", "e:" + e);
                                    }
                                }
                            }
                        }
                        // Entries still in state 0 after every attempt appear as timeouts in the
                        // reported text.
                        Log.d("commitTransactions", "結束:");
                        if (CallBack != null) {
                            listener.toggleLoading(false);
                            CallBack.onEnd(commandList.GetEndString().equals(
                                    MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)
                            ), commandList.GetEndString());
                            commandList.Reset();
                            if (commandList.mData.get("ac")._Type != -1)
                                commandList.Init();
                            CallBack = null;
                        }
                    } else {
                        if (ResultToken == null) {
                            if (CallBack != null) {
                                listener.toggleLoading(false);
                                CallBack.onEnd(commandList.GetEndString().equals(
                                        MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)
                                ), commandList.GetEndString());
                                commandList.Reset();
                                if (commandList.mData.get("ac")._Type != -1)
                                    commandList.Init();
                                CallBack = null;
                            }
                        }
                    }


                }).start();

                return;
            }
        }
    }

    @Override
    public void CheckLocalhost() {

    }

    /**
     * Command table with one state per entry: -1 unused, 0 queued or awaiting reply (reported as a
     * timeout), 1 succeeded, 2 failed. mData holds device commands keyed by their two-letter code
     * plus dr0 to dr6, where index = day number - 1; mData2 holds cloud operations keyed by name.
     * Replies have the form of a result digit, the two-letter key, and the rest.
     */
    public class CommandList {

        /**
         * This order is the order in which Send joins the commands and GetEndString lists the
         * results.
         */
        String AllTk_1[] = new String[]{
                "mz",  //移動偵測
                "dm",  //除錯模式
                "rl",  //記住登入
                "cr",  //設定靜音
                "ia",  //接收互動訊息
                "ac",  // 合成配件
                "pt",  //調音播放
                "le",  //調音試聽
                "sv",  //總音量
                "st",  //調音選擇
                "de",  //刪除配件
                "cf",  //自動韌體升級
                "fv",  //翻轉畫面
                "ad",  //自動亮度縮放
                "mo",  //移動感應靈敏度
                "fp",  //影像頻率
                "iq",  //影像質量
                "is",  //影像大小
                "as",  //喇叭音量
                "rc",  //復原出廠設定
                "dt",  //門鈴靜音兩小時
                "dy",  //門鈴靜音平日
                "dd",  //門鈴靜音假日
                "cs",  //鈴聲選擇
                "ct",  //門鈴鈴聲
                "mt",  //門鈴類型

        };
        String AllTk2_1[] = new String[]{
                "SetManageGuests",           //管理參觀者
                "NewPassword",               //更換密碼
                "Invite",                    //邀請
                "ModifyName",                //更換裝置名稱
                "SaveNotificationSettings",  //儲存警報
        };
        /**
         * State value meaning failure; SipSetRu stores an error message only for this state.
         */
        public int hasError = 2;
        /**
         * Hashtable get returns null for an unknown key, so a reply with a key not listed here
         * makes SipSetRu throw NullPointerException.
         */
        public Dictionary<String/*Key*/, Tk/*_Value*/> mData = new Hashtable<String, Tk>();
        public Dictionary<String/*Key*/, Tk2/*_Value*/> mData2 = new Hashtable<String, Tk2>();

        public CommandList() {
            for (int i = 0; i < AllTk_1.length; i++) {
                mData.put(AllTk_1[i], new Tk());
            }
            for (int i = 0; i < 7; i++) {
                mData.put("dr" + i, new Tk());
            }
            for (int i = 0; i < AllTk2_1.length; i++) {
                mData2.put(AllTk2_1[i], new Tk2());
            }
        }

        /**
         * Applies one reply token. "1fv1" sets fv to 1; "2as0004" sets as to 2 with error "0004";
         * for "2dr30001" the day digit 3 selects dr2 and the error is "0001". A first character
         * that is not a digit throws NumberFormatException.
         */
        public void SipSetRu(String ru) {
            if (ru.length() < 3) return;
            int interactionType = Integer.valueOf(ru.substring(0, 1));
            String key = ru.substring(1, 3);
            if (key.equals("dr")) {
                if (ru.length() < 4) return;
                int index = Integer.valueOf(ru.substring(3, 4)) - 1;
                // Only day digits 1 to 7 are applied; others are ignored.
                if (index < 0 || index > 6) return;
                this.mData.get(key + index)._Type = interactionType;
                if (interactionType == hasError) {
                    this.mData.get(key + index).ErrorMsg = ru.substring(4, ru.length());
                }
            } else {
                this.mData.get(key)._Type = interactionType;
                if (interactionType == hasError) {
                    this.mData.get(key).ErrorMsg = ru.substring(3, ru.length());
                }

            }
        }


        /**
         * Starts one thread per queued cloud operation; each makes its blocking cloud call, stores
         * 1 or 2, and whichever thread finds nothing left pending reports. The threads run
         * concurrently, so their finishing order is not fixed. The password change reports through
         * resultCallback rather than CallBack, and it and the rename both replace every entry
         * after the final report.
         */
        void HttpSend() {
            if (mData2.get("NewPassword")._Type == 0) {
                new Thread(() -> {
                    Token mToken = MainActivity.StaticData.getAToken();

                    if (MainActivity.mCloudRepository.NewPassword(mToken, mData2.get("NewPassword")._Value.get(0), mData2.get("NewPassword")._Value.get(1)))
                        mData2.get("NewPassword")._Type = 1;
                    else
                        mData2.get("NewPassword")._Type = 2;

                    if (isEndCommand()) {
                        if (resultCallback.get() != null) {
                            String ResuLtMsg = "";
                            if (mData2.get("NewPassword")._Type == 1) {
                                // On success the reported message is the ConfirmPassword value.
                                ResuLtMsg = mData2.get("NewPassword")._Value.get(1);
                            } else if (mData2.get("NewPassword")._Type == 0) {
                                ResuLtMsg = "OverTime";
                            } else if (mData2.get("NewPassword")._Type == 2) {
                                ResuLtMsg = "Error";
                            }
                            resultCallback.get().CBonEnd(mData2.get("NewPassword")._Type == 1, ResuLtMsg);
                            resultCallback.set(null);
                            listener.toggleLoading(false);
                            CanTransactions.set(false);
                        }
                        commandList.Init();
                    }
                }).start();
            }


            if (mData2.get("Invite")._Type == 0) {
                new Thread(() -> {
                    Token mToken = MainActivity.StaticData.getAToken();
                    if (MainActivity.mCloudRepository.Invite(mToken,
                            mData2.get("Invite")._Value.get(0),
                            mData2.get("Invite")._Value.get(1)
                    )) {
                        mData2.get("Invite")._Type = 1;
                    } else {
                        mData2.get("Invite")._Type = 2;
                    }
                    if (isEndCommand()) EndString();

                }).start();
            }


            if (mData2.get("ModifyName")._Type == 0) {
                new Thread(() -> {
                    Token mToken = MainActivity.StaticData.getAToken();
                    if (MainActivity.mCloudRepository.ModifyName(mToken, Integer.valueOf(mData2.get("ModifyName")._Value.get(0)
                            ),
                            mData2.get("ModifyName")._Value.get(1)
                    )) {
                        // The local name is updated only after the cloud accepts the rename.
                        currentNotifiSystem.DeviceDisplayName = mData2.get("ModifyName")._Value.get(1);
                        mData2.get("ModifyName")._Type = 1;
                    } else {
                        mData2.get("ModifyName")._Type = 2;
                    }
                    if (isEndCommand()) {
                        EndString();
                        commandList.Init();
                    }
                }).start();
            }


            if (mData2.get("SaveNotificationSettings")._Type == 0) {
                new Thread(() -> {
                    Token mToken = MainActivity.StaticData.getAToken();
                    // The time zone is filled here, right before the upload, rather than in
                    // SetNotificationSetting.
                    mSavaNotificationSetting.TimeZone = MainActivity.mCloudRepository.GetTimeZoneInt();
                    if (MainActivity.mCloudRepository.SaveNotificationSettings(mToken,
                            currentNotifiSystem.DeviceId, mSavaNotificationSetting
                    )) {
                        mData2.get("SaveNotificationSettings")._Type = 1;
                    } else {
                        mData2.get("SaveNotificationSettings")._Type = 2;
                    }
                    if (isEndCommand()) EndString();
                }).start();

            }
            if (mData2.get("SetManageGuests")._Type == 0) {
                new Thread(() -> {
                    Token mToken = MainActivity.StaticData.getAToken();
                    mSavaNotificationSetting.TimeZone = MainActivity.mCloudRepository.GetTimeZoneInt();
                    if (MainActivity.mCloudRepository.SetManageGuests(mToken,
                            currentNotifiSystem.DeviceKey, Guests
                    )) {
                        mData2.get("SetManageGuests")._Type = 1;
                    } else {
                        mData2.get("SetManageGuests")._Type = 2;
                    }
                    if (isEndCommand()) EndString();
                }).start();
            }
        }

        /**
         * Joins every queued device command into one message such as "fv1;mo2;dr1:0800:1730;" and
         * sends it as a single SIP message to the current device; replies come back through
         * onNotifiSystemCallback. Cloud-only operations are started by HttpSend in every case.
         */
        public void Send() {
            StringBuilder Value = new StringBuilder();

            for (int i = 0; i < AllTk_1.length; i++) {
                if (mData.get(AllTk_1[i])._Type == 0) {
                    Value.append(mData.get(AllTk_1[i])._Value);
                    Value.append(";");
                }
            }
            for (int i = 0; i < 7; i++) {
                if (mData.get("dr" + i)._Type == 0) {
                    Value.append(mData.get("dr" + i)._Value);
                    Value.append(";");
                }
            }
            if (!Value.toString().equals("")) {
                Log.d("Send", "Send=" + Value.toString());
                MainActivity.mainActivity.Send("sip:" + currentNotifiSystem.SipUsername, Value.toString());
            }
            HttpSend();

        }

        /**
         * Sends the same joined commands through the cloud without the retry flag. Element 0 of
         * the answer is the result token; when an element 1 is present it is applied as the error
         * of every entry still queued. HttpSend is reached only when no device command is queued,
         * and then "" is returned.
         */
        public String SendAlert() {
            StringBuilder Value = new StringBuilder();
            for (int i = 0; i < AllTk_1.length; i++) {
                if (mData.get(AllTk_1[i])._Type == 0) {
                    Value.append(mData.get(AllTk_1[i])._Value);
                    Value.append(";");
                }
            }
            for (int i = 0; i < 7; i++) {
                if (mData.get("dr" + i)._Type == 0) {
                    Value.append(mData.get("dr" + i)._Value);
                    Value.append(";");
                }
            }
            Log.d("SendAlert", "" + Value);
            if (!Value.toString().equals("")) {
                String[] ErrorResult = MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(),
                        currentNotifiSystem.DeviceKey,
                        Value.toString(),
                        false
                );
                if ((ErrorResult != null) && (ErrorResult.length > 1)) {
                    for (int i = 0; i < AllTk_1.length; i++) {
                        if (mData.get(AllTk_1[i])._Type == 0) {
                            mData.get(AllTk_1[i])._Type = 2;
                            mData.get(AllTk_1[i]).ErrorMsg = ErrorResult[1];
                        }
                    }
                    for (int i = 0; i < 7; i++) {
                        if (mData.get("dr" + i)._Type == 0) {
                            mData.get("dr" + i)._Type = 2;
                            mData.get("dr" + i).ErrorMsg = ErrorResult[1];
                        }
                    }
                }
                return ErrorResult[0];
            }
            HttpSend();
            return "";
        }

        /**
         * Same as SendAlert but with the retry flag set; because failed entries are no longer in
         * state 0, only entries still pending are resent.
         */
        public String SendAlertRetry() {
            StringBuilder Value = new StringBuilder();
            for (int i = 0; i < AllTk_1.length; i++) {
                if (mData.get(AllTk_1[i])._Type == 0) {
                    Value.append(mData.get(AllTk_1[i])._Value);
                    Value.append(";");
                }
            }
            for (int i = 0; i < 7; i++) {
                if (mData.get("dr" + i)._Type == 0) {
                    Value.append(mData.get("dr" + i)._Value);
                    Value.append(";");
                }
            }
            Log.d("SendAlert", "" + Value);
            if (!Value.toString().equals("")) {
                String[] ErrorResult = MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(),
                        currentNotifiSystem.DeviceKey,
                        Value.toString(),
                        true
                );
                if ((ErrorResult != null) && (ErrorResult.length > 1)) {
                    for (int i = 0; i < AllTk_1.length; i++) {
                        if (mData.get(AllTk_1[i])._Type == 0) {
                            mData.get(AllTk_1[i])._Type = 2;
                            mData.get(AllTk_1[i]).ErrorMsg = ErrorResult[1];
                        }
                    }
                    for (int i = 0; i < 7; i++) {
                        if (mData.get("dr" + i)._Type == 0) {
                            mData.get("dr" + i)._Type = 2;
                            mData.get("dr" + i).ErrorMsg = ErrorResult[1];
                        }
                    }
                }
                return ErrorResult[0];
            }
            HttpSend();
            return "";
        }

        /**
         * Replaces every entry with a new unused object, dropping values and error messages; a Tk
         * held elsewhere no longer belongs to the table afterwards.
         */
        public void Init() {
            for (int i = 0; i < AllTk_1.length; i++) {
                mData.put(AllTk_1[i], new Tk());
            }
            for (int i = 0; i < 7; i++) {
                mData.put("dr" + i, new Tk());
            }
            for (int i = 0; i < AllTk2_1.length; i++) {
                mData2.put(AllTk2_1[i], new Tk2());
            }
        }

        /**
         * Applies a queued remember-login choice on the phone and marks it done. Returns true only
         * if no other AllTk_1 entry is in use; dr entries and cloud operations are not examined.
         */
        public boolean Dolr() {
            if (mData.get("rl")._Type == 0) {
                MainActivity.StaticData.isReMe = mData.get("rl")._Value.equals("true");
                MainActivity.StaticData.SetPhoneData();
                mData.get("rl")._Type = 1;
                for (int i = 0; i < AllTk_1.length; i++) {
                    if (mData.get(AllTk_1[i])._Type == -1) {
                        continue;
                    }
                    if (AllTk_1[i].equals("rl")) {
                        continue;
                    }
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Logs the state of every entry for debugging.
         */
        public void Show() {
            for (int i = 0; i < AllTk_1.length; i++) {
                Log.d("CommandList", AllTk_1[i] + ":" + mData.get(AllTk_1[i])._Type);
            }
            for (int i = 0; i < 7; i++) {
                Log.d("CommandList", "dr" + i + ":" + mData.get("dr" + i)._Type);
            }
            for (int i = 0; i < AllTk2_1.length; i++) {
                Log.d("CommandList", AllTk2_1[i] + ":" + mData2.get(AllTk2_1[i])._Type);
            }
        }

        /**
         * True only when every entry in both maps is unused (-1).
         */
        public boolean NoHaveCommandList() {
            for (int i = 0; i < AllTk_1.length; i++) {
                if (mData.get(AllTk_1[i])._Type > -1) {
                    return false;
                }
            }
            for (int i = 0; i < 7; i++) {
                if (mData.get("dr" + i)._Type > -1) {
                    return false;
                }
            }
            for (int i = 0; i < AllTk2_1.length; i++) {
                if (mData2.get(AllTk2_1[i])._Type > -1) {
                    return false;
                }
            }
            return true;
        }

        /**
         * True once no entry is left in state 0; unused, succeeded and failed entries all count as
         * finished.
         */
        public boolean isEndCommand() {
            for (int i = 0; i < AllTk_1.length; i++) {
                if (mData.get(AllTk_1[i])._Type == 0) {
                    return false;
                }
            }
            for (int i = 0; i < 7; i++) {
                if (mData.get("dr" + i)._Type == 0) {
                    return false;
                }
            }
            for (int i = 0; i < AllTk2_1.length; i++) {
                if (mData2.get(AllTk2_1[i])._Type == 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Builds the user message. Each used AllTk_1 entry adds a line. For dr0..dr6 and for
         * mData2, only the first entry found in the timeout or failure state is reported.
         * An empty result becomes SettingSuccess_Msg_text, and callers decide success by comparing
         * against that exact text.
         */
        public String GetEndString() {

            // State 0 is treated as a timeout because entries are still 0 only when no reply or
            // check changed them.
            int timeout = 0;
            int success = 1;
            String EndString = "";
            for (int i = 0; i < AllTk_1.length; i++) {
                if (mData.get(AllTk_1[i])._Type == timeout) {
                    EndString += StrAct(AllTk_1[i]) + MainActivity.mainActivity.getString(R.string.overtime_Transaction_text);
                }
                if (mData.get(AllTk_1[i])._Type == hasError) {
                    EndString += StrAct(AllTk_1[i]) + MainActivity.mainActivity.getString(R.string.failure_Transaction_text);
                }
                // The error message is appended whatever the state, for example fv = 2 with "0001"
                // adds the failure line followed by the Setting_ErrorCode_0001 text.
                if (mData.get(AllTk_1[i]).ErrorMsg != null) {
                    EndString += TranslationErrorMessage(mData.get(AllTk_1[i]).ErrorMsg);
                }

            }
            // The loop stops at the first dr entry that timed out or failed, so at most one
            // time-range line is added.
            for (int i = 0; i < 7; i++) {
                if (mData.get("dr" + i)._Type == timeout) {
                    EndString += StrAct("dr") + MainActivity.mainActivity.getString(R.string.overtime_Transaction_text);
                    break;
                }
                if (mData.get("dr" + i)._Type == success) {
                    continue;
                }
                if (mData.get("dr" + i)._Type == hasError) {
                    EndString += StrAct("dr") + MainActivity.mainActivity.getString(R.string.failure_Transaction_text);
                    if (mData.get("dr" + i).ErrorMsg != null) {
                        EndString += TranslationErrorMessage(mData.get("dr" + i).ErrorMsg);
                    }
                    break;
                }
            }
            // Like the dr loop, this stops at the first cloud operation that timed out or failed.
            for (int i = 0; i < AllTk2_1.length; i++) {
                if (mData2.get(AllTk2_1[i])._Type == timeout) {
                    EndString += StrAct(AllTk2_1[i]) + MainActivity.mainActivity.getString(R.string.overtime_Transaction_text);
                    break;
                }
                if (mData2.get(AllTk2_1[i])._Type == hasError) {
                    EndString += StrAct(AllTk2_1[i]) + MainActivity.mainActivity.getString(R.string.failure_Transaction_text);
                    if (mData2.get(AllTk2_1[i]).ErrorMsg != null) {
                        EndString += TranslationErrorMessage(mData2.get(AllTk2_1[i]).ErrorMsg);
                    }
                    break;
                }
            }
            if (EndString.equals("")) {
                EndString = MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text);
            }
            return EndString;
        }

        /**
         * Moves every entry to its follow-up state through resetType and clears all error
         * messages: succeeded entries become unused, failed ones return to queued with their
         * values kept. For fv = 1 and mo = 2, afterwards fv is unused and mo is queued for the
         * next commit.
         */
        public void Reset() {
            for (int i = 0; i < AllTk_1.length; i++) {
                mData.get(AllTk_1[i])._Type = resetType(mData.get(AllTk_1[i])._Type);
                mData.get(AllTk_1[i]).ErrorMsg = null;
            }
            for (int i = 0; i < 7; i++) {
                mData.get("dr" + i)._Type = resetType(mData.get("dr" + i)._Type);
                mData.get("dr" + i).ErrorMsg = null;
            }
            for (int i = 0; i < AllTk2_1.length; i++) {
                mData2.get(AllTk2_1[i])._Type = resetType(mData2.get(AllTk2_1[i])._Type);
                mData2.get(AllTk2_1[i]).ErrorMsg = null;
            }
        }

        /**
         * Called by the HttpSend threads when their operation was the last one pending; it reports
         * through CallBack once and then resets the states.
         */
        public void EndString() {
            CanTransactions.set(false);
            if (CallBack != null) {
                CanTransactions.set(false);
                CallBack.onEnd(commandList.GetEndString().equals(
                        MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text)), commandList.GetEndString());
                CallBack = null;
                Reset();
            }
        }

        /**
         * Maps -1 and 1 to -1 and maps 0 and 2 to 0; any other value becomes -1.
         */
        private int resetType(int Type) {
            if (Type == -1) return -1;
            if (Type == 0) return 0;
            if (Type == 1) return -1;
            if (Type == 2) return 0;
            return -1;
        }

        /**
         * Builds the label map on every call; a key without a label here yields null.
         */
        private String StrAct(String key) {
            Dictionary<String, String> mData = new Hashtable<String, String>();
            mData.put("mz", MainActivity.mainActivity.getString(R.string.SetUpMotionZone_Transaction_text));    //移動偵測
            mData.put("dm", MainActivity.mainActivity.getString(R.string.SetDebugMode_Transaction_text));       //除錯模式
            mData.put("rl", MainActivity.mainActivity.getString(R.string.SetRememberLogin_Transaction_text));    //記住登入
            mData.put("cr", MainActivity.mainActivity.getString(R.string.SetMute_Transaction_text));            //設定靜音
            mData.put("ac", MainActivity.mainActivity.getString(R.string.SynAccessory_Transaction_text));       //合成配件
            mData.put("pt", MainActivity.mainActivity.getString(R.string.PlayTune_Transaction_text));           //調音播放
            mData.put("st", MainActivity.mainActivity.getString(R.string.SetTune_Transaction_text));            //調音選擇
            mData.put("de", MainActivity.mainActivity.getString(R.string.DeleteAccessory_Transaction_text));    //刪除配件
            mData.put("cf", MainActivity.mainActivity.getString(R.string.SetFriewareUpdate_Transaction_text));  //自動韌體升級
            mData.put("fv", MainActivity.mainActivity.getString(R.string.SetUpFlipView_Transaction_text));      //反轉畫面
            mData.put("ad", MainActivity.mainActivity.getString(R.string.SetUpAutoAdjust_Transaction_text));    //自動亮度縮放
            mData.put("mo", MainActivity.mainActivity.getString(R.string.SetMotionDetection_Transaction_text)); //移動感應靈敏度
            mData.put("fp", MainActivity.mainActivity.getString(R.string.SetUpFPSTransaction_text));            //影像頻率
            mData.put("iq", MainActivity.mainActivity.getString(R.string.SetUpVideoQuality_Transaction_text));  //影像質量
            mData.put("is", MainActivity.mainActivity.getString(R.string.SetUpVideoSize_Transaction_text));     //影像大小
            mData.put("as", MainActivity.mainActivity.getString(R.string.SetUpSpeakerVolume_Transaction_text)); //喇叭音量
            mData.put("rc", MainActivity.mainActivity.getString(R.string.SetUpFactoryReset_Transaction_text));  //復原出廠設定
            mData.put("dt", MainActivity.mainActivity.getString(R.string.SetUpDoorbellMuteOf2Hour_Transaction_text));    //門鈴靜音兩小時
            mData.put("dy", MainActivity.mainActivity.getString(R.string.SetUpDoorbellMuteOfWeekday_Transaction_text));   //門鈴靜音平日
            mData.put("dd", MainActivity.mainActivity.getString(R.string.SetUpDoorbellMuteOfWeekend_Transaction_text));   //門鈴靜音假日
            mData.put("dr", MainActivity.mainActivity.getString(R.string.SetUpDoorbellMuteOfTimeRange_Transaction_text)); //門鈴靜音時間段
            mData.put("cs", MainActivity.mainActivity.getString(R.string.SetUpDoorbelltime_Transaction_text));    //鈴聲選擇
            mData.put("ct", MainActivity.mainActivity.getString(R.string.SetUpDoorbellRingType_Transaction_text)); //門鈴鈴聲
            mData.put("mt", MainActivity.mainActivity.getString(R.string.SetUpDoorbellType_Transaction_text));     //門鈴類型
            mData.put("NewPassword", MainActivity.mainActivity.getString(R.string.UpdataYourPassword_Transaction_text));  //更換密碼
            mData.put("SetManageGuests", MainActivity.mainActivity.getString(R.string.SetManageGuests_Transaction_text));//管理參觀者
            mData.put("Invite", MainActivity.mainActivity.getString(R.string.Invite_Transaction_text));        //邀請
            mData.put("ModifyName", MainActivity.mainActivity.getString(R.string.SetModifyName_Transaction_text));             //裝置改名
            mData.put("SaveNotificationSettings", MainActivity.mainActivity.getString(R.string.SetNotificationSettings_Transaction_text)); //儲存警報
            return mData.get(key);
        }

        /**
         * Lists the queued device command strings in send order, the list that checkDeviceSetting
         * verifies.
         */
        public ArrayList<String> GetAllString() {
            ArrayList<String> Commands = new ArrayList<String>();
            for (int i = 0; i < AllTk_1.length; i++) {
                if (mData.get(AllTk_1[i])._Type == 0) {
                    Commands.add(mData.get(AllTk_1[i])._Value);
                }
            }
            for (int i = 0; i < 7; i++) {
                if (mData.get("dr" + i)._Type == 0) {
                    Commands.add(mData.get("dr" + i)._Value);
                }
            }
            return Commands;
        }

        /**
         * Verifies each sent command against the same settings object.
         */
        public void CheckOk(ArrayList<String> SendCommands, DeviceSetting ds) {
            for (int i = 0; i < SendCommands.size(); i++) {
                CheckOfHttp(SendCommands.get(i), ds);
            }
        }

        /**
         * Splits a command into its key and value, e.g. "fp07" gives "fp" and "07". Flags compare
         * the stored boolean with value "1", numbers compare the stored integer with the parsed
         * value, and the entry becomes 1 on a match or 2 otherwise. Keys without a case here keep
         * their state, so if no reply came they stay 0 and are reported as timeouts.
         */
        public void CheckOfHttp(String HttpCommandString, DeviceSetting ds) {
            String key = HttpCommandString.substring(0, 2);
            String value = HttpCommandString.substring(2, HttpCommandString.length());
            if (ds != null) {
                switch (key) {
                    case "ac":
                        break;
                    case "cf":
                        mData.get(key)._Type = (ds.SetFwAutoUpgrade == value.equals("1")) ? 1 : 2;
                        break;
                    case "fv":
                        mData.get(key)._Type = (ds.FlipView == value.equals("1")) ? 1 : 2;
                        break;
                    case "ad":
                        mData.get(key)._Type = (ds.AutoAdjust == value.equals("1")) ? 1 : 2;
                        break;
                    case "mo":
                        mData.get(key)._Type = (ds.MotionDetectionSensitivity == Integer.valueOf(value)) ? 1 : 2;
                        break;
                    case "fp":
                        mData.get(key)._Type = (ds.FrameRate == Integer.valueOf(value)) ? 1 : 2;
                        break;
                    case "iq":
                        mData.get(key)._Type = (ds.VideoQuality == Integer.valueOf(value)) ? 1 : 2;
                        break;
                    case "is":
                        mData.get(key)._Type = (ds.VideoSize == Integer.valueOf(value)) ? 1 : 2;
                        break;
                    case "as":
                        // Only Notifi Video volumes are compared; for other types the as entry
                        // keeps its state.
                        if (currentNotifiSystem.DeviceType.equals("Notifi Video")) {
                            mData.get(key)._Type = (ds.SpeakerVolume == Integer.valueOf(value)) ? 1 : 2;
                        }
                        break;
                    case "dt":
                        mData.get(key)._Type = (ds.DoorbellMute2Hour == value.equals("1")) ? 1 : 2;
                        break;
                    case "dy":
                        mData.get(key)._Type = (ds.DoorbellMuteWeekday == value.equals("1")) ? 1 : 2;
                        break;
                    case "dd":
                        mData.get(key)._Type = (ds.DoorbellMuteWeekend == value.equals("1")) ? 1 : 2;
                        break;
                    case "cs":
                        mData.get(key)._Type = (ds.ChimeSelection == Integer.valueOf(value)) ? 1 : 2;
                        break;
                    case "ct":
                        mData.get(key)._Type = (ds.ChangeTune == Integer.valueOf(value)) ? 1 : 2;
                        break;
                    case "mt":
                        mData.get(key)._Type = (ds.DoorbellType == Integer.valueOf(value)) ? 1 : 2;
                        break;
                    case "dr":
                        // For "dr1:0800:1730" the value is "1:0800:1730", so the entry index is 0.
                        int index = Integer.valueOf(value.substring(0, 1)) - 1;
                        // A cleared day ("0000:0000") counts as succeeded unless a ';'-separated
                        // entry of the stored durations starts with the same day digit, in which
                        // case it is marked failed.
                        if (value.contains("0000:0000")) {
                            String[] MultipleTime = ds.DoorbellDisabledDuration.split(";");
                            for (int i = 0; i < MultipleTime.length; i++) {
                                mData.get(key + index)._Type = 1;
                                if (MultipleTime[i].startsWith(value.substring(0, 1))) {
                                    mData.get(key + index)._Type = 2;
                                    break;
                                }
                            }
                        } else {
                            // A set range counts as stored when its time part, "0800:1730" in the
                            // example, appears anywhere in the stored durations.
                            if (ds.DoorbellDisabledDuration.contains(value.substring(2))) {
                                mData.get(key + index)._Type = 1;
                            } else {
                                mData.get(key + index)._Type = 2;
                            }
                        }
                        break;
                    case "mz":
                        break;
                    case "rl":
                        break;
                    case "le":
                        break;
                    case "pt":
                        break;
                    case "sv":
                        break;
                    case "st":
                        break;
                    case "de":
                        break;


                    default:
                        break;
                }
            }
            // With no settings returned, only a factory reset is judged: it becomes 1 when no
            // current device is selected, otherwise 2.
            if (ds == null) {
                switch (key) {
                    case "rc":
                        if (currentNotifiSystem == null) {
                            mData.get(key)._Type = 1;
                        } else {
                            mData.get(key)._Type = 2;
                        }
                        break;
                    default:
                        break;
                }
            }
            return;
        }
    }

    /**
     * One device command entry: _Type holds the state, _Value the full command text such as "fv1",
     * and ErrorMsg the error code from a failed reply. SetValue is what queues it.
     */
    public class Tk {
        public int _Type;
        public String _Value;
        public String ErrorMsg;

        public Tk() {
            this._Type = -1;
            this._Value = "";
            this.ErrorMsg = null;
        }

        public Tk(int _Type, String Value) {
            this._Type = _Type;
            this._Value = Value;
            this.ErrorMsg = null;
        }

        public void SetValue(String Value) {
            this._Type = 0;
            this._Value = Value;
        }

        public void SetErrorMsg(String errorMsg) {
            this.ErrorMsg = errorMsg;
        }

        public void Init() {
            this._Type = -1;
            this._Value = "";
            this.ErrorMsg = null;
        }
    }

    /**
     * One cloud operation entry whose _Value holds the call's arguments; it has no SetValue, so
     * callers set _Type and _Value directly.
     */
    public class Tk2 {
        public int _Type = -1;
        public ArrayList<String> _Value = new ArrayList<String>();
        public String ErrorMsg;

        public Tk2() {
            this._Type = -1;
            this._Value = new ArrayList<String>();
            this.ErrorMsg = null;
        }


        public Tk2(int _Type, ArrayList<String> Value) {
            this._Type = _Type;
            this._Value = Value;
            this.ErrorMsg = null;
        }

        public void SetErrorMsg(String errorMsg) {
            this.ErrorMsg = errorMsg;
        }

        public void Init() {
            this._Type = -1;
            this._Value = new ArrayList<String>();
            this.ErrorMsg = null;
        }
    }

    /**
     * Maps a 0 to 100 slider value to alert volume steps 1 to 8 by thresholds: 100 and above gives
     * 8, 50 gives 4, 13 gives 1. V1_8to0_100 maps back, so 27 becomes step 3 and returns as 28.
     */
    int V0_100to1_8(int V0_100) {
        int V1_8 = 1;

        if (V0_100 >= 100) {
            V1_8 = 8;
        } else if (V0_100 >= 85) {
            V1_8 = 7;
        } else if (V0_100 >= 71) {
            V1_8 = 6;
        } else if (V0_100 >= 57) {
            V1_8 = 5;
        } else if (V0_100 >= 42) {
            V1_8 = 4;
        } else if (V0_100 >= 27) {
            V1_8 = 3;
        } else if (V0_100 >= 14) {
            V1_8 = 2;
        }
        return V1_8;
    }

    /**
     * Computes 25 + (value / 100 × 75) truncated and clamped to 25 to 100: 0 gives 25, 50 gives 62
     * and 100 gives 100.
     */
    int V0_100to25_100(int V0_100) {
        int V25_100 = 25 + (int) (((float) V0_100 / 100) * 75);
        if (V25_100 > 100) {
            V25_100 = 100;
        }
        if (V25_100 < 25) {
            V25_100 = 25;
        }
        return V25_100;
    }

    /**
     * Steps 1 to 8 map to 0, 14, 28, 42, 57, 71, 85 and 100; any other value is returned
     * unchanged, so 0 stays 0.
     */
    int V1_8to0_100(int V1_8) {
        int V0_100 = 0;
        if (V1_8 == 1) {
            V0_100 = 0;
        } else if (V1_8 == 2) {
            V0_100 = 14;
        } else if (V1_8 == 3) {
            V0_100 = 28;
        } else if (V1_8 == 4) {
            V0_100 = 42;
        } else if (V1_8 == 5) {
            V0_100 = 57;
        } else if (V1_8 == 6) {
            V0_100 = 71;
        } else if (V1_8 == 7) {
            V0_100 = 85;
        } else if (V1_8 == 8) {
            V0_100 = 100;
        } else {
            V0_100 = V1_8;
        }
        return V0_100;
    }

    /**
     * Computes (value - 25) / 75 × 100 truncated and clamped to 0 to 100: 62 gives 49, 25 gives 0
     * and 100 gives 100.
     */
    int V25_100to0_100(int V25_100) {
        int V0_100 = (int) (((float) (V25_100 - 25) / 75) * 100);
        if (V0_100 > 100) {
            V0_100 = 100;
        }
        if (V0_100 < 0) {
            V0_100 = 0;
        }
        return V0_100;
    }

}
