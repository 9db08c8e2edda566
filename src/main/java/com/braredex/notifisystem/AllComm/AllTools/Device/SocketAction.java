/*
 * Callback for ISocket.Send; Result hands over one ISocketPacketData.
 */
package com.braredex.notifisystem.AllComm.AllTools.Device;

public interface SocketAction {
    void Result(ISocketPacketData iSocketPacketData);
}
