/*
 * Marker interface with no members; implementing it only tags a class.
 */
package com.braredex.notifisystem.AllComm.AllTools.Phone;

public interface PhoneFileTools {
}
