/*
 * Callback that returns a status together with a list of WifiData entries.
 */
package com.braredex.notifisystem.AllComm.AllModel.AddDevice;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

import java.util.List;

public interface GetWifiListAction {
    void Result (ErrorEnum errorEnum, List<WifiData> WifiList);

}
