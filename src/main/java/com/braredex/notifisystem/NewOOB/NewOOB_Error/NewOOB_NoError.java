/*
 * Checked exception with no message; its constructor takes no arguments.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Error;

/**
 *  沒有異常例外
 */
public class NewOOB_NoError extends Exception {
    public NewOOB_NoError() {
    }
}
