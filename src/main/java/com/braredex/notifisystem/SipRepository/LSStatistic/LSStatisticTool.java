package com.braredex.notifisystem.SipRepository.LSStatistic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.OOB.CloudRepository.TimeWorkMethodes;
import com.braredex.notifisystem.SipRepository.NotifiApp;

/**
 * Gathers the phone, device and call facts that LSLivefeedStatistic puts into a call record.
 */
public class LSStatisticTool {
    /** getNetworkType codes. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    private volatile PJStatistic pjStatistic;

    private LSStatisticTool() {
    }

    public static LSStatisticTool getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final LSStatisticTool instance = new LSStatisticTool();
    }

    /** What the SIP stack did during the last outgoing call; filled in by MyCall as it goes. */
    public static class PJStatistic {
        public Boolean hasAudio;
        public Boolean hasICE;
        public Boolean hasRTCP;
        public Boolean hasStun;
        public Boolean hasTurn;
        public Boolean hasVideo;
        public Boolean isSuccessSipRegister;
        /** Seconds from dialing until the device answered provisionally (ringing). */
        public Double ReadyCostTime;
        /** Seconds from dialing until the call was confirmed. */
        public Double ConfirmCostTime;
    }

    /** The STUN and TURN servers the calls are set up with. */
    public static class ServerData {
        public String[] StunServer;
        public String TurnServer;
    }

    /** The app's versionName, "Unknown" when it cannot be read. */
    public String getAppVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    /** Firmware version of the device being called (the current device), or null. */
    public String getDeviceVersion() {
        if (MainActivity.currentSetting == null) {
            return null;
        }
        NotifiSystem device = MainActivity.currentSetting.getCurrentNotifiSystem();
        if (device == null || device.DeviceStatu == null) {
            return null;
        }
        return device.DeviceStatu.NotifiFwVersion;
    }

    /** NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE or NETWORK_OTHER, for the active network. */
    public int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        return NETWORK_OTHER;
    }

    /** True when the active network is a connected Wi-Fi. */
    public boolean isWiFi(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    /** UTC offset of the phone in whole hours. */
    public int getTimeZone() {
        return TimeWorkMethodes.GetTimeZoneInt();
    }

    /** STUN is off by default, so StunServer is null; TURN is NotifiApp's server. */
    public ServerData getServerData() {
        ServerData data = new ServerData();
        data.StunServer = NotifiApp.defaultEnableStun ? new String[0] : null;
        data.TurnServer = NotifiApp.americaTurnServer;
        return data;
    }

    /** The figures of the last outgoing call, or null before the first one. */
    public PJStatistic getPJStatistic() {
        return pjStatistic;
    }

    public void setPJStatistic(PJStatistic statistic) {
        pjStatistic = statistic;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
