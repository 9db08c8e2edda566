package com.braredex.notifisystem.SipRepository;

import android.util.Log;

import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccessorySettingFragment;
import com.braredex.notifisystem.MainActivity;

import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Owns the SIP library (one Endpoint per process) and the app's accounts.
 */
public class MyApp {
    private static final String tag = "MyApp";

    static {
        // The library also carries the app's own native calls (NotifiApp.pjsua_*_snd_silence_setting).
        try {
            System.loadLibrary("pjsua2");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("UnsatisfiedLinkError: " + e.getMessage());
        }
    }

    public static Endpoint ep;
    public static MyAppObserver observer;
    public ArrayList<MyAccount> accList = new ArrayList<MyAccount>();

    /**
     * Creates and starts the library with a UDP and a TCP transport, synchronously, so the sound
     * device can be used as soon as this returns. The endpoint is static: a second init reuses
     * it. appDir is the app's files directory, where recordings are prepared.
     */
    public void init(MyAppObserver obs, String appDir) {
        observer = obs;
        if (ep == null) {
            Endpoint endpoint = new Endpoint();
            try {
                endpoint.libCreate();
                endpoint.libInit(new EpConfig());
                TransportConfig sipTpConfig = new TransportConfig();
                try {
                    endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
                } catch (Exception e) {
                    Log.w(tag, "UDP transport: " + e.getMessage());
                }
                try {
                    endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTpConfig);
                } catch (Exception e) {
                    Log.w(tag, "TCP transport: " + e.getMessage());
                }
                endpoint.libStart();
                ep = endpoint;
            } catch (Exception e) {
                Log.e(tag, "SIP library start failed: " + e.getMessage());
                try {
                    endpoint.libDestroy();
                } catch (Exception e2) {
                    Log.e(tag, "libDestroy failed: " + e2.getMessage());
                }
                endpoint.delete();
            }
        }
        // The call screen records and captures through VideoRecording, and nothing else creates it.
        if (CallActivity.videoRecording == null) {
            CallActivity.videoRecording = new VideoRecording();
            try {
                CallActivity.videoRecording.init(appDir);
            } catch (UnsatisfiedLinkError e) {
                Log.e(tag, "native-lib: " + e.getMessage());
            }
        }
    }

    /**
     * The account gets the app's settings handlers, so device replies reach
     * NotifiSystemSettings and AccessorySetting. Returns null when the library refuses it.
     */
    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount acc = new MyAccount(cfg, MainActivity.currentSetting, AccessorySettingFragment.curreentAccessorySetting);
        try {
            acc.create(cfg);
        } catch (Exception e) {
            Log.e(tag, "account create failed: " + e.getMessage());
            acc.delete();
            return null;
        }
        accList.add(acc);
        return acc;
    }

    /** Removes the accounts and destroys the library. */
    public void deinit() {
        for (MyAccount acc : accList) {
            acc.delete();
        }
        accList.clear();
        if (ep != null) {
            try {
                ep.libDestroy();
            } catch (Exception e) {
                Log.e(tag, "libDestroy failed: " + e.getMessage());
            }
            ep.delete();
            ep = null;
        }
    }

    /** Tells the library the IP address changed; it then registers every account again. */
    public void handleNetworkChange() {
        if (ep == null) {
            return;
        }
        try {
            ep.handleIpChange(new IpChangeParam());
        } catch (Exception e) {
            Log.e(tag, "handleIpChange failed: " + e.getMessage());
        }
    }
}
