/*
 * Empty interface that shares its simple name with one in AdavancedSettings.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.Accessory;

public interface INamePotoData {
}
