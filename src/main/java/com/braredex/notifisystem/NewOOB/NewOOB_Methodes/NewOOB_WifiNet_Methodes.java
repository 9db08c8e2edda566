/*
 * Declares a public class that has no fields or methods.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Methodes;

public class NewOOB_WifiNet_Methodes {
}
