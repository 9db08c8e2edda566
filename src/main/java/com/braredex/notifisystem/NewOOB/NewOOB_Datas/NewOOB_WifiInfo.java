/*
 * Wraps one scanned Wi-Fi network for the setup flow: a name that falls back to "Unknown" when
 * null, an encryption flag, and a four-step strength bucket from WifiInfo.SignalStrength.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import com.braredex.notifisystem.Fragment.WifiInfo;

/**
 *  wifi情報,安全性,訊號
 */
public class NewOOB_WifiInfo {

    public String SSID = "Unknown";//連線時要用的ID
    public boolean isEncrypt;//是否要密碼
    public WifiInfo.SignalStrength signalStrength;//訊號強度


    public NewOOB_WifiInfo(String ssid,int signal,boolean flgEncrypt){

        if (ssid!=null)SSID = ssid;

        // Buckets the signal by thresholds of 75, 50 and 25, so 80 gives High, 60 Med, 30 Low and
        // 10 veryLow. Each boundary value belongs to the higher bucket, so 50 is Med.
        if (signal>=75)     signalStrength = WifiInfo.SignalStrength.High;
        else if (signal>=50)signalStrength = WifiInfo.SignalStrength.Med;
        else if (signal>=25)signalStrength = WifiInfo.SignalStrength.Low;
        else signalStrength = WifiInfo.SignalStrength.veryLow;

        isEncrypt = !flgEncrypt;

    }


    public enum SignalStrength {
        veryLow,Low,Med,High
    }

}
