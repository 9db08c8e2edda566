/*
 * Tries to reach the device directly on the local network before a call. A command packet built
 * natively from the device's MAC address is sent over UDP to port 54780, both at the device's
 * known private IP and at the subnet broadcast address, and the first reply the native parser
 * accepts ends the search. Success yields a "sip:<ip>" target and an IP call; otherwise the given
 * SIP account is returned. startMakecall then turns TURN relaying on only when no direct path was
 * found.
 */
package com.braredex.notifisystem.SipRepository;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

public class UDPDialConnect {
    /**
     * TURN is enabled exactly when detection failed, so relaying is used only for non-IP calls.
     */
    public static UDPDetectResult startMakecall(UDPDialConnectData inData) {

        UDPDetectResult result =  startJavaMakecall(inData);
        NotifiApp.enableTurn(!result.isIPCall);
        return result;
    }

    private static UDPDetectResult startCMakecall(UDPDialConnectData inData) {
        String broadcast = "255.255.255.255";
        try {
            broadcast = getBroadcast();
            if(broadcast == null) {
                broadcast = "255.255.255.255";
            }
        } catch (SocketException e) {
            broadcast = "255.255.255.255";
        }
        String ip = sendUDPToNetwork(inData.privateIP, broadcast, inData.macaddress);
        if(ip == null) {
            Log.d("UDPDialConnect", "result ip is null");
            NotifiApp.enableTurn(true);
            return new UDPDetectResult(inData.sip_account, false);
        } else {
            Log.d("UDPDialConnect", String.format("sip:%s", ip));
            NotifiApp.enableTurn(false);
            return new UDPDetectResult("sip:"+ip, true);
        }
    }

    /**
     * Up to 40 rounds with a 50 ms receive timeout each, so a silent network costs about 2 seconds
     * before falling back.
     */
    private static UDPDetectResult startJavaMakecall(UDPDialConnectData inData) {

            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                byte[] cmd_packet_max = app_cmd_packet_maker(inData.macaddress);
                InetAddress local = InetAddress.getByName(inData.privateIP);
                // When getBroadcast finds nothing it returns null, and getByName(null) resolves to
                // the loopback address.
                InetAddress broadcast = InetAddress.getByName(getBroadcast());
                DatagramPacket packet_local = new DatagramPacket(cmd_packet_max, cmd_packet_max.length, local, 54780);
                DatagramPacket packet_broadcast = new DatagramPacket(cmd_packet_max, cmd_packet_max.length, broadcast, 54780);
                boolean app_cmd_packet_rsp_parser = false;
                socket.setBroadcast(true);
                socket.setSoTimeout(50);
                // alternate between the known private IP and the subnet broadcast
                for (int i = 0; i < 40; i++) {
                    // A fresh 100-byte buffer per round; longer replies are cut to 100 bytes by
                    // the packet.
                    byte[] recvBuf = new byte[100];
                    DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                    // Even rounds target the private IP and odd rounds the broadcast, so both are
                    // tried 20 times.
                    if(i%2 ==0) {
                        socket.send(packet_local);
                    } else {
                        socket.send(packet_broadcast);
                    }
                    try {
                        socket.receive(packet);
                    }catch (SocketTimeoutException e) {
                        log("(" + i + ")SocketTimeout:"+e.getLocalizedMessage());
                        continue;
                    }
                    // The parser gets the received length, not the buffer size, so stale bytes
                    // beyond it are ignored.
                    app_cmd_packet_rsp_parser = app_cmd_packet_rsp_parser(inData.macaddress, recvBuf, packet.getLength());
                    log("(" + i + ")send to :"+packet.getAddress().getHostName() + "\t"+app_cmd_packet_rsp_parser+"=>("+packet.getLength()+") \t"+getA(recvBuf));
                    if(app_cmd_packet_rsp_parser) {
                        socket.close();
                        // The sender address of the accepted reply becomes the SIP target, which
                        // can differ from the private IP when the broadcast was answered.
                        return new UDPDetectResult("sip:"+packet.getAddress().getHostAddress(), true);
                    }
                }
                socket.close();
            }catch (IOException e) {
                e.printStackTrace();
                if (socket != null) {
                    socket.close();
                }
                return new UDPDetectResult(inData.sip_account, false);
            }
        return new UDPDetectResult(inData.sip_account, false);
    }

    @SuppressLint("DefaultLocale")
    private static String getA(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<buffer.length;i++) {
            sb.append(String.format("(%d)0x%2X ", i, buffer[i]));
        }
        return sb.toString();
    }

    static native boolean app_cmd_packet_rsp_parser(String macaddress, byte[] received, int len);

    static native byte[] app_cmd_packet_maker(String macaddress);

    public static class UDPDialConnectData {
        public String macaddress;
        public String privateIP;
        public String sip_account;
    }

    /**
     * result_IP holds either "sip:" plus the replying address or the unchanged SIP account,
     * matching isIPCall.
     */
    public static class UDPDetectResult {
        public String result_IP;
        public boolean isIPCall;
        UDPDetectResult(String ip,boolean isIPCall) {this.result_IP = ip; this.isIPCall = isIPCall;}
    }

    private static native String sendUDPToNetwork(String dst_ip, String broadcast_ip, String macaddress);



    private static void log(String msg) {
        Log.d("UDPDialConnect_JAVA", msg);
    }

    /**
     * Returns the broadcast of the first non-loopback interface address that has one, in
     * enumeration order; only IPv4 addresses carry a broadcast.
     */
    private static String getBroadcast() throws SocketException {
        System.setProperty("java.net.preferIPv4Stack", "true");
        Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
        while (niEnum.hasMoreElements()) {
            NetworkInterface ni = niEnum.nextElement();
            if(!ni.isLoopback()){
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    if(interfaceAddress.getBroadcast() != null ) {
                        return interfaceAddress.getBroadcast().toString().substring(1);
                    }

                }
            }
        }
        return null;
    }
}
