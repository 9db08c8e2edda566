/*
 * Empty interface, so any class can implement it without adding members.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.AdavancedSettings;

public interface IAdavancedSettingsData {
}
