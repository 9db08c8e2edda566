/*
 * Checked exception for a failed network request, built with a message.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Error;

/**
 *  網路請求異常例外
 */
public class NewOOB_HttpError extends Exception {

    public NewOOB_HttpError(String message) {
        super(message);
    }
}
