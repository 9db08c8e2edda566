/*
 * Turns one JSON object from the cloud's event list into public fields, with DeviceID passed in by
 * the caller. Each key is read only when present and non-null. Absent keys leave DeviceEventId at
 * 0, EventType at "", isReaded false and the other strings null.
 */
package com.braredex.notifisystem.NotifiCloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cloud event of a device. DeviceID comes from the caller, not from the JSON; keys missing or
 * null keep their defaults.
 */
public class NotifiEvent {
    public int DeviceID;
    public int DeviceEventId;
    /**
     * Starts as "" rather than null, so it stays non-null when the event has no EventType.
     */
    public String EventType = "";
    public String EventSource;
    public String EventTime;
    public String VideoClipUrl;
    public String VideoClipName;
    public String ImageFile1Url;
    public String ImageFile2Url;
    /**
     * Filled from the JSON key "ReadState", not from a key of its own name.
     */
    public boolean isReaded = false;

    public NotifiEvent(int deviceId, JSONObject jsonObject) {
        this.DeviceID = deviceId;
        try {
            if (!jsonObject.isNull("DeviceEventId"))
                DeviceEventId = jsonObject.getInt("DeviceEventId");
            if (!jsonObject.isNull("EventType"))
                EventType = jsonObject.getString("EventType");
            if (!jsonObject.isNull("EventSource"))
                EventSource = jsonObject.getString("EventSource");
            if (!jsonObject.isNull("EventTime"))
                EventTime = jsonObject.getString("EventTime");
            if (!jsonObject.isNull("VideoClipUrl"))
                VideoClipUrl = jsonObject.getString("VideoClipUrl");
            if (!jsonObject.isNull("VideoClipName"))
                VideoClipName = jsonObject.getString("VideoClipName");
            if (!jsonObject.isNull("ImageFile1Url"))
                ImageFile1Url = jsonObject.getString("ImageFile1Url");
            if (!jsonObject.isNull("ImageFile2Url"))
                ImageFile2Url = jsonObject.getString("ImageFile2Url");
            if (!jsonObject.isNull("ReadState"))
                isReaded = jsonObject.getBoolean("ReadState");
        } catch (JSONException e) {
            // A wrongly typed value, such as a non-numeric DeviceEventId or a ReadState that is
            // not a boolean, throws here and stops parsing at that key. Fields read before it keep
            // their values, and later ones stay at their defaults.
            e.printStackTrace();
        }
    }
}
