/*
 * Exposes a single public string constant named DevelopmentVersion to other classes.
 */
package com.braredex.notifisystem;

public class DevelopmentVersion {

    public static final String DevelopmentVersion = "";

}
