/*
 * Holds one Wi-Fi network: its SSID, a four-level signal band, and whether it is encrypted, which
 * is the inverse of the isOpen flag.
 */
package com.braredex.notifisystem.Fragment;

public class WifiInfo {
    public enum SignalStrength {
        veryLow,
        Low,
        Med,
        High
    }

    /**
     * Bands the reading: 75 or more is High, 50 to 74 Med, 25 to 49 Low, and anything lower
     * veryLow. The SSID assignment here replaces the "Unknown" default, even with null.
     */
    public WifiInfo(String SSID, int signal, boolean isOpen){
        this.SSID = SSID;
        if (signal >= 75)
            signalStrength = SignalStrength.High;
        else if (signal < 75 && signal >= 50)
            signalStrength = SignalStrength.Med;
        else if ( signal < 50 && signal >= 25 )
            signalStrength = SignalStrength.Low;
        else
            signalStrength = SignalStrength.veryLow;

        if (isOpen)
            isEncrypt = false;
        else
            isEncrypt = true;
    }
    String SSID = "Unknown";
    boolean isEncrypt;
    WifiInfo.SignalStrength signalStrength;
}
