/*
 * Holds no data: its constructor accepts a JSONObject and reads nothing from it.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import org.json.JSONObject;

public class NewOOB_DeviceControl {
    public NewOOB_DeviceControl(JSONObject jsonObject){

    }
}
