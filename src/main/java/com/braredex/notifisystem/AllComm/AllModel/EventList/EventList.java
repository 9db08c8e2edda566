/*
 * Holds a private list of NotifiEvent objects alongside three no-argument methods, each declared
 * to throw Exception.
 */
package com.braredex.notifisystem.AllComm.AllModel.EventList;

import com.braredex.notifisystem.NotifiCloud.NotifiEvent;

import java.util.List;

public class EventList {
    private List<NotifiEvent> NotifiEvent;

    public void GetDeviceListsData() throws Exception {

    }

    public void RefreshDeviceListsData() throws Exception {

    }

    public void GetDeviceData() throws Exception {

    }
}
