/*
 * Declares an empty public class with no fields or methods.
 */
package com.braredex.notifisystem.NewOOB;

public class NewOOB_virtualClounds {
}
