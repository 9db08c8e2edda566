/*
 * Empty interface, so implementers need to provide nothing.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.AccountSettings;

public interface IUpdatePasswordData {
}
