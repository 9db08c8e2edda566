/*
 * Checked exception with just the default constructor, so its message is always null.
 */
package com.braredex.notifisystem.AllComm.AllError;

public class StringError extends Exception {
}
