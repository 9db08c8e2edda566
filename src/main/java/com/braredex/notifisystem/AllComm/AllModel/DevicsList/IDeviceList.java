/*
 * Device list operations that report through callbacks, either as a status alone or as a status
 * with IDeviceData results.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList;

import android.content.Context;

import com.braredex.notifisystem.AllComm.AllModel.Action;

public interface IDeviceList {
    void Init();
    void GetDeviceListsData(Context context, GetDeviceListAction action);
    /**
     * Reports only a status, unlike the Get methods, which also pass back data.
     */
    void RefreshDeviceListsData (Context context, Action action);
    void GetChangedDeviceListsData (Context context, GetDeviceListAction action);

    void GetDeviceData(Context context, String DeviceID, int retry, GetDeviceAction action);

}
