/*
 * Empty interface with no methods to implement.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.AdavancedSettings;

public interface IAddAccessoryNameData {

}
