/*
 * Collects timing and environment data for one live-feed call attempt into an LSMakecallStatistics
 * record and posts it as JSON to the cloud service. Calls must come in order: OnMakecallStart
 * creates the record and stamps the start time, OnIPDetectStart and OnIPDetectEnd bracket IP
 * detection and set the call type, and OnLivefeedEnd stamps the end time, builds the JSON with
 * getStatisticsResult and hands it to sendStatistic. All callers share one instance, so the record
 * and timestamps from one attempt remain until the next OnMakecallStart replaces them. On HTTP 403
 * the upload logs in again and resends with the new token while the retry counter allows.
 */
package com.braredex.notifisystem.SipRepository.LSStatistic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.CloudRepository;
import com.braredex.notifisystem.NotifiCloud.Token;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

public class LSLivefeedStatistic  {

    /**
     * Input to OnMakecallStart; only sip_account_device is read there, and it is copied into
     * DeviceSipAccount.
     */
    public static class MakecallStartData {
        public int DevicePlatformID;
        public String sip_account_device;
        public MakecallStartData(int DevicePlatformID, String sip_account_device){this.DevicePlatformID = DevicePlatformID;this.sip_account_device = sip_account_device;}
    }
    /**
     * Stays null until OnMakecallStart runs, yet OnIPDetectEnd and getStatisticsResult dereference
     * it without a check.
     */
    private LSMakecallStatistics statistics = null;
    private String currentSipAccount = null;
    /**
     * Epoch-millisecond stamps kept as boxed Long; if any one is unset when getStatisticsResult
     * subtracts them, unboxing throws and the outer catch there returns the exception message
     * instead of JSON.
     */
    private Long make_call_start_ts;
    private Long ip_detect_start_ts;
    private Long ip_detect_end_ts;
    private Long livefeed_end_ts;
    LSStatisticTool tool;
    private static final String tag = "LSStatistic";
    /**
     * Decremented on each 403, and a resend happens only while it stays above zero, so from 3 the
     * sequence is 3→2 resend, 2→1 resend, 1→0 stop: at most two resends for the life of this
     * instance.
     */
    private int retryCounter = 3;
    private LSLivefeedStatistic() {

    }
    /**
     * The holder class is initialised on the first call, so the JVM builds the instance lazily and
     * only once, even across threads.
     */
    public static LSLivefeedStatistic getInstance() {

        return LSLivefeedStatisticLoader.instance;
    }

    private static class LSLivefeedStatisticLoader {
        private static final LSLivefeedStatistic instance = new LSLivefeedStatistic();
    }

    /**
     * Starts a fresh record for each call attempt; with a null context the app version and network
     * type stay unset and are left out of the JSON.
     */
    public void OnMakecallStart(Context context, MakecallStartData data) {
        make_call_start_ts = System.currentTimeMillis();
        statistics = new LSMakecallStatistics();
        tool = LSStatisticTool.getInstance();

        if(context != null) statistics.ClientAppVersion = tool.getAppVersion(context);
        statistics.DeviceAppVersion = tool.getDeviceVersion();
        statistics.DeviceSipAccount = data.sip_account_device;
        if(context != null) statistics.NetworkType = tool.getNetworkType(context);
        // An empty array is used instead of null so the JSON always carries the STUN list, since
        // Gson omits null fields by default.
        if(tool.getServerData().StunServer != null) {
            statistics.ClientStunServers = tool.getServerData().StunServer;
        } else {
            statistics.ClientStunServers = new String[0];
        }
        statistics.ClientTurnServer = tool.getServerData().TurnServer;
        statistics.TimeZone = tool.getTimeZone();
        statistics.ClientMakecallTime = Calendar.getInstance().getTime();
        // Platform IDs are fixed constants here rather than taken from the passed data.
        statistics.ClientPlatformID = LSMakecallStatistics.ClientPlatform_ANDROID;
        statistics.DevicePlatformID = LSMakecallStatistics.DevicePlatform_NOTIFI_ELITE;
    }

    public void setCurrentSipAccount(String currentSipAccount) {
        this.currentSipAccount = currentSipAccount;
    }

    public void OnIPDetectStart() {
        ip_detect_start_ts = System.currentTimeMillis();
    }

    /**
     * Maps the detection outcome to MakeType, 1 for a direct IP call and 0 for a SIP call;
     * requires OnMakecallStart to have created the record.
     */
    public void OnIPDetectEnd(boolean isIPCall) {
        ip_detect_end_ts = System.currentTimeMillis();
        if(isIPCall) {
            statistics.MakeType = LSMakecallStatistics.MakeCallType_PJSIP_IP_CALL;
        } else {
            statistics.MakeType = LSMakecallStatistics.MakeCallType_PJSIP_SIP_CALL;
        }
    }
    /**
     * Fills the client SIP account set earlier through setCurrentSipAccount, then serialises and
     * uploads in one step.
     */
    public void OnLivefeedEnd(String token) {
        livefeed_end_ts = System.currentTimeMillis();
        if(statistics !=null) statistics.ClientSipAccount = currentSipAccount;
        sendStatistic(getStatisticsResult(), token);
    }

