/*
 * Two-valued outcome of a connection attempt: success or failure.
 */
package com.braredex.notifisystem.NotifiSystemUtils;

public enum ConnectResult {
    success,
    failure
}
