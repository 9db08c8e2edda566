/*
 * Sends command and parameter byte arrays, answering through a SocketAction callback.
 */
package com.braredex.notifisystem.AllComm.AllTools.Device;

public interface ISocket {
    public void Send(byte[] Command , byte[] Parameters, SocketAction action) throws Exception;
}
