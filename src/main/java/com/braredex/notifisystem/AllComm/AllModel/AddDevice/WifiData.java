/*
 * Its fields are package-private, so code outside this package cannot read them directly.
 */
package com.braredex.notifisystem.AllComm.AllModel.AddDevice;

public class WifiData {
    boolean havepassword;
    int Strength;
    String Name;
}
