/*
 * Checked exception that carries only the message string the caller passes in.
 */
package com.braredex.notifisystem.AllComm.AllError;

public class CustomizeError extends Exception {
    public CustomizeError(String message) {
        super(message);
    }
}
