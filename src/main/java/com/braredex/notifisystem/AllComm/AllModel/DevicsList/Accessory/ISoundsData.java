/*
 * Empty interface, so implementing it requires no methods.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.Accessory;

public interface ISoundsData {
}