    /**
     * Builds the endpoint from the CloudRepository server base and posts on a new thread, because
     * Android does not allow network I/O on the main thread; the caller gets no result back.
     */
    void sendStatistic(String json, String token) {
        CloudRepository cloudRepository = new CloudRepository();
        String serverURL = cloudRepository.Server();
        String ServiceURL = String.format("%s/api/LiveFeed/MakeCallLogging", serverURL);
        new Thread(() -> {
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(ServiceURL);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // The token goes in a Bearer header; a null token produces the literal text
                // "Bearer null".
                conn.setRequestProperty("Authorization", "Bearer "+token);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(json);
                os.flush();
                os.close();
                int responseCode = conn.getResponseCode();
                StringBuilder sb;
                String strTemp;
                BufferedReader br;
                // On 200 the response body is only read and logged.
                if(responseCode == HttpsURLConnection.HTTP_OK) {
                    sb = new StringBuilder();
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((strTemp = br.readLine()) != null) {
                        sb.append(strTemp).append("\n");
                    }
                    br.close();
                    Log.d(tag, "Http ok\t" + sb.toString());
                } else if(responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                    // token expired: log in again and retry a limited number of times
                    String nextToken = requestToken();
                    // The retry calls sendStatistic again, which starts another thread with the
                    // same JSON and the fresh token.
                    retryCounter--;
                    if(retryCounter > 0)
                        sendStatistic(json, nextToken);
                    Log.d(tag, "403 counter! : statistic retry:"+retryCounter);
                } else {
                    sb = new StringBuilder();
                    // Other status codes carry their body on the error stream, not the input
                    // stream.
                    br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    while ((strTemp = br.readLine()) != null) {
                        sb.append(strTemp).append("\n");
                    }
                    Log.e(tag, "Http failure:" + responseCode + ":" + sb.toString());
                    br.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also runs after an exception, so the connection is released on every path.
                if(conn != null) conn.disconnect();
            }
        }).start();
    }

    /**
     * Logs in again with the stored email and password, stores any new token in the shared static
     * data, and returns its access token or null when login fails.
     */
    String requestToken () {
        String email = MainActivity.StaticData.getEmail();
        String password = MainActivity.StaticData.getPassword();
        Token token = MainActivity.mCloudRepository.Login(null, email, password);
        if(token != null)
            MainActivity.StaticData.setAToken(token);
        return token!=null?token.access_token:null;
    }


    /**
     * Merges the PJ call statistics into the record, computes durations in seconds, and serialises
     * it; for example, detection from 1000 ms to 3500 ms gives DetectIPCostTime 2.5.
     */
    public String getStatisticsResult() {
        try {
            LSStatisticTool.PJStatistic pjStatistic = tool.getPJStatistic();
            if(pjStatistic != null) {
                try {
                    statistics.hasAudio = pjStatistic.hasAudio;
                    statistics.hasICE = pjStatistic.hasICE;
                    statistics.hasRtcp = pjStatistic.hasRTCP;
                    statistics.hasStun = pjStatistic.hasStun;
                    statistics.hasTurn = pjStatistic.hasTurn;
                    statistics.hasVideo = pjStatistic.hasVideo;
                    statistics.IsSuccessSipRegister = pjStatistic.isSuccessSipRegister;
                    statistics.ReadyCostTime = pjStatistic.ReadyCostTime;
                    statistics.ConnectCostTime = pjStatistic.ConfirmCostTime;
                    // A call counts as successful only when both audio and video were present; a
                    // null flag throws on unboxing, the inner catch logs it, and the success field
                    // stays unset.
                    statistics.IsMakecallSuccess = statistics.hasVideo && statistics.hasAudio?true:false;
                } catch(Exception e) {
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            } else {
                Log.e(this.getClass().getName(), "pjStatistic is null");
            }


            statistics.DetectIPCostTime = (ip_detect_end_ts-ip_detect_start_ts)/1000.0;
            statistics.AllCostTime = (livefeed_end_ts - make_call_start_ts)/1000.0;
            // Dates such as ClientMakecallTime are written in the locale's long date and time
            // style rather than as numbers.
            Gson gson = new GsonBuilder().setDateFormat(DateFormat.LONG, DateFormat.LONG).create();
            return  gson.toJson(statistics);
        }catch (Exception e) {
            return e.getMessage();
        }
    }
    private void log(String m) {
    }
}
