/*
 * Mutable holder of four public strings, passed as input to IDeviceAPMode.SetUp.
 */
package com.braredex.notifisystem.AllComm.AllModel.AddDevice;

public class SetUpData {
    public String WifiName;
    public String WifiPassword;
    public String DeviceName;
    public String AccountName;

}
