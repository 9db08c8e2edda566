/*
 * Class with no members beyond its implicit no-argument constructor.
 */
package com.braredex.notifisystem.AllComm.All_Methodes;

public class WifiNet_Methodes {
}
