/*
 * Holds device control flags and media settings parsed from a JSON object. It falls back to fixed
 * defaults when the object is null or any field fails to parse.
 */
package com.braredex.notifisystem.NotifiCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControl {
    public boolean FactorySetting;
    public boolean SyncAccessory;
    public boolean DeleteAccessory;
    public int TuneSetting;
    public boolean Mute;
    public int SpeakerVolume;
    public int ChimeSelection;
    public boolean FirmwareUpgrade;
    public boolean DeleteDevice;
    public int MotionDetectionSensitivity;
    public String MotionDetectionZone;
    public boolean FlipView;
    public boolean AutoAdjust;
    public int FrameRate;
    public int VideoQuality;
    public int VideoSize;

    /**
     * Defaults: every flag false, TuneSetting and ChimeSelection 1, volume and sensitivity 0, an
     * empty zone, FrameRate 15, and VideoQuality and VideoSize 1.
     */
    public void DeviceControlInit()
    {
        FactorySetting = false ;
        SyncAccessory = false;
        DeleteAccessory = false;
        TuneSetting = 1;
        Mute = false;
        SpeakerVolume = 0;
        ChimeSelection = 1;
        FirmwareUpgrade = false ;
        DeleteDevice = false;
        MotionDetectionSensitivity = 0;
        MotionDetectionZone = "";
        FlipView = false;
        AutoAdjust = false;
        FrameRate = 15;
        VideoQuality = 1;
        VideoSize = 1;
    }

    /**
     * Unlike DeviceSetting, every key is required here. A missing or wrongly typed key makes get*
     * throw JSONException, and the catch then resets all fields through DeviceControlInit,
     * discarding values already read. So a single absent key, such as "VideoSize", yields a fully
     * default object.
     */
    public DeviceControl(JSONObject jsonObject)
    {
        if(jsonObject==null)
            DeviceControlInit();
        else
        {
            try {
                FactorySetting = jsonObject.getBoolean("FactorySetting");
                SyncAccessory = jsonObject.getBoolean("SyncAccessory");
                DeleteAccessory = jsonObject.getBoolean("DeleteAccessory");
                TuneSetting = jsonObject.getInt("TuneSetting");
                Mute = jsonObject.getBoolean("Mute");
                SpeakerVolume = jsonObject.getInt("SpeakerVolume");
                ChimeSelection = jsonObject.getInt("ChimeSelection");
                FirmwareUpgrade = jsonObject.getBoolean("FirmwareUpgrade");
                DeleteDevice = jsonObject.getBoolean("DeleteDevice");
                MotionDetectionSensitivity = jsonObject.getInt("MotionDetectionSensitivity");
                MotionDetectionZone = jsonObject.getString("MotionDetectionZone");
                FlipView = jsonObject.getBoolean("FlipView");
                AutoAdjust = jsonObject.getBoolean("AutoAdjust");
                FrameRate = jsonObject.getInt("FrameRate");
                VideoQuality = jsonObject.getInt("VideoQuality");
                VideoSize = jsonObject.getInt("VideoSize");

            } catch (JSONException e) {
                e.printStackTrace();
                DeviceControlInit();
            }
        }
    }
}
