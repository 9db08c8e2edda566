/*
 * Chooses between a direct private-IP call and a normal SIP server call to a camera, then starts a
 * live-feed or motion call through MainActivity.app. The constructor logs the DialObject, puts the
 * phone's Wi-Fi IP into sendMessage, reads the TURN setting and wraps System.out. startMakecall
 * records statistics and, on a background thread, runs UDP detection when the phone is on Wi-Fi.
 * broadcastUDPResultAfterMakecall reports the route, places the call and calls Destory, which
 * clears the DialObject and restores System.out, so each instance serves one call.
 */
package com.braredex.notifisystem.SipRepository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;
import com.braredex.notifisystem.SipRepository.LSStatistic.LSLivefeedStatistic;
import com.braredex.notifisystem.SipRepository.LSStatistic.LSStatisticTool;

import java.io.PrintStream;
import java.util.Objects;

public class DialConnect {
    private static final String tag = "DialConnect";
    private static final boolean showDialConnectLog = true;
    private boolean enableTurn;
    private DialObject diaObject;
    private static final boolean isConfirmOnline = false;
    private static final long confirmOnlineTimeOut = 10000L;
    private static final long confirmOnlineByIpTimeOut = 3000L;
    private boolean hadDestory = false;
    private IPjsuaImListener pjsuaImListener;
    private String sendMessage;
    private PrintStream originalOut;

    /**
     * Public static flag that this class only writes to the log in the constructor.
     */
    public static boolean isMakecallByIP = true;

    /**
     * Expects pDialObject.context to be set, because getMobileIp reads Wi-Fi info through it.
     * Failures while logging the DialObject are logged and ignored.
     */
    public DialConnect(DialObject pDialObject) {
        this.diaObject = pDialObject;
        try {
            pDialObject.showData(this);

        } catch (Exception ex) {
            log(ex.getMessage());
        }
        // sendMessage is the text the System.out wrapper searches for to match pjsua messaging
        // lines.
        sendMessage = String.format("Mobile ip:%s", getMobileIp());
        log(String.format("isMakecallByIP:%s", String.valueOf(isMakecallByIP)));

        enableTurn = NotifiApp.accCfg.getNatConfig().getTurnEnabled();
        toggleSystemOutListener(true);
    }

    /**
     * With on true, saves System.out and replaces it with a wrapper that still prints every line
     * and also inspects it whenever a pjsuaImListener is set. With on false, puts the saved stream
     * back.
     */
    private void toggleSystemOutListener(boolean on) {

        if (on) {
            originalOut = System.out;
            System.setOut(new PrintStream(System.out) {
                @Override
                public void println(String s) {
                    super.println(s);
                    if (null != pjsuaImListener) {
                        // Both markers must appear after the first character (indexOf > 0). A line
                        // containing successfully reports true, one containing Failed reports
                        // false with an empty message, and any other match reports false with the
                        // whole line as the message.
                        if ((s.indexOf("pjsua_im.h") > 0) && (s.indexOf(sendMessage) > 0)) {
                            if (s.indexOf("successfully") > 0) {
                                pjsuaImListener.OnPjsuaImListeer(true, "");

                            } else if (s.indexOf("Failed") > 0) {
                                pjsuaImListener.OnPjsuaImListeer(false, "");
                            } else {
                                pjsuaImListener.OnPjsuaImListeer(false, s);
                            }
                            log("(s.indexOf(\"pjsua_im.h\") > 0) && (s.indexOf(sendMessage) > 0):" + s);
                        }
                    }
                }
            });
        } else {
            // Puts back the stream that was in place before the listening wrapper was set.
            if (originalOut != null) {
                System.setOut(originalOut);
                originalOut = null;
            }
        }

        log("System.out.lisener:" + String.valueOf(on));
    }

    @SuppressLint("DefaultLocale")
    public void startMakecall(Context context) {
        LSLivefeedStatistic LFS = LSLivefeedStatistic.getInstance();
        LSLivefeedStatistic.MakecallStartData makecallStartData =
                new LSLivefeedStatistic.MakecallStartData(0, "sip:" + diaObject.sipAccount);
        LFS.OnMakecallStart(context, makecallStartData);
        LFS.OnIPDetectStart();

        UDPDialConnect.UDPDialConnectData udpDialConnectData = new UDPDialConnect.UDPDialConnectData();
        udpDialConnectData.sip_account = "sip:" + diaObject.sipAccount;
        udpDialConnectData.privateIP = diaObject.privateIP;
        udpDialConnectData.macaddress = diaObject.getMacaddress();
        new Thread(() -> {
            // Off Wi-Fi no UDP detection runs, and the call goes through the SIP server to the
            // sip:-prefixed account.
            if (LSStatisticTool.getInstance().isWiFi(context)) {
                UDPDialConnect.UDPDetectResult result = UDPDialConnect.startMakecall(udpDialConnectData);
                LFS.OnIPDetectEnd(result.isIPCall);
                broadcastUDPResultAfterMakecall(result.isIPCall, result.result_IP);
            } else {
                LFS.OnIPDetectEnd(false);
                broadcastUDPResultAfterMakecall(false, udpDialConnectData.sip_account);
            }
        }).start();
    }

