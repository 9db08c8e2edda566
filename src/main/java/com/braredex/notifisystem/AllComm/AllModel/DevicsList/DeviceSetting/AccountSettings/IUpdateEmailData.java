/*
 * Empty interface with no methods to implement.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.AccountSettings;

public interface IUpdateEmailData {
}
