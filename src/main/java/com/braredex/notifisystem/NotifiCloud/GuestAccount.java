/*
 * Holds one guest account, built either from given values or from a JSON object whose missing or
 * null keys keep the field defaults of 0, null and false.
 */
package com.braredex.notifisystem.NotifiCloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One guest of a device ("AccountName", "SerialNo", "IsChecked").
 */
public class GuestAccount {
    public int SerialNo;
    public String AccountName;
    public boolean IsChecked;

    public GuestAccount(int serialNo, String accountName, boolean isChecked) {
        this.SerialNo = serialNo;
        this.AccountName = accountName;
        this.IsChecked = isChecked;
    }

    public GuestAccount(JSONObject jsonObject) {
        // A value of the wrong type throws JSONException, which is printed and stops parsing, so
        // the keys after it keep their defaults.
        try {
            if (!jsonObject.isNull("AccountName"))
                AccountName = jsonObject.getString("AccountName");
            if (!jsonObject.isNull("SerialNo"))
                SerialNo = jsonObject.getInt("SerialNo");
            if (!jsonObject.isNull("IsChecked"))
                IsChecked = jsonObject.getBoolean("IsChecked");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
