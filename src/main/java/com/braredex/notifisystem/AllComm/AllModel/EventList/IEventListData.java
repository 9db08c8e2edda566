/*
 * Delivers a list through GetEventListAction, or one entry chosen by protocol and device id
 * through GetEventAction.
 */
package com.braredex.notifisystem.AllComm.AllModel.EventList;

import android.content.Context;

public interface IEventListData {

    public void GetDeviceListsData(Context context, GetEventListAction getEventListAction);

    public void GetDeviceData(Context context, String Protocol, int Device_id, GetEventAction getEventAction);
}
