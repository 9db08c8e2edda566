/*
 * Callback that returns a status together with a single IDeviceData.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

public interface GetDeviceAction {
    void Result (ErrorEnum errorEnum, IDeviceData NotifiSystemList);

}
