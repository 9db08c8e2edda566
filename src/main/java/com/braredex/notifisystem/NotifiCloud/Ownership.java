/*
 * Reads the activation and ownership flags from a cloud JSON object; keys that are missing or null
 * keep the field defaults.
 */
package com.braredex.notifisystem.NotifiCloud;

import android.util.Log;

import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;

import org.json.JSONException;
import org.json.JSONObject;

public class Ownership {
    public Ownership(JSONObject actJa) {
        Log.d("從雲端取得資料", "Ownership->->->->->:" + new String(EncrypAES.Encrytor(actJa.toString())));
        try {
            if (!actJa.isNull("Activation"))                                                 // 接著取得啟動狀態
                this.Activation = actJa.getBoolean("Activation");
            if (!actJa.isNull("Ownership"))                                                 // 接著取得是否擁有授權
                this.Ownership = actJa.getBoolean("Ownership");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean Activation = false;
    /**
     * A boxed Boolean so that null can mean the cloud gave no ownership answer, distinct from
     * false.
     */
    public Boolean Ownership = null;
}
