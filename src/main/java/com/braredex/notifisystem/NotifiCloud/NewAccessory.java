/*
 * Parses one accessory from a JSON object into public fields for id, name, type and key.
 */
package com.braredex.notifisystem.NotifiCloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accessory the cloud has just synced for a device; keys missing or null keep their defaults.
 */
public class NewAccessory {
    public int AccessoryId;
    public String AccessoryName;
    public String AccessoryType;
    /**
     * Starts empty rather than null, so a missing key still gives a non-null string; the name and
     * type stay null.
     */
    public String AccessoryKey = "";

    public NewAccessory(JSONObject jsonObject) {
        // The first value that cannot be read as the expected type stops parsing; the exception is
        // printed, not rethrown.
        try {
            if (!jsonObject.isNull("AccessoryId"))
                AccessoryId = jsonObject.getInt("AccessoryId");
            if (!jsonObject.isNull("AccessoryName"))
                AccessoryName = jsonObject.getString("AccessoryName");
            if (!jsonObject.isNull("AccessoryType"))
                AccessoryType = jsonObject.getString("AccessoryType");
            if (!jsonObject.isNull("AccessoryKey"))
                AccessoryKey = jsonObject.getString("AccessoryKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
