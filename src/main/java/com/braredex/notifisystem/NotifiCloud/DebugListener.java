/*
 * Callback interface that receives a message type and a message string.
 */
package com.braredex.notifisystem.NotifiCloud;

public interface DebugListener {
    void Listener(String MessageType, String message);
}
