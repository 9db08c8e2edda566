/*
 * Device setup operations that report back through a callback instead of a return value.
 */
package com.braredex.notifisystem.AllComm.AllModel.AddDevice;

import com.braredex.notifisystem.AllComm.AllModel.Action;

public interface IDeviceAPMode {
    void isInAPMode (Action action);
    void getWifiList (GetWifiListAction action);
    void SetUp(SetUpData data, Action action);

}
