/*
 * Class with no members, so its instances carry no state.
 */
package com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting;

public class DeviceSetting {


}
