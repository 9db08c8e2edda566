/*
 * Empty interface that declares no methods.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.AdavancedSettings;

public interface ICimeSelectionData {
}
