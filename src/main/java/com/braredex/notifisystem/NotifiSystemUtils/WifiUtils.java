/*
 * Builds a WifiConfiguration from the SSID and password, updates a saved network with the same
 * quoted SSID or otherwise adds it, then switches the phone over. Returns false on null manager or
 * SSID, or when no network id is obtained. Otherwise it returns the result of enableNetwork.
 */
package com.braredex.notifisystem.NotifiSystemUtils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the phone to a Wi-Fi network (WPA-PSK, or open when the password is empty), leaving the
 * network it is on now.
 */
public class WifiUtils {
    public boolean createWifi(WifiManager wifiManager, String ssid, String password) {
        if (wifiManager == null || ssid == null)
            return false;
        if (!wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        // Saved networks keep their SSID in quotes, so HomeNet must become "HomeNet" for the match
        // at the saved-network loop to find it.
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = -1;
        try {
            List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
            if (configured != null) {
                for (WifiConfiguration existing : configured) {
                    if (config.SSID.equals(existing.SSID)) {
                        config.networkId = existing.networkId;
                        networkId = wifiManager.updateNetwork(config);
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Also reached when updateNetwork itself returns -1, so a refused update still tries a
        // fresh add.
        if (networkId == -1)
            networkId = wifiManager.addNetwork(config);
        if (networkId == -1)
            return false;
        // enableNetwork with true disables every other network, and reconnect then makes the phone
        // join the chosen one.
        wifiManager.disconnect();
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return enabled;
    }
}
