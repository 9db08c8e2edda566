/*
 * Callback that returns a status together with a list of IDeviceData entries.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

import java.util.List;

public interface GetDeviceListAction {
    void Result (ErrorEnum errorEnum, List<IDeviceData> NotifiSystemList);

}
