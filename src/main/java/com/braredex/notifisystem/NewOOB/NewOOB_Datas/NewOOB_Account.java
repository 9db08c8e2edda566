/*
 * Reads an account record from a server JSON object, taking AccountName, SerialNo and IsChecked
 * only when each one is present and not null.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOOB_Account {
    /**
     * "AccountName"
     */
    public String AccountName;
    /**
     * "SerialNo"
     */
    public int 雲端序列號;
    /**
     * "IsChecked"
     */
    public boolean IsChecked;

    /**
     * A JSONException stops parsing and leaves the remaining fields at null, 0 or false.
     */
    public NewOOB_Account(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("AccountName")) {
                AccountName = jsonObject.getString("AccountName");
            }
            if (!jsonObject.isNull("SerialNo")) {
                雲端序列號 = jsonObject.getInt("SerialNo");
            }
            if (!jsonObject.isNull("IsChecked")) {
                IsChecked = jsonObject.getBoolean("IsChecked");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
