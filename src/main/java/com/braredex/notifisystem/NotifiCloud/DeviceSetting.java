/*
 * Holds a device's settings parsed from a JSON object and accepts alternative key names for
 * several fields. The no-argument constructor applies the DeviceSettingInit defaults. The JSON
 * constructor starts from field initializers and overwrites only keys that are present and
 * non-null, resetting to the init defaults if any value has the wrong type.
 */
package com.braredex.notifisystem.NotifiCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSetting {
    public String AccessoryList;
    public int ChangeTune;
    public boolean Mute = false;
    public int SpeakerVolume;
    public int ChimeSelection;
    public boolean FirmwareUpgrade;
    public boolean SetFwAutoUpgrade;
    public String MotionDetectionZone;
    public boolean FlipView = false;
    public boolean AutoAdjust = false;
    public int FrameRate;
    public int VideoQuality;
    public int VideoSize;
    public int MotionDetectionSensitivity = 0;
    /**
     * These three start as true, but DeviceSettingInit sets them to false, so the two constructors
     * give different values when the key is absent.
     */
    public boolean DoorbellMute2Hour = true;
    public boolean DoorbellMuteWeekday = true;
    public boolean DoorbellMuteWeekend = true;
    public int DoorbellType;
    public String DoorbellDisabledDuration = "";



    /**
     * Defaults used by the no-argument constructor and after a parse error: empty strings,
     * ChangeTune and ChimeSelection 1, FrameRate 15, VideoQuality and VideoSize 1, FirmwareUpgrade
     * true, and SetFwAutoUpgrade and all three mute flags false.
     */
    public void DeviceSettingInit()
    {
        AccessoryList = "";
        ChangeTune = 1;
        Mute = false;
        SpeakerVolume = 0;
        ChimeSelection = 1;
        FirmwareUpgrade = true;
        MotionDetectionSensitivity = 0;
        MotionDetectionZone = "";
        FlipView = false;
        AutoAdjust = false;
        FrameRate = 15;
        VideoQuality = 1;
        VideoSize = 1;
        DoorbellMute2Hour = false;
        DoorbellMuteWeekday = false;
        DoorbellMuteWeekend = false;
        DoorbellType = 0;
        DoorbellDisabledDuration = "";
        SetFwAutoUpgrade = false;
    }


    public DeviceSetting()
    {
        DeviceSettingInit();
    }
    /**
     * DeviceSettingInit is not called first, so absent keys keep the initializers or Java
     * defaults: ChangeTune 0, AccessoryList null, DoorbellMute2Hour true. Only JSONException is
     * caught, so a null jsonObject throws NullPointerException to the caller.
     */
    public DeviceSetting(JSONObject jsonObject)
    {

            try {

                // Can be overwritten further down by AutoFirmwareUpgrade when both keys are
                // present.
                if(!jsonObject.isNull("SetFwAutoUpgrade"))
                    SetFwAutoUpgrade = jsonObject.getBoolean("SetFwAutoUpgrade");

                if(!jsonObject.isNull("AccessoryList"))
                    AccessoryList = jsonObject.getString("AccessoryList");
                // In each pair of alternative keys, the one read second wins. With
                // {"AlertTune":3,"ChangeTune":5}, ChangeTune ends as 5; with only AlertTune it is
                // 3. AlertVolume/SpeakerVolume and DoorbellDisabledDuration/DoorbellMuteTimeRange
                // follow the same order.
                if(!jsonObject.isNull("AlertTune"))
                    ChangeTune = jsonObject.getInt("AlertTune");
                if(!jsonObject.isNull("ChangeTune"))
                    ChangeTune = jsonObject.getInt("ChangeTune");
                if(!jsonObject.isNull("Mute"))
                    Mute = jsonObject.getBoolean("Mute");
                if(!jsonObject.isNull("AlertVolume"))
                    SpeakerVolume = jsonObject.getInt("AlertVolume");
                if(!jsonObject.isNull("SpeakerVolume"))
                    SpeakerVolume = jsonObject.getInt("SpeakerVolume");
                if(!jsonObject.isNull("ChimeSelection"))
                    ChimeSelection = jsonObject.getInt("ChimeSelection");
                if(!jsonObject.isNull("AutoFirmwareUpgrade"))
                    SetFwAutoUpgrade = jsonObject.getBoolean("AutoFirmwareUpgrade");
                if(!jsonObject.isNull("FirmwareUpgrade"))
                    FirmwareUpgrade = jsonObject.getBoolean("FirmwareUpgrade");
                if(!jsonObject.isNull("MotionDetectionZone"))
                    MotionDetectionZone = jsonObject.getString("MotionDetectionZone");
                if(!jsonObject.isNull("FlipView"))
                    FlipView = jsonObject.getBoolean("FlipView");
                if(!jsonObject.isNull("AutoAdjust"))
                    AutoAdjust = jsonObject.getBoolean("AutoAdjust");
                if(!jsonObject.isNull("FrameRate"))
                    FrameRate = jsonObject.getInt("FrameRate");
                if(!jsonObject.isNull("VideoQuality"))
                    VideoQuality = jsonObject.getInt("VideoQuality");
                if(!jsonObject.isNull("VideoSize"))
                    VideoSize = jsonObject.getInt("VideoSize");
                if(!jsonObject.isNull("MotionDetectionSensitivity"))
                    MotionDetectionSensitivity = jsonObject.getInt("MotionDetectionSensitivity");
                if(!jsonObject.isNull("DoorbellMute2Hour"))
                    DoorbellMute2Hour = jsonObject.getBoolean("DoorbellMute2Hour");
                if(!jsonObject.isNull("DoorbellMuteWeekday"))
                    DoorbellMuteWeekday = jsonObject.getBoolean("DoorbellMuteWeekday");
                if(!jsonObject.isNull("DoorbellMuteWeekend"))
                    DoorbellMuteWeekend = jsonObject.getBoolean("DoorbellMuteWeekend");
                if(!jsonObject.isNull("DoorbellDisabledDuration"))
                    DoorbellDisabledDuration = jsonObject.getString("DoorbellDisabledDuration");
                if(!jsonObject.isNull("DoorbellMuteTimeRange"))
                    DoorbellDisabledDuration = jsonObject.getString("DoorbellMuteTimeRange");
                if(!jsonObject.isNull("DoorbellType"))
                    DoorbellType = jsonObject.getInt("DoorbellType");
            } catch (JSONException e) {
                // Reached when a value has the wrong type; reinitializing discards every value
                // already read, so the object holds only defaults.
                DeviceSettingInit();
                e.printStackTrace();
            }

    }
}
