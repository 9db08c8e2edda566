package com.braredex.notifisystem.NotifiSystemUtils;

/**
 * Framing of the device set-up link (TCP, each frame AES128Bytes-encrypted and sent as Base64 text).
 * Request: [cmd:1][len:1][params:len][crc16:2]. Reply: [cmd:1][len:1][params:len][status:1][crc16:2],
 * one Base64 line ending in '\n'. CRC-16/MODBUS (poly 0xA001 reflected, init 0xFFFF) over every byte
 * before it, low byte first. Command codes: see CommandType, 0x01..0x0C.
 */
public class TCPSignalAnalysis {
    public enum CommandType {
        StartCommunication(0x01),
        GetScannedWifiSSIDNum(0x02),
        GetScannedWifiSSID(0x03),
        SendCloudID(0x04),
        GetMacAddress(0x05),
        SendGMT(0x06),
        SendCommandType(0x07),
        SendServer(0x08),
        SendWifiSSID(0x09),
        SendWifiPWD(0x0A),
        SendDeviceName(0x0B),
        EndCommunication(0x0C);

        final byte code;

        CommandType(int code) {
            this.code = (byte) code;
        }
    }

    public static byte getCommandBytes(CommandType commandType) {
        return commandType.code;
    }

    public static byte[] getTCPSingalBytes(CommandType commandType, byte[] params) {
        if (params.length > 255)
            throw new IllegalArgumentException(commandType + ": parameters longer than 255 bytes");
        byte[] packet = new byte[params.length + 4];
        packet[0] = commandType.code;
        packet[1] = (byte) params.length;
        System.arraycopy(params, 0, packet, 2, params.length);
        int crc = crc16(packet, params.length + 2);
        packet[params.length + 2] = (byte) crc;
        packet[params.length + 3] = (byte) (crc >> 8);
        return packet;
    }

    public static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    public static String toHex(byte b) {
        return String.format("0x%02x", b & 0xFF);
    }
}
