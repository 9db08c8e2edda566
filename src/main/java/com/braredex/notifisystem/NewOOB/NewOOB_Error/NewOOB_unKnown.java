/*
 * Checked exception carrying no message, with only a no-argument constructor.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Error;

public class NewOOB_unKnown extends Exception {

    public NewOOB_unKnown() {
    }
}
