/*
 * Checked exception for a token failure, built without any message.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Error;

/**
 *  TOKEN異常例外
 */
public class NewOOB_TokenExpired extends Exception {

    public NewOOB_TokenExpired() {
    }
}
