/*
 * Empty interface, so implementers need to provide nothing.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.AdavancedSettings;

public interface IMultipleUserData {
}
