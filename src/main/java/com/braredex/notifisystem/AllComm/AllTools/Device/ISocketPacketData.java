/*
 * Exposes a packet's command, parameter length, parameters, CRC16 and status, each as a raw byte
 * array.
 */
package com.braredex.notifisystem.AllComm.AllTools.Device;

public interface ISocketPacketData {

    public byte[] getCommand();

    public byte[] getParameterLen();

    public byte[] getParameters();

    public byte[] getCRC16();

    public byte[] getStatus();

}
