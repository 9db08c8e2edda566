/*
 * Empty interface that shares its simple name with one in Accessory.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.AdavancedSettings;

public interface INamePotoData {
}
