/*
 * Declares Init, then getting one event by index, getting all events, and saving by index, each
 * taking a Context and an Action.
 */
package com.braredex.notifisystem.AllComm.AllModel.EventList;

import android.content.Context;

import com.braredex.notifisystem.AllComm.AllModel.Action;

public interface IEventList {
    public void Init();

    public void getEvent(Context context, int index, Action action);

    public void getEventList(Context context, Action action);

    public void SaveEvent(Context context, int index, Action action);
}
