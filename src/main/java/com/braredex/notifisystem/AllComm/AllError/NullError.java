/*
 * CustomizeError subtype that adds only a distinct type to catch on.
 */
package com.braredex.notifisystem.AllComm.AllError;

public class NullError extends CustomizeError {

    public NullError(String message) {
        super(message);
    }

}
