/*
 * Empty interface that the device methods use as their device type.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList;

public interface IDeviceData {

}
