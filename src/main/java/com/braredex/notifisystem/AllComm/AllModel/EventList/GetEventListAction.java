/*
 * Callback that hands back an ErrorEnum status with a List of IEventData entries.
 */
package com.braredex.notifisystem.AllComm.AllModel.EventList;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

import java.util.List;

public interface GetEventListAction {

    public void Result(ErrorEnum errorEnum, List<IEventData> NotifiEventList);
}
