/*
 * Two callbacks, each given a pass flag and message, returning boolean.
 */
package com.braredex.notifisystem.NotifiSystemUtils;

public interface ResultCallback {
    boolean CBonStart(boolean isPass, String msg);

    boolean CBonEnd(boolean isPass, String msg);
}
