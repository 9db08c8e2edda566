/*
 * Wraps a pjsua2 SIP endpoint for the app. Building an instance starts the library once per
 * process, adds or reuses a single account, applies NAT settings and registers a connectivity
 * receiver. register() keeps the credentials in currentRegisterInfo, writes them into the shared
 * accCfg and tries TCP first; a non-2xx result in notifyRegState switches to UDP and registers
 * again. Library callbacks enter through the notify methods, which post Messages to a Handler
 * bound to the constructing thread's Looper, and handleMessage forwards call states to
 * SipStatusDeliver. Outgoing calls take two steps: makeMotionCall or makeLivefeedCall stores the
 * URI and opens an activity, and callOnActivityCreate places the call.
 */
package com.braredex.notifisystem.SipRepository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.SipRepository.LSStatistic.LSLivefeedStatistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pj_turn_tp_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_stun_use;

public class NotifiApp
        implements MyAppObserver,
        Handler.Callback {
    /**
     * Arguments for the native silence functions; callOnActivityCreate passes the tx selector
     * together with the close value.
     */
    public static final int pjsua_get_snd_silence_tx = 0;
    public static final int pjsua_get_snd_silence_rx = 1;
    public static final int pjsua_set_snd_silence_open = 1;
    public static final int pjsua_set_snd_silence_close = 0;
    /**
     * Values of currentActivity, which showLivefeedActivity maps to CallActivity or
     * MotionActivity; currentActivity starts at -1, which matches neither.
     */
    final private static int showCallActivity = 0;
    final private static int showMotionActivity = 1;
    /**
     * Last levels requested through adjustTx and adjustRx, recorded even when the endpoint is not
     * running.
     */
    public static float currentTx;
    public static float currentRx;
    /**
     * Process-wide state shared by every instance: each register and NAT method mutates the single
     * accCfg and pushes it with account.modify, so later changes build on earlier ones.
     */
    public static MyAccount account;
    public static MyApp app;
    public static AccountConfig accCfg;
    public static MyCall currentCall;
    public static MyBroadcastReceiver receiver;
    public static IntentFilter intentFilter;
    public final static boolean defaultEnableTurn = true;
    public final static boolean defaultEnableStun = false;
    /**
     * URI handed from makeCall to callOnActivityCreate; it is cleared after one attempt, so each
     * request places at most one call.
     */
    public static String current_buddy_uri;
    /**
     * While true, makeCall returns at once, so no activity opens and no URI is stored.
     */
    public static boolean isLiveFeed;
    /**
     * Transport for the next register call: a failed registration sets it false, which gives one
     * UDP retry, and a successful one sets it back to true.
     */
    public static boolean enableTCP = true;
    public final static String TurnUserName = "TURN_USERNAME";
    public final static String TurnPassword = "TURN_PASSWORD";
    /**
     * TURN server and credentials that enableTurn applies on every registration.
     */
    public final static String americaTurnServer = "203.0.113.10:3478";

    private final Handler handler = new Handler(this);
    private int currentActivity = -1;
    /**
     * Read only in the BUDDY_STATE branch, where its size is compared with account.buddyList
     * before an entry is updated.
     */
    ArrayList<Map<String, String>> buddyList;
    OnPjsuaRegisterFail onPjsuaRegisterFail;
    private Context context;
    /**
     * Credentials from the latest register call; both transport methods and the retry in
     * notifyRegState read from here, so register must run before any of them.
     */
    private RegisterInfo currentRegisterInfo;

    public NotifiApp(Context context) {
        this.context = context;
        init();
    }

    /**
     * Builds a row keyed "uri" and "status", the same keys the BUDDY_STATE branch updates.
     */
    private HashMap<String, String> putData(String uri, String status) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("uri", uri);
        item.put("status", status);
        return item;
    }

    private void init() {
        // app is static, so the library starts once per process. Later instances reuse the first
        // account and its config instead of adding a second one. A start that failed left
        // MyApp.ep null, so a later instance tries it again.
        if (app == null) {
            app = new MyApp();
        }
        if (MyApp.ep == null) {
            app.init(this, context.getFilesDir().getAbsolutePath());
        }

        // With no account yet, a placeholder identity sip:localhost with ICE and automatic video
        // is created; register later overwrites its URI and registrar.
        if (app.accList.size() == 0) {
            accCfg = new AccountConfig();
            accCfg.setIdUri("sip:localhost");
            accCfg.getNatConfig().setIceEnabled(true);
            accCfg.getVideoConfig().setAutoTransmitOutgoing(true);
            accCfg.getVideoConfig().setAutoShowIncoming(true);

            account = app.addAcc(accCfg);

            // Applies the NAT defaults (STUN off, TURN on); each call pushes accCfg through
            // account.modify.
            enableStun(defaultEnableStun);
            enableTurn(defaultEnableTurn);
        } else {
            // Reuses the account created by the first instance, so register and the NAT methods
            // keep changing that one config.
            account = app.accList.get(0);
            accCfg = account.cfg;
        }

        // The receiver is static, so it is registered once, with the first instance's context.
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
            intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, intentFilter);
        }

        if (onPjsuaRegisterFail == null) {
            // Retries the stored credentials over UDP; it reads currentRegisterInfo, so register
            // must have run first.
            onPjsuaRegisterFail = reason -> {
                Log.d("SwitchTCP", new Gson().toJson(currentRegisterInfo));
                registerUDP(
                        currentRegisterInfo.acc_id,
                        currentRegisterInfo.registrar,
                        currentRegisterInfo.proxy,
                        currentRegisterInfo.username,
                        currentRegisterInfo.password);
            };
        }
        // Default levels: 1.2 on transmit and 1 on receive, both applied to the playback device's
        // media.
        adjustTx(1.2f);
        adjustRx(1);
    }

    public static void adjustTx(float value) {
        // Stored before the endpoint check so the value is kept even when the library is not
        // running; device errors are printed and ignored.
        currentTx = value;
        if (MyApp.ep == null) return;
        AudDevManager mgr = MyApp.ep.audDevManager();
        try {
            mgr.getPlaybackDevMedia().adjustTxLevel(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void adjustRx(float value) {
        // Same pattern as adjustTx, for the receive level.
        currentRx = value;
        if (MyApp.ep == null) return;
        AudDevManager mgr = MyApp.ep.audDevManager();
        try {
            mgr.getPlaybackDevMedia().adjustRxLevel(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the current call with 603 Decline; currentCall is cleared only later, when
     * notifyCallState sees the disconnected state.
     */
    public void hangup() {
        if (currentCall != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                currentCall.hangup(prm);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Answers the current call with 200 OK; any exception, including one thrown when there is no
     * current call, is printed and ignored.
     */
    public void acceptCall() {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        try {
            currentCall.answer(prm);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Sends a one-off instant message by creating a temporary unsubscribed buddy on the shared
     * account; the finally block deletes it whether create or send failed. The target is wrapped
     * in angle brackets, e.g. sip:100@host becomes <sip:100@host>.
     */
    public void send(String targetUri, String messageTxt) {
        Log.d("sendMessage", "Start to send message.");
        String buddy_uri;
        buddy_uri = "<" + targetUri + ">";
        BuddyConfig cfg = new BuddyConfig();
        cfg.setSubscribe(false);
        cfg.setUri(buddy_uri);
        MyBuddy b = new MyBuddy(cfg);
        SendInstantMessageParam prm = new SendInstantMessageParam();
        prm.setContent(messageTxt);
        try {
            b.create(account, cfg);
            b.sendInstantMessage(prm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            b.delete();
        }
    }

    /**
     * Switches the account to the sip:localhost identity, sends as send() does, then pushes accCfg
     * back; each step catches its own exception, so the restore runs even when sending fails.
     */
    public void localhostSendMessage(String targetUri, String messageTxt) {
        AccountConfig localCfg = new AccountConfig();
        localCfg.setIdUri("sip:localhost");
        localCfg.getNatConfig().setIceEnabled(true);
        localCfg.getVideoConfig().setAutoTransmitOutgoing(true);
        localCfg.getVideoConfig().setAutoShowIncoming(true);
        try {

            account.modify(localCfg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String buddy_uri;
        buddy_uri = "<" + targetUri + ">";
        BuddyConfig cfg = new BuddyConfig();
        cfg.setSubscribe(false);
        cfg.setUri(buddy_uri);
        MyBuddy b = new MyBuddy(cfg);
        SendInstantMessageParam prm = new SendInstantMessageParam();
        prm.setContent(messageTxt);

        try {
            b.create(account, cfg);
            b.sendInstantMessage(prm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            b.delete();
        }
        try {
            account.modify(accCfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(String acc_id, String registrar, String proxy, String username, String password) {
        currentRegisterInfo = new RegisterInfo(acc_id, registrar, proxy, username, password);

        // TCP goes first; if that registration fails, notifyRegState clears enableTCP and calls
        // register again, which then takes the UDP branch.
        if (enableTCP) {
            registerTCP(acc_id, registrar, proxy, username, password);
        } else {
            registerUDP(acc_id, registrar, proxy, username, password);
        }
        Log.d("enableTCP", String.format("%s", enableTCP));
    }

    /**
     * Takes its values from currentRegisterInfo; of the parameters only acc_id is used, for the
     * statistics call.
     */
    private void registerUDP(String acc_id, String registrar, String proxy, String username, String password) {
        accCfg.setIdUri(currentRegisterInfo.acc_id);
        accCfg.getRegConfig().setRegistrarUri(currentRegisterInfo.registrar);

        AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
        // Credentials and proxies are cleared before adding, so repeated registrations don't pile
        // up entries; an empty username leaves no credentials and an empty proxy leaves no proxy.
        creds.clear();
        if (currentRegisterInfo.username.length() != 0) {
            creds.add(new AuthCredInfo("Digest", "*", currentRegisterInfo.username, 0, currentRegisterInfo.password));
        }

        StringVector proxies = accCfg.getSipConfig().getProxies();
        proxies.clear();
        if (currentRegisterInfo.proxy.length() != 0) {
            proxies.add(currentRegisterInfo.proxy);
        }

        // Both helpers push accCfg, which already carries the new identity, through
        // account.modify, so one registration modifies the account three times.
        intermediaryServer();

        LSLivefeedStatistic.getInstance().setCurrentSipAccount(acc_id);
        try {
            account.modify(accCfg);
        } catch (Exception e) {
            Log.d("NotifiApp", e.getMessage() + "");
        }
    }

    private void registerTCP(String acc_id, String registrar, String proxy, String username, String password) {
        // Same steps as registerUDP, but both URIs get ";transport=tcp", e.g. sip:100@host becomes
        // sip:100@host;transport=tcp.
        accCfg.setIdUri(currentRegisterInfo.acc_id + ";transport=tcp");
        accCfg.getRegConfig().setRegistrarUri(currentRegisterInfo.registrar + ";transport=tcp");
        AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
        creds.clear();
        if (currentRegisterInfo.username.length() != 0) {
            creds.add(new AuthCredInfo("Digest", "*", currentRegisterInfo.username, 0, currentRegisterInfo.password));
        }

        StringVector proxies = accCfg.getSipConfig().getProxies();
        proxies.clear();
        if (currentRegisterInfo.proxy.length() != 0) {
            proxies.add(currentRegisterInfo.proxy);
        }

        intermediaryServer();

        LSLivefeedStatistic.getInstance().setCurrentSipAccount(acc_id);
        try {
            account.modify(accCfg);
        } catch (Exception e) {
            Log.d("NotifiApp", e.getMessage() + "");
        }
    }

    /**
     * Sets SIP STUN use to the default or disabled and pushes the change at once; failures are
     * printed and ignored.
     */
    private static void enableStun(boolean flag) {
        if (flag) {
            accCfg.getNatConfig().setSipStunUse(pjsua_stun_use.PJSUA_STUN_USE_DEFAULT);
        } else {
            accCfg.getNatConfig().setSipStunUse(pjsua_stun_use.PJSUA_STUN_USE_DISABLED);
        }

        try {
            account.modify(accCfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("enableStun", String.valueOf(flag));
    }

    /**
     * On: TURN over UDP with the fixed server and credentials, plus ICE and aggressive nomination.
     * Off: TURN and ICE are both disabled, so this also undoes the ICE that init enabled.
     */
    public static void enableTurn(boolean flag) {
        if (flag) {
            accCfg.getNatConfig().setTurnEnabled(true);
            accCfg.getNatConfig().setIceEnabled(true);

            accCfg.getNatConfig().setTurnConnType(pj_turn_tp_type.PJ_TURN_TP_UDP);

            accCfg.getNatConfig().setTurnServer(americaTurnServer);
            accCfg.getNatConfig().setTurnUserName(TurnUserName);
            accCfg.getNatConfig().setTurnPassword(TurnPassword);

            accCfg.getNatConfig().setIceAggressiveNomination(true);
        } else {
            accCfg.getNatConfig().setTurnEnabled(false);
            accCfg.getNatConfig().setIceEnabled(false);
        }
        try {
            account.modify(accCfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("enableTurn", String.valueOf(flag));
    }

    /**
     * Native functions; the int arguments take the tx/rx selectors and open/close values declared
     * at the top.
     */
    public static native int pjsua_get_snd_silence_setting(int status);

    public static native void pjsua_set_snd_silence_setting(int send_rx_status, int open_close_status);

    /**
     * Runs on every registration, so the NAT defaults are applied again to whatever accCfg holds.
     */
    private void intermediaryServer() {
        enableStun(defaultEnableStun);
        enableTurn(defaultEnableTurn);
    }

    /**
     * Places no call itself: it stores the URI for callOnActivityCreate and opens the activity. In
     * debug mode a new thread posts to the UI thread a "dm1" message for each NotifiSystem whose
     * SIP username appears in the URI, sent to the URI itself. A device matched only by its IP
     * address gets sip:<username> instead, and when no device matches, one message goes to the
     * URI.
     */
    private void makeCall(String buddy_uri) {
        if (isLiveFeed) return;
        Thread mainThread = new Thread(() -> {
            if (AllStaticData.DebugMode == 1) {
                MainActivity.mainActivity.runOnUiThread(() -> {
                    ArrayList<NotifiSystem> notifiSystems = MainActivity.StaticData.getNotifiSystems();
                    boolean isSend = false;
                    for (int si = 0; si < notifiSystems.size(); si++) {
                        if (notifiSystems.get(si).DeviceStatu != null) {
                            if(buddy_uri.contains(notifiSystems.get(si).SipUsername)) {
                                isSend = true;
                                MainActivity.app.send(buddy_uri, "dm1");
                            } else if (buddy_uri.contains(notifiSystems.get(si).DeviceStatu.IPAddress)) {
                                MainActivity.app.send("sip:" +notifiSystems.get(si).SipUsername, "dm1");
                                isSend = true;
                            }
                        }
                    }
                    if (!isSend)
                        MainActivity.app.send(buddy_uri, "dm1");
                });
            }
        });
        mainThread.start();
        current_buddy_uri = buddy_uri;

        // showLivefeedActivity reads currentActivity, which the public callers set before calling
        // here.
        showLivefeedActivity();
    }

    /**
     * Places the pending call, if there is one. It sets the tx silence through the native call and
     * registers the current thread with the library before any pjsua2 call, then dials with
     * CallOpParam(true), which takes default call settings. On failure the unplaced call object is
     * deleted; either way the pending URI is cleared.
     */
    public static void callOnActivityCreate() {
        if (current_buddy_uri != null) {
            pjsua_set_snd_silence_setting(pjsua_get_snd_silence_tx, pjsua_set_snd_silence_close);
            checkThread();
            MyCall call = new MyCall(account, -1);
            CallOpParam prm = new CallOpParam(true);
            Log.d("static makecall", current_buddy_uri);
            try {
                call.makeCall(current_buddy_uri, prm);
                currentCall = call;
            } catch (Exception e) {
                call.delete();
            }
            current_buddy_uri = null;
        }
    }

    public void makeMotionCall(String buddy_uri) {
        // Must be set before makeCall, because showLivefeedActivity picks the activity from it.
        currentActivity = showMotionActivity;
        makeCall(buddy_uri);
    }

    public void makeLivefeedCall(String buddy_uri) {
        currentActivity = showCallActivity;
        makeCall(buddy_uri);
    }

    /**
     * The library must know each outside thread before it is called from that thread; registration
     * happens only when the endpoint exists and the thread is not yet known. Failures are logged.
     */
    public static synchronized void checkThread() {
        try {
            if (MyApp.ep != null && !MyApp.ep.libIsThreadRegistered()) {
                MyApp.ep.libRegisterThread(Thread.currentThread().getName());
            }
        } catch (Exception e) {
            Log.w("pj_thread_error", "Threading: libRegisterThread failed: " + e.getMessage());
        }
    }

    /**
     * Unbinds ServiceManager's connection only when a receiver exists; unbinding a connection that
     * is not bound throws IllegalArgumentException, which is logged here.
     */
    public void onDestory() throws IllegalArgumentException {
        if (receiver != null) {
            try {
                context.unbindService(ServiceManager.serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.d("PJSIP", "Exception:" + e);
            }
        }

    }

    private void showLivefeedActivity() {
        Intent intent = new Intent();
        if (currentActivity == showCallActivity)
            intent.setClass(context, CallActivity.class);
        else if (currentActivity == showMotionActivity)
            intent.setClass(context, MotionActivity.class);
        // NEW_TASK lets a plain Context start the activity; CLEAR_TOP with SINGLE_TOP reuses an
        // open instance instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Declines the current call with 603, exactly as hangup does.
     */
    public void forceHangup() {
        if (currentCall != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                currentCall.hangup(prm);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Runs on the handler's thread for messages the notify methods post. Code 0 tears down the
     * library and kills the process. Call and media states go to SipStatusDeliver, and an incoming
     * call is refused with 486 Busy Here only while another call is active. Unknown codes return
     * false.
     */
    public boolean handleMessage(Message m) {
        if (m.what == 0) {
            app.deinit();
            Runtime.getRuntime().gc();
            android.os.Process.killProcess(android.os.Process.myPid());

        } else if (m.what == MSG_TYPE.CALL_STATE) { // 拨打电话的过程中触发
            CallInfo ci = (CallInfo) m.obj;
            SipStatusDeliver.getInstance().notifyStatusChange(m);
        } else if (m.what == MSG_TYPE.CALL_MEDIA_STATE) {
            SipStatusDeliver.getInstance().notifyStatusChange(m);
        } else if (m.what == MSG_TYPE.BUDDY_STATE) { // 帐号状态
            MyBuddy buddy = (MyBuddy) m.obj;
            int idx = account.buddyList.indexOf(buddy);
            // Updates a row only when both lists have the same size, so the same index points to
            // the same buddy in each.
            if (idx >= 0 && account.buddyList.size() == buddyList.size()) {
                Map<String, String> item = buddyList.get(idx);
                item.put("status", buddy.getStatusText());
                // Passes currentCall; notifyCallState returns at once when it is null.
                notifyCallState(currentCall);
            }
        } else if (m.what == MSG_TYPE.REG_STATE) { // 帐号注册信息状态
            String msg_str = (String) m.obj;
        } else if (m.what == MSG_TYPE.INCOMING_CALL) { // 来电
            MyCall call = (MyCall) m.obj;
            CallOpParam prm = new CallOpParam();
            if (currentCall != null) {
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
                try {
                    call.hangup(prm);
                } catch (Exception e) {
                }
                call.delete();
                return true;
            }
        } else if (m.what == MSG_TYPE.CHANGE_NETWORK) {
            app.handleNetworkChange();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Posts the incoming call so handleMessage decides on it on the handler's thread.
     */
    public void notifyIncomingCall(MyCall call) {
        Message m = Message.obtain(handler, MSG_TYPE.INCOMING_CALL, call);
        m.sendToTarget();
    }

    /**
     * Builds text such as "Registration failed: <reason>"; expiration 0 means unregistration. Any
     * 2xx code counts as success (200 / 100 == 2) and arms TCP for the next register. A failure
     * such as 408 while TCP is on clears the flag and registers again over UDP; if that fails too,
     * the flag is already false, so no further retry happens.
     */
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {

        String status_text = "";
        if (expiration == 0) {
            status_text += "Unregistration";
        } else {
            status_text += "Registration";
        }
        if (code.swigValue() / 100 == 2) {
            status_text += " successful";
            enableTCP = true;
        } else {
            if (enableTCP) {
                Log.d("enableTCP", "notifyRegState code.swigValue() / 100 == 2 failure , enableTCP to false and register again." );
                enableTCP = false;
                register(
                        currentRegisterInfo.acc_id,
                        currentRegisterInfo.registrar,
                        currentRegisterInfo.proxy,
                        currentRegisterInfo.username,
                        currentRegisterInfo.password);
            }
            status_text += " failed: " + reason;
        }
        Message m = Message.obtain(handler, MSG_TYPE.REG_STATE, status_text);
        m.sendToTarget();
    }

    public void notifyCallState(MyCall call) {
        if (currentCall == null) {
            return;
        }

        // Only events for the active call are forwarded; calls with another id are ignored.
        if (call.getId() != currentCall.getId()) {
            return;
        }

        CallInfo ci = null;
        try {
            ci = call.getInfo();
        } catch (Exception e) {
        }

        // The CallInfo may be null when getInfo threw; it is still posted.
        Message m = Message.obtain(handler, MSG_TYPE.CALL_STATE, ci);

        m.sendToTarget();

        // Cleared after posting, so the disconnected state still reaches the handler before the
        // call is forgotten.
        if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            currentCall = null;
        }

    }

    public void notifyCallMediaState(MyCall call) {

        // Posted without a payload; the handler forwards the bare Message.
        Message m = Message.obtain(handler, MSG_TYPE.CALL_MEDIA_STATE, null);
        m.sendToTarget();

    }

    public void notifyBuddyState(MyBuddy buddy) {
        Message m = Message.obtain(handler, MSG_TYPE.BUDDY_STATE, buddy);
        m.sendToTarget();
    }

    /**
     * Called by the receiver on a network change; handleMessage then calls
     * app.handleNetworkChange.
     */
    public void notifyChangeNetwork() {
        Message m = Message.obtain(handler, MSG_TYPE.CHANGE_NETWORK, null);
        m.sendToTarget();
    }

    public interface OnPjsuaRegisterFail {
        void OnRegisterFailure(String reason);
    }

    /**
     * Message codes for the handler; 0 is not among them because handleMessage treats it as
     * shutdown.
     */
    public class MSG_TYPE {
        public final static int INCOMING_CALL = 1;
        public final static int CALL_STATE = 2;
        public final static int REG_STATE = 3;
        public final static int BUDDY_STATE = 4;
        public final static int CALL_MEDIA_STATE = 5;
        public final static int CHANGE_NETWORK = 6;
    }

    /**
     * Holds one registration request so the UDP retry can replay it without the caller.
     */
    public class RegisterInfo {
        String acc_id;
        String registrar;
        String proxy;
        String username;
        String password;

        public RegisterInfo(String acc_id, String registrar, String proxy, String username, String password) {
            this.acc_id = acc_id;
            this.registrar = registrar;
            this.proxy = proxy;
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Reports a change only when the cloud repository says the network can be used.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        private String conn_name = "";

        public void onReceive(Context context, Intent intent) {
            if (MainActivity.mCloudRepository.CanNetwork()) {
                boolean isChange = isNetworkChange(context);
                if (isChange)
                    notifyChangeNetwork();
            }
        }

        /**
         * 判断网络是否改变
         */
        private boolean isNetworkChange(Context context) {
            // conn_name holds the extra info of the last network seen. While it is empty, the
            // current name is only recorded and no change is reported. After that, a connected
            // network with a different non-null name counts as a change, e.g. "wifi-a" then
            // "wifi-b" gives true. With no active network, the stored name is kept and false is
            // returned.
            boolean isChanged = false;
            //获取系统的连接服务
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取网络连接的信息
            NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
            //判断网络是否已经改变
            if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting() &&
                    conn_name != null && !conn_name.equalsIgnoreCase("")) {
                String name = activeNetInfo.getExtraInfo();
                if (name != null && !name.equalsIgnoreCase(conn_name)) {
                    isChanged = true;
                }
                // A null name resets conn_name to empty, so the next broadcast only records the
                // new name.
                conn_name = (name == null) ? "" : name;
            } else if (conn_name != null && conn_name.equalsIgnoreCase("")) {
                conn_name = (activeNetInfo == null || activeNetInfo.getExtraInfo() == null) ? "" : activeNetInfo.getExtraInfo();
            }
            return isChanged;
        }
    }

}
