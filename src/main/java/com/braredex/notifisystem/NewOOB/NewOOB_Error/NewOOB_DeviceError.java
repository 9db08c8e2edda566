/*
 * Checked exception for device failures; its only constructor requires a message.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Error;

/**
 *  設備異常例外
 */
public class NewOOB_DeviceError extends Exception {

    public NewOOB_DeviceError(String message) {
        super(message);
    }
}
