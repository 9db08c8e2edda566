/*
 * Marker interface with no members, the element type that GetEventAction and GetEventListAction
 * deliver.
 */
package com.braredex.notifisystem.AllComm.AllModel.EventList;

public interface IEventData {
}
