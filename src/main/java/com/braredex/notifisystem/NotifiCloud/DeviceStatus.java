/*
 * Builds a device status from a JSON object; all parsing is done by the NewOOB_DeviceStatus
 * constructor.
 */
package com.braredex.notifisystem.NotifiCloud;

import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_DeviceStatus;

import org.json.JSONObject;

public class DeviceStatus extends NewOOB_DeviceStatus {
    public DeviceStatus(JSONObject jSONObject_DeviceStatus){
        super(jSONObject_DeviceStatus);
    }
}
