/*
 * Sends a command string to the SipIP address and receives through an Action callback; both take a
 * Context and may throw.
 */
package com.braredex.notifisystem.AllComm.AllTools.Device;

import android.content.Context;

import com.braredex.notifisystem.AllComm.AllModel.Action;

public interface ISip {
    public void Send(Context context, String SipIP, String Command) throws Exception;
    public void Receive(Context context, Action action) throws Exception;
}
