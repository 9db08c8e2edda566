/*
 * Marker interface with no members; implementing classes carry only this type.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.FeatureSettings;

public interface IFeatureData {
}