    /**
     * 確認輸入的字串是否符合IP格式
     */
    public static boolean validIP(String ipaddress) {
        int len = 0;
        try {
            if (null == ipaddress || ipaddress.isEmpty()) return false;
            String[] ipaddress_arr;
            ipaddress_arr = ipaddress.split("\\.");
            len = ipaddress_arr.length;
            // For example "1.2.3" gives three parts and "1..2.3.4" gives five, and both are
            // rejected.
            if (len != 4) {
                return false;
            }
            for (String ipInt : ipaddress_arr) {
                int ipTmp = Integer.parseInt(ipInt);
                if (ipTmp < 0 || ipTmp > 255) {
                    return false;
                }
            }
            // String.split drops trailing empty parts, so "1.2.3.4." yields four valid parts and
            // is rejected only here.
            if (ipaddress.endsWith(".")) {
                return false;
            }
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }

    /**
     * Every message is encrypted with EncrypAES.Encrytor before logging, and
     * Objects.requireNonNull throws if that returns null.
     */
    private void log(String msg) {
        if (showDialConnectLog) {
            Log.d(tag, new String(Objects.requireNonNull(EncrypAES.Encrytor(msg))));
        }
    }

    /**
     * Drops the context and listener references and puts System.out back. Afterwards diaObject is
     * null, so the instance cannot dial again.
     */
    public void Destory() {
        this.diaObject.context = null;
        this.diaObject.iMakecallListener = null;
        this.diaObject = null;
        this.pjsuaImListener = null;
        toggleSystemOutListener(false);
        hadDestory = true;
    }

    private boolean hasWiFiNetwork(WifiManager pWiFiManager) {
        boolean result = false;
        if (null != pWiFiManager) {
            if (pWiFiManager.isWifiEnabled()) {
                result = true;//檢查wifi狀態是否開啟
            }
        }
        log("hasWiFiNetwork:" + String.valueOf(result));
        return result;
    }

    private String getMobileSSID(WifiManager pWiFiManager) {
        WifiInfo wifiInfo = pWiFiManager.getConnectionInfo();
        log("Mobile SSID:" + String.valueOf(wifiInfo != null ? whetherToRemoveTheDoubleQuotationMarks(wifiInfo.getSSID()) : null));
        return wifiInfo != null ? whetherToRemoveTheDoubleQuotationMarks(wifiInfo.getSSID()) : null;
    }

    private String getNotifiVideoSSID() {
        return diaObject.notifiVideoSSID;
    }

    /**
     * The int holds the first octet in its lowest byte, so bytes are read from low to high:
     * 0x0A01A8C0 formats as 192.168.1.10.
     */
    private String getMobileIp() {
        WifiInfo wifiInfo = diaObject.getWiFiManager().getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));

        log("Mobile IP:" + ip);

        return ip;
    }

    /**
     * Route codes passed to OnConfirmMakecall. This class sends only SipServer and PrivateIpCall.
     */
    public interface IMakecallListener {
        int SipServer = 0;
        int PrivateIpCall = 1;
        int DeviceOffline = 2;
        int UnknownSipAccount = 3;

        void OnConfirmMakecall(int result);
    }

    /**
     * Runs on the detection thread. Reports PrivateIpCall or SipServer, starts a live-feed or
     * motion call to account according to makecallType, then calls Destory.
     */
    private void broadcastUDPResultAfterMakecall(boolean isIPMakecall, String account) {
        log("broadcastUDPResultAfterMakecall");
        if (isIPMakecall) {
            responseMakecallStatus(IMakecallListener.PrivateIpCall);
            log(String.format("使用IP撥號 -> %s", account));
        } else {
            responseMakecallStatus(IMakecallListener.SipServer);
            log(String.format("使用正常撥號 -> %s", account));
        }

        if (diaObject.makecallType == MakecallType.makecall) {
            MainActivity.app.makeLivefeedCall(String.format("%s", account));
        } else if (diaObject.makecallType == MakecallType.motionzone) {
            MotionActivity.isIPMakecall = isIPMakecall;
            MainActivity.app.makeMotionCall(String.format("%s", account));
        }
        Destory();
    }

    private void responseMakecallStatus(int ipMakecall) {
        if (diaObject.iMakecallListener != null) {
            diaObject.iMakecallListener.OnConfirmMakecall(ipMakecall);
        }
    }

    /**
     * Caller-filled description of the target: the SIP account, its private IP and optional MAC
     * address, the context used for Wi-Fi access, the listener, and which kind of call to start.
     */
    public static class DialObject {
        public String sipAccount;//撥號的SipID
        public String notifiVideoSSID;//對方攝影機AP網路名稱
        public Context context;
        public IMakecallListener iMakecallListener;
        public boolean isUDPBroadcast = true;
        public MakecallType makecallType = MakecallType.makecall;
        public String privateIP;
        private String macaddress = null;
        public void setMacaddress(String pMacaddress) {
            macaddress = pMacaddress;
        }
        public String getMacaddress() {
            // Without an explicit MAC address, falls back to the user part of the SIP account, so
            // abc123@host gives abc123.
            if (macaddress == null)
                return sipAccount.split("@")[0];
            return macaddress;
        }
        void showData(DialConnect dc) {
            dc.log("=========DialObject=========");
            dc.log("Sip Account:" + sipAccount);
            dc.log("NotifiVideo SSID:" + notifiVideoSSID);
            dc.log("Device privateIP:" + privateIP);
            dc.log("=========DialObject=========");
        }

        WifiManager getWiFiManager() {
            return context != null ?
                    (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : null;
        }
    }

    public enum MakecallType {
        makecall,
        motionzone
    }

    /**
     * On API 17 and later, an SSID wrapped in double quotes is unwrapped, so "Home" with its
     * quotes becomes Home. Other values pass through unchanged.
     */
    private String whetherToRemoveTheDoubleQuotationMarks(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Receives the outcome that the System.out wrapper reads from pjsua messaging log lines.
     */
    interface IPjsuaImListener {
        void OnPjsuaImListeer(boolean isOnline, String errorMessage);
    }
}
