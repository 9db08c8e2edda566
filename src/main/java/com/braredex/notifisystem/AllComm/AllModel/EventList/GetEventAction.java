/*
 * Callback that hands back an ErrorEnum status with one IEventData.
 */
package com.braredex.notifisystem.AllComm.AllModel.EventList;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

public interface GetEventAction {

    public void Result(ErrorEnum errorEnum, IEventData notifiEvent);
}
