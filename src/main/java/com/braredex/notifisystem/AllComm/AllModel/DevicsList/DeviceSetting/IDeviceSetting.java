/*
 * Per-device operations that each take an Android Context and the target IDeviceData. None returns
 * data directly; each reports only an ErrorEnum status through its Action callback.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting;

import android.content.Context;

import com.braredex.notifisystem.AllComm.AllModel.Action;
import com.braredex.notifisystem.AllComm.AllModel.DevicsList.IDeviceData;

import java.util.List;

public interface IDeviceSetting {
    void RefreshNotifi (Context context , IDeviceData deviceData, Action action);
    /**
     * cmd holds the command strings to send for the given device, and the outcome arrives only as
     * a status.
     */
    void Send (Context context , IDeviceData deviceData, List<String> cmd, Action action);
    void RefreshSetting (Context context , IDeviceData deviceData,Action action);
    void RefreshGuestAccount (Context context,IDeviceData deviceData, Action action);
}
