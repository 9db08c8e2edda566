/*
 * Asks the host to go to the main screen.
 */
package com.braredex.notifisystem.Fragment.Callback;

public interface MainCallback {
    public void ToMain();
}
