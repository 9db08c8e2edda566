/*
 * Holds one push setting: an on flag, an email flag, per-weekday flags, an always-on flag, start
 * and end times, and the user's time zone. NewOOB_Setting keeps a list of these.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import org.json.JSONObject;

public class NewOOB_NotifiSetting {

    public boolean 推播是否開啟;
    public boolean 是否發送Email;
    public boolean[] 星期幾開啟;
    public boolean 是否總是開啟;
    public int[] 開啟與結束時間;
    public int 使用者時區;


    public NewOOB_NotifiSetting(JSONObject jSONObject){

    }

}
