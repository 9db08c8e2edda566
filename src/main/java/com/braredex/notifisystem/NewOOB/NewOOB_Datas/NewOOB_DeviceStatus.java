/*
 * Parses the device's DeviceStatus JSON block into flags, network details and firmware details;
 * NewOOB_Device builds one and reads IotMessageFlag and MdzSettingFlag from it. Each field is set
 * only when its key is present and non-null. Missing keys keep the initial values: false, an empty
 * string, 0 for WiFiStrength and null for NotifiFwVersion.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOOB_DeviceStatus {


    public boolean IotMessageFlag = false;//是否開啟iot服務
    public boolean MdzSettingFlag = false;//是否開啟移動偵測
    public String IPAddress = "";//設備目前區域網路的 ip 位置
    public int WiFiStrength;//設備目前所連接 WiFi 訊號強度
    public String NotifiFwVersion;//notifi firmware 的目前版本
    public String McuFwVersion = "";//mcu  firmware 的目前版本


    public NewOOB_DeviceStatus(JSONObject jSONObject_DeviceStatus){

        // A JSONException, such as a non-numeric WiFiStrength, skips the reads that follow it.
        try {
            if (!jSONObject_DeviceStatus.isNull("IotMessageFlag"))
                IotMessageFlag = jSONObject_DeviceStatus.getBoolean("IotMessageFlag");

            if (!jSONObject_DeviceStatus.isNull("MdzSettingFlag"))
                MdzSettingFlag = jSONObject_DeviceStatus.getBoolean("MdzSettingFlag");

            if (!jSONObject_DeviceStatus.isNull("WiFiStrength"))
                WiFiStrength = jSONObject_DeviceStatus.getInt("WiFiStrength");

            if (!jSONObject_DeviceStatus.isNull("NotifiFwVersion"))
                NotifiFwVersion = jSONObject_DeviceStatus.getString("NotifiFwVersion");

            // The JSON key is spelled IpAddress while the field is IPAddress.
            if (!jSONObject_DeviceStatus.isNull("IpAddress"))
                IPAddress = jSONObject_DeviceStatus.getString("IpAddress");

            if (!jSONObject_DeviceStatus.isNull("McuFwVersion"))
                McuFwVersion = jSONObject_DeviceStatus.getString("McuFwVersion");



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
