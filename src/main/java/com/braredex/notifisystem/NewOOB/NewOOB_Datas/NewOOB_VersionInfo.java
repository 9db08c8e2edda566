/*
 * Holds device, MCU and app version strings. They stay null until callers assign them.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

public class NewOOB_VersionInfo {

    public String DeviceVersion;
    public String DeviceMcuVersion;
    public String AppVersion;

    public NewOOB_VersionInfo(){

    }

}
