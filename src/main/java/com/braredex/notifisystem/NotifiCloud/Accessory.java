/*
 * Holds one accessory's cloud data, filled from a JSON object together with the parent device's
 * id, key and SIP name. Parsing remaps the tune code to a local index. For a custom icon, it
 * passes the icon string to MainActivity.StaticData under a key built from the device id,
 * accessory id and checksum.
 */
package com.braredex.notifisystem.NotifiCloud;

import com.braredex.notifisystem.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Accessory {
    public int DeviceId;
    public String SIPName;
    public String DeviceKey;
    public int AccessoryTune = 0;
    public int AccessoryId;
    public String AccessoryName;
    public String AccessoryIcon;
    public boolean IsDefaultIcon = true;
    /**
     * Starts as an empty string so that a missing key never leaves it null.
     */
    public String AccessoryKey = "";
    public String AccessoryType;
    public String AccessoryChecksum;
    public Accessory() {
    }

    /**
     * Each field is read only when its key is present and not JSON null; otherwise the initializer
     * or Java default stays. A JSONException partway through keeps the fields already read, leaves
     * the rest at their defaults and skips the icon step.
     */
    public Accessory(JSONObject jsonObject , String Key, int DeviceId, String SIPName) {
        this.DeviceId = DeviceId;
        this.SIPName = SIPName;
        this.DeviceKey = Key;
        try {
            if (!jsonObject.isNull("AccessoryTune")) {
                this.AccessoryTune = jsonObject.getInt("AccessoryTune");
                this.AccessoryTune = changAccessoryTune(AccessoryTune);
            }

            if (!jsonObject.isNull("IsDefaultIcon"))
                this.IsDefaultIcon = jsonObject.getBoolean("IsDefaultIcon");
            if (!jsonObject.isNull("AccessoryId"))
                this.AccessoryId = jsonObject.getInt("AccessoryId");
            if (!jsonObject.isNull("AccessoryName"))
                this.AccessoryName = jsonObject.getString("AccessoryName");
            if (!jsonObject.isNull("AccessoryIcon"))
                this.AccessoryIcon = jsonObject.getString("AccessoryIcon");
            if (!jsonObject.isNull("AccessoryType"))
                this.AccessoryType = jsonObject.getString("AccessoryType");
            if (!jsonObject.isNull("AccessoryKey"))
                this.AccessoryKey = jsonObject.getString("AccessoryKey");
            if (!jsonObject.isNull("AccessoryChecksum"))
                this.AccessoryChecksum = jsonObject.getString("AccessoryChecksum");

            // Runs after all fields are parsed so that AccessoryId is available for the key.
            // DeviceId 7, AccessoryId 3 and checksum "ab" give "_7_A_3_ab".
            if(this.AccessoryChecksum != null && !this.IsDefaultIcon) {
                MainActivity.StaticData.SetPicInbackToRam("_" + DeviceId + "_A_" + AccessoryId + "_" + this.AccessoryChecksum, this.AccessoryIcon);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Maps the tune index received from the cloud to the local tune index
    int changAccessoryTune(int AccessoryTune)
    {
        // For example, a cloud value of 12 becomes 2. Unlisted codes such as 16 or -1 fall through
        // to 0, the same result as code 14.
        if (AccessoryTune == 14) {
            return 0;
        } else if (AccessoryTune == 15) {
            return 1;
        } else if (AccessoryTune == 12) {
            return 2;
        } else if (AccessoryTune == 1) {
            return 3;
        } else if (AccessoryTune == 0) {
            return 4;
        } else if (AccessoryTune == 10) {
            return 5;
        } else if (AccessoryTune == 8) {
            return 6;
        } else if (AccessoryTune == 11) {
            return 7;
        } else if (AccessoryTune == 13) {
            return 8;
        } else if (AccessoryTune == 5) {
            return 9;
        } else if (AccessoryTune == 9) {
            return 10;
        } else if (AccessoryTune == 2) {
            return 11;
        } else if (AccessoryTune == 3) {
            return 12;
        } else if (AccessoryTune == 4) {
            return 13;
        } else if (AccessoryTune == 6) {
            return 14;
        } else if (AccessoryTune == 7) {
            return 15;
        }
        return 0;
    }
}
