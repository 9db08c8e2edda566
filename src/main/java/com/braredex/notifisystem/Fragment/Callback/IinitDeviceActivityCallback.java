/*
 * Host contract for device setup: fragments move between setup steps, toggle loading, store and
 * read the user's entries by inputType key, and share the Wi-Fi list the device reports.
 */
package com.braredex.notifisystem.Fragment.Callback;

import com.braredex.notifisystem.Fragment.WifiInfo;

import java.util.ArrayList;

public interface IinitDeviceActivityCallback {
    public void toggleLoading(boolean mode);
    public void switchPage(page page);
    public enum page
    {
        overview,
        connectToNetwork,
        wifiList,
        password,
        nameNotifiSystem,
        Result,
        Updata
    }
    /**
     * 請在 進行 InputActivity 前 進行呼叫
     * ***/
    public void storageData(inputType key,String Data);
    /**
     * Returns what storageData kept under the same key.
     */
    public String getData(inputType key);
    public enum inputType
    {
        SSID,
        Password,
        NotifiSystemName,
        NotifiSystemType,
        IsLow

    }
    void setWiFiListFromNotifiSystem(ArrayList<WifiInfo> wifiInfoList);
    ArrayList<WifiInfo> getWiFiListFromNotifiSystem();
}
