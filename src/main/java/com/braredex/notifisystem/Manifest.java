/*
 * Holds this app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.braredex.notifisystem;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.braredex.notifisystem.permission.C2D_MESSAGE";
    }
}
