/*
 * Marker interface with no members; implementing it only tags a class.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.FeatureSettings.Mute;

public interface IMuteSettingData {
}
