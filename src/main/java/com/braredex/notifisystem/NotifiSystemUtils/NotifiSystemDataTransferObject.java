/*
 * Carries four public strings: Account, NotifiSystemNamed, Password and SSID.
 */
package com.braredex.notifisystem.NotifiSystemUtils;

public class NotifiSystemDataTransferObject {
    public String Account;
    public String NotifiSystemNamed;
    public String Password;
    public String SSID;
}
