/*
 * Wraps a private list of NotifiSystem entries that only this class can reach.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList;

import com.braredex.notifisystem.NotifiCloud.NotifiSystem;

import java.util.List;

public  class DeviceList {

    private List<NotifiSystem> DeviceSystems;

}
