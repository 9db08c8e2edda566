/*
 * Holds private references to a device list, an ISip object, and the current device's settings and
 * event list. All four fields are private, so only code inside this class can set or read them.
 */
package com.braredex.notifisystem.AllComm.AllModel;

import com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.IDeviceSetting;
import com.braredex.notifisystem.AllComm.AllModel.DevicsList.IDeviceList;
import com.braredex.notifisystem.AllComm.AllModel.EventList.IEventList;
import com.braredex.notifisystem.AllComm.AllTools.Device.ISip;

public class User {
    private IDeviceList DeviceList;
    private ISip sip;

    private IDeviceSetting currentDeviceSetting;
    private IEventList currentDeviceEventList;

}
