/*
 * Runs a line-based TCP exchange with a configuration endpoint at serverHost:serverPort. Each
 * request is built by TCPSignalAnalysis, encrypted by AES128Bytes.encrypt, Base64-encoded and
 * written out, and each reply line is decoded back into a PacketFormat. Each public operation runs
 * on its own new thread and reports through the caller's callback: GetWifi (with retryGetWifi)
 * lists scanned networks and classifies the caller, while SetUp and SetWifi push settings. Every
 * session starts with StartCommunication under the fixed starting key, whose reply parameters then
 * replace A128Key for all later commands. The socket, streams, key and packet fields are shared
 * instance state, so overlapping operations on one instance use the same fields.
 */
package com.braredex.notifisystem.NotifiSystemUtils.Socket;

import android.util.Base64;
import android.util.Log;

import com.braredex.notifisystem.Fragment.WifiInfo;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSystemUtils.AES128Bytes;
import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;
import com.braredex.notifisystem.NotifiSystemUtils.TCPSignalAnalysis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class SocketConnect implements Serializable, INotifiSystemInit {
    /**
     * One parsed scan entry: SSID may contain commas because it is rebuilt from all but the last
     * two fields, SingalQuality is the parsed integer, and AuthMode is true unless the entry's
     * last field is exactly "0".
     */
    public class WIFIInfoFromNotifiSystem{
        public String SSID;
        public int SingalQuality;
        public boolean AuthMode;
    }
    /**
     * Read timeout in milliseconds (120000, two minutes), applied with setSoTimeout after
     * connecting; a readLine that waits longer throws SocketTimeoutException, an IOException, out
     * of Command.
     */
    private long timeout=1000*60*2;
    private BufferedReader in;
    private BufferedWriter out;
    /**
     * Session key used by outFlush and inPacketFormat; each session resets it to a copy of
     * AES128Bytes.ZeroKey before StartCommunication, then replaces it with that reply's
     * parameters.
     */
    private byte[] A128Key = AES128Bytes.ZeroKey.clone();
    private PacketFormat GetA128Key = null;
    private PacketFormat GetWifiNum = null;
    /**
     * One reply per GetScannedWifiSSID request, in request order; element k covers networks k*3 to
     * k*3+2, and a null element is a request that got no usable reply.
     */
    private ArrayList<PacketFormat> GetWifiInfos = null;
    private PacketFormat SendWifiSSID = null;
    private PacketFormat SendWifiPWD = null;
    private PacketFormat SendDeviceName = null;
    private PacketFormat SendCloudID = null;
    private PacketFormat EndCommunication = null;
    private PacketFormat SendGMT = null;
    private PacketFormat SendServer = null;
    private PacketFormat GetMacress = null;
    private PacketFormat SendCommand = null;
    /**
     * Count from GetScannedWifiSSIDNum that sizes WIFIInfo; slots whose reply was missing stay
     * null and are skipped when the result list is built.
     */
    private int WifiSSIDNum=0;
    private WIFIInfoFromNotifiSystem[] WIFIInfo;

    // The device's own access point; the system property points it elsewhere (tests: this machine).
    private String serverHost = System.getProperty("notifi.device.host", "192.168.100.1");
    private int serverPort = 12345;
    /**
     * Replaced by each connecting operation and closed by closeSocket on failure.
     */
    private Socket s=null;
    /**
     * Retry budget for the scan session: reset to 3 by each GetWifi call and decremented by each
     * retryGetWifi call.
     */
    int retryGetWifinum=3;
    /**
     * Starts the scan session on a new thread and returns at once; the result arrives through
     * WifiSetget.Result. Wire order: StartCommunication, GetScannedWifiSSIDNum, GetScannedWifiSSID
     * in groups, SendCloudID, GetMacAddress. Every exception closes the socket and hands over to
     * retryGetWifi, which alone decides when failure is reported.
     */
    @Override
    public void GetWifi(String CloudID,List<String> attrList, IgetWifis WifiSetget) {
        // Reset before the thread starts so every call gets a fresh budget; with 3, a session that
        // keeps failing makes one first attempt plus three retries (3→2→1→0) before failure is
        // reported.
        retryGetWifinum=3;
        new Thread(() -> {
            Log.d("MyDebug", "SocketConnect");
            try{
                s = new Socket();
                s.setReuseAddress(true);
                // The connect waits at most 2000 ms; the longer read timeout only applies once the
                // connection is up.
                s.connect(new InetSocketAddress(serverHost, serverPort), 2000);
                s.setSoTimeout((int) timeout);
                out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
                in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                Log.d("MyDebug", "通訊連接成功");

                // Start from the fixed starting key: StartCommunication must be encrypted and
                // decrypted with it, and its reply becomes the key for every later command on this
                // connection, so no other command may go first.
                A128Key = AES128Bytes.ZeroKey.clone();
                GetA128Key = Command(TCPSignalAnalysis.CommandType.StartCommunication, new byte[]{});
                Log.d("MyDebug", "取得");

                // If StartCommunication gets no usable reply, GetA128Key is null and this
                // dereference throws into the catch path, which retries.
                A128Key = GetA128Key.Parameters;

                //GetWifiNum
                GetWifiNum = Command(TCPSignalAnalysis.CommandType.GetScannedWifiSSIDNum, new byte[]{});
                if (GetWifiNum != null) {
                    // The count is the first parameter byte; a value of 7 sizes WIFIInfo to 7
                    // slots.
                    WifiSSIDNum = GetWifiNum.Parameters[0];
                    WIFIInfo = new WIFIInfoFromNotifiSystem[WifiSSIDNum];

                    Log.d("MyDebug", "WifiSSIDNum=" + WifiSSIDNum);
                } else {
                    // A missing count goes through the same catch path as a connection error, so
                    // it is retried as well.
                    throw new IOException("GetScannedWifiSSIDNum no reply");
                }
                //GetWifi

                GetWifiInfos =new ArrayList<>();
                // Networks are requested three at a time by inclusive start and end index: for 7
                // networks this loop sends (0,2) and (3,5), and the remainder branch below sends
                // (6,6). Command2 sends once without resending, so a missed reply becomes a null
                // element.
                for (int group = 0; group < WifiSSIDNum / 3; group++) {
                    GetWifiInfos.add(Command2(TCPSignalAnalysis.CommandType.GetScannedWifiSSID, new byte[]{(byte) (group * 3), (byte) (group * 3 + 2)}));
                }
                // Only runs when the count is not a multiple of three; for 9 networks the three
                // full groups cover everything.
                if (WifiSSIDNum % 3 != 0) {
                    GetWifiInfos.add(Command2(TCPSignalAnalysis.CommandType.GetScannedWifiSSID, new byte[]{(byte) ((WifiSSIDNum / 3) * 3), (byte) (WifiSSIDNum - 1)}));

                }
                for (int packetIndex = 0; packetIndex < GetWifiInfos.size(); packetIndex++) {
                    // A null reply skips its whole group, and those WIFIInfo slots stay null.
                    if (GetWifiInfos.get(packetIndex) == null) {

                    } else {
                        // The payload is UTF-8 text of ';'-separated pieces, each piece the Base64
                        // of one entry.
                        String ds = new String(GetWifiInfos.get(packetIndex).Parameters, Charset.forName("UTF-8"));

                        String[] encodedEntries = ds.split(";");
                        String[] decodedEntries = new String[encodedEntries.length];
                        for (int entryIndex = 0; entryIndex < decodedEntries.length; entryIndex++) {
                            Log.d("MyDebug", "解析訊息原始-" + encodedEntries[entryIndex]);
                            // A piece that is not valid Base64 makes Base64.decode throw
                            // IllegalArgumentException, which the generic catch turns into a
                            // retry.
                            decodedEntries[entryIndex] = new String(Base64.decode(encodedEntries[entryIndex], Base64.NO_WRAP), Charset.forName("UTF-8"));
                            Log.d("MyDebug", "解析訊息-" + decodedEntries[entryIndex]);
                        }
                        // Entries come from every piece of the split except the last; piece ssidi
                        // of packet packetIndex lands in slot packetIndex*3+ssidi, matching the
                        // three-per-request grouping.
                        for (int ssidi = 0; ssidi < (encodedEntries.length - 1); ssidi++) {
                            WIFIInfo[packetIndex * 3 + ssidi] = new WIFIInfoFromNotifiSystem();
                            WIFIInfo[packetIndex * 3 + ssidi].SSID = "";
                            int fieldCount = decodedEntries[ssidi].split(",").length;
                            // Each entry reads "ssid,quality,auth"; every field except the last
                            // two is joined back with commas so an SSID that contains commas
                            // survives. For "Cafe,Guest,70,0" fieldCount is 4, SSID becomes
                            // "Cafe,Guest", quality 70 and AuthMode false.
                            for (int fieldIndex = 0; fieldIndex < (fieldCount - 2); fieldIndex++) {
                                WIFIInfo[packetIndex * 3 + ssidi].SSID = WIFIInfo[packetIndex * 3 + ssidi].SSID + decodedEntries[ssidi].split(",")[fieldIndex] + ",";
                            }
                            // Drops the trailing comma the loop above added.
                            WIFIInfo[packetIndex * 3 + ssidi].SSID = WIFIInfo[packetIndex * 3 + ssidi].SSID.substring(0, WIFIInfo[packetIndex * 3 + ssidi].SSID.length() - 1);
                            // A non-numeric quality field throws NumberFormatException, which
                            // takes the generic catch path and retries.
                            WIFIInfo[packetIndex * 3 + ssidi].SingalQuality = Integer.parseInt(decodedEntries[ssidi].split(",")[fieldCount - 2]);
                            WIFIInfo[packetIndex * 3 + ssidi].AuthMode = !Objects.equals(decodedEntries[ssidi].split(",")[fieldCount - 1], "0");
                        }
                    }
                    Log.d("MyDebug", "更新Wifi");
                }
                for(int i = 0; i< WIFIInfo.length; i++){
                    if(WIFIInfo[i]==null) Log.d("MyDebug", "WIFIInfo"+i+"是空的");
                    else {
                        Log.d("MyDebug", "WIFIInfo"+WIFIInfo[i].SSID);
                    }
                }
                // Only filled slots reach the callback, so the list can be shorter than
                // WifiSSIDNum.
                ArrayList<WifiInfo> wifiInfosList = new ArrayList<>();
                for(int i = 0; i< WIFIInfo.length; i++){
                    if(WIFIInfo[i]!=null){
                        if(WIFIInfo[i].SSID!=null) wifiInfosList.add(new WifiInfo(WIFIInfo[i].SSID, WIFIInfo[i].SingalQuality, WIFIInfo[i].AuthMode));
                    }

                }
                // Stays UnKnown unless SendCloudID answers with status 0 or 2.
                Attribution CheckResult=Attribution.UnKnown;

                // getBytes() encodes the cloud ID in the platform default charset.
                SendCloudID=Command(TCPSignalAnalysis.CommandType.SendCloudID, CloudID.getBytes());



                // A null reply here throws at the dereference below and falls into the retry path.
                GetMacress=Command(TCPSignalAnalysis.CommandType.GetMacAddress, new byte[]{});
                // Builds the MAC as one lowercase string from the per-byte hex texts, with any
                // "0x" and all commas removed; attrList entries must be in this same form for
                // contains() to match.
                String MacAddress=toHexList(GetMacress.Parameters).replace("0x","").replace(",","").toLowerCase();

                // Status 0 with the MAC in attrList gives Master, status 0 without it gives
                // NoUser, and status 2 gives Guest; a null reply or any other status leaves
                // UnKnown.
                if (SendCloudID!=null&&SendCloudID.Status!=null&&SendCloudID.Status[0] == 0) {
                    if(attrList.contains(MacAddress)){
                        Log.d("MyDebug","Master");
                        CheckResult=Attribution.Master;
                    }else{
                        Log.d("MyDebug","NoUser");
                        CheckResult=Attribution.NoUser;
                    }
                } else if(SendCloudID!=null&&SendCloudID.Status!=null&&SendCloudID.Status[0] == 2){
                    Log.d("MyDebug","Guest");
                    CheckResult=Attribution.Guest;
                }



                Log.d("MyDebug", "結束");
                // Closing the reader closes the socket's input stream, and for java.net.Socket
                // that also closes the socket itself.
                in.close();
                out.close();
                in = null;
                out = null;
                Log.e("SocketConnect", "GetWifi(SocketConnect.java:188)正常結束" + wifiInfosList.size());
                // The success callback runs on this worker thread, not on the thread that called
                // GetWifi.
                WifiSetget.Result(ConnectResult.success, MacAddress,CheckResult,wifiInfosList, null);

            }catch (SocketException e) {
                closeSocket();
                retryGetWifi(CloudID,attrList,WifiSetget);
                Log.d("MyDebug", "通訊連接失敗SocketException" + e.toString());
            }catch(IOException e){
                closeSocket();
                retryGetWifi(CloudID,attrList,WifiSetget);
                Log.d("MyDebug", "通訊連接失敗IOException" + e.toString());
            }
            catch (Exception e) {
                closeSocket();
                retryGetWifi(CloudID,attrList,WifiSetget);
                Log.d("MyDebug", "通訊連接失敗Exception" + e.toString());
            }


        }).start();
    }
    /**
     * Repeats the scan session after a 3000 ms pause. The pause runs on the calling thread, which
     * is the failed worker, and then a new worker repeats the GetWifi steps. On failure that
     * worker retries again while retryGetWifinum is still above zero; otherwise it calls Result
     * with failure, null data and the exception text.
     */
    void retryGetWifi(String CloudID,List<String> attrList, IgetWifis WifiSetget){
        // The decrement happens before the attempt, so the check in the catch blocks sees the
        // budget left after this attempt.
        retryGetWifinum--;
        try {
            // An interrupt only cuts the pause short; the retry still starts.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new Thread(() -> {
            Log.d("MyDebug", "SocketConnect");
            try{
                s = new Socket();
                s.setReuseAddress(true);
                s.connect(new InetSocketAddress(serverHost, serverPort), 2000);
                s.setSoTimeout((int) timeout);
                out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
                in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                Log.d("MyDebug", "通訊連接成功");

                // The key is reset so a retry does not reuse the previous connection's session
                // key.
                A128Key = AES128Bytes.ZeroKey.clone();
                GetA128Key = Command(TCPSignalAnalysis.CommandType.StartCommunication, new byte[]{});
                Log.d("MyDebug", "取得");

                A128Key = GetA128Key.Parameters;

                //GetWifiNum
                GetWifiNum = Command(TCPSignalAnalysis.CommandType.GetScannedWifiSSIDNum, new byte[]{});
                if (GetWifiNum != null) {
                    WifiSSIDNum = GetWifiNum.Parameters[0];
                    WIFIInfo = new WIFIInfoFromNotifiSystem[WifiSSIDNum];

                    Log.d("MyDebug", "WifiSSIDNum=" + WifiSSIDNum);
                } else {
                    throw new IOException("GetScannedWifiSSIDNum no reply");
                }
                //GetWifi

                GetWifiInfos =new ArrayList<>();
                for (int group = 0; group < WifiSSIDNum / 3; group++) {
                    GetWifiInfos.add(Command2(TCPSignalAnalysis.CommandType.GetScannedWifiSSID, new byte[]{(byte) (group * 3), (byte) (group * 3 + 2)}));
                }
                if (WifiSSIDNum % 3 != 0) {
                    GetWifiInfos.add(Command2(TCPSignalAnalysis.CommandType.GetScannedWifiSSID, new byte[]{(byte) ((WifiSSIDNum / 3) * 3), (byte) (WifiSSIDNum - 1)}));

                }
                for (int packetIndex = 0; packetIndex < GetWifiInfos.size(); packetIndex++) {
                    if (GetWifiInfos.get(packetIndex) == null) {

                    } else {
                        String ds = new String(GetWifiInfos.get(packetIndex).Parameters, Charset.forName("UTF-8"));

                        String[] encodedEntries = ds.split(";");
                        String[] decodedEntries = new String[encodedEntries.length];
                        for (int entryIndex = 0; entryIndex < decodedEntries.length; entryIndex++) {
                            Log.d("MyDebug", "解析訊息原始-" + encodedEntries[entryIndex]);
                            decodedEntries[entryIndex] = new String(Base64.decode(encodedEntries[entryIndex], Base64.NO_WRAP), Charset.forName("UTF-8"));
                            Log.d("MyDebug", "解析訊息-" + decodedEntries[entryIndex]);
                        }
                        for (int ssidi = 0; ssidi < (encodedEntries.length - 1); ssidi++) {
                            WIFIInfo[packetIndex * 3 + ssidi] = new WIFIInfoFromNotifiSystem();
                            WIFIInfo[packetIndex * 3 + ssidi].SSID = "";
                            int fieldCount = decodedEntries[ssidi].split(",").length;
                            for (int fieldIndex = 0; fieldIndex < (fieldCount - 2); fieldIndex++) {
                                WIFIInfo[packetIndex * 3 + ssidi].SSID = WIFIInfo[packetIndex * 3 + ssidi].SSID + decodedEntries[ssidi].split(",")[fieldIndex] + ",";
                            }
                            WIFIInfo[packetIndex * 3 + ssidi].SSID = WIFIInfo[packetIndex * 3 + ssidi].SSID.substring(0, WIFIInfo[packetIndex * 3 + ssidi].SSID.length() - 1);
                            WIFIInfo[packetIndex * 3 + ssidi].SingalQuality = Integer.parseInt(decodedEntries[ssidi].split(",")[fieldCount - 2]);
                            WIFIInfo[packetIndex * 3 + ssidi].AuthMode = !Objects.equals(decodedEntries[ssidi].split(",")[fieldCount - 1], "0");
                        }
                    }
                    Log.d("MyDebug", "更新Wifi");
                }
                for(int i = 0; i< WIFIInfo.length; i++){
                    if(WIFIInfo[i]==null) Log.d("MyDebug", "WIFIInfo"+i+"是空的");
                    else {
                        Log.d("MyDebug", "WIFIInfo"+WIFIInfo[i].SSID);
                    }
                }
                ArrayList<WifiInfo> wifiInfosList = new ArrayList<>();
                for(int i = 0; i< WIFIInfo.length; i++){
                    if(WIFIInfo[i]!=null){
                        if(WIFIInfo[i].SSID!=null) wifiInfosList.add(new WifiInfo(WIFIInfo[i].SSID, WIFIInfo[i].SingalQuality, WIFIInfo[i].AuthMode));
                    }

                }
                Attribution CheckResult=Attribution.UnKnown;

                SendCloudID=Command(TCPSignalAnalysis.CommandType.SendCloudID, CloudID.getBytes());



                GetMacress=Command(TCPSignalAnalysis.CommandType.GetMacAddress, new byte[]{});
                String MacAddress=toHexList(GetMacress.Parameters).replace("0x","").replace(",","").toLowerCase();

                if (SendCloudID!=null&&SendCloudID.Status!=null&&SendCloudID.Status[0] == 0) {
                    if(attrList.contains(MacAddress)){
                        Log.d("MyDebug","Master");
                        CheckResult=Attribution.Master;
                    }else{
                        Log.d("MyDebug","NoUser");
                        CheckResult=Attribution.NoUser;
                    }
                } else if(SendCloudID!=null&&SendCloudID.Status!=null&&SendCloudID.Status[0] == 2){
                    Log.d("MyDebug","Guest");
                    CheckResult=Attribution.Guest;
                }



                Log.d("MyDebug", "結束");
                in.close();
                out.close();
                in = null;
                out = null;
                WifiSetget.Result(ConnectResult.success, MacAddress,CheckResult,wifiInfosList, null);

            }catch (SocketException e) {
                closeSocket();
                // With the counter at 0 this attempt was the last one: failure goes to the
                // callback, with the exception text as its last argument.
                if(retryGetWifinum>0){
                    retryGetWifi(CloudID,attrList,WifiSetget);
                }else{
                    WifiSetget.Result(ConnectResult.failure, null,null,null, e.toString());
                }
                Log.d("MyDebug", "通訊連接失敗SocketException" + e.toString());
            }catch(IOException e){
                closeSocket();
                if(retryGetWifinum>0){
                    retryGetWifi(CloudID,attrList,WifiSetget);
                }else{
                    WifiSetget.Result(ConnectResult.failure, null,null,null, e.toString());
                }
                Log.d("MyDebug", "通訊連接失敗IOException" + e.toString());
            }
            catch (Exception e) {
                closeSocket();
                if(retryGetWifinum>0){
                    retryGetWifi(CloudID,attrList,WifiSetget);
                }else{
                    WifiSetget.Result(ConnectResult.failure, null,null,null, e.toString());
                }
                Log.d("MyDebug", "通訊連接失敗Exception" + e.toString());
            }


        }).start();
    }
    /**
     * Repeats only the StartCommunication key exchange on a new thread, over whatever in and out
     * streams the fields still hold; it opens no socket and reports to no callback, only logging
     * whether the status byte is 0. If the streams are null, as after a completed GetWifi, the
     * read throws and only the generic failure line is logged.
     */
    @Override
    public void CheckResult() {
        new Thread(() -> {
            Log.d("MyDebug", "SocketConnect");
            try{
                Log.d("MyDebug", "通訊連接成功");

                A128Key = AES128Bytes.ZeroKey.clone();
                GetA128Key = Command(TCPSignalAnalysis.CommandType.StartCommunication, new byte[]{});


                A128Key = GetA128Key.Parameters;

                Log.d("MyDebug", "拿key" + (GetA128Key.Status[0] == 0));


            }catch (SocketException e) {
                Log.d("MyDebug", "通訊連接失敗SocketException");
            }catch(IOException e){
                Log.d("MyDebug", "通訊連接失敗IOException");
            }
            catch (Exception e) {
                Log.d("MyDebug", "通訊連接失敗Exception");
            }


        }).start();
    }
    /**
     * Sends the full setup on a new thread: after a 1000 ms pause and a connect limited to 1000
     * ms, it exchanges the key, then sends time zone, command type 0, server choice, SSID,
     * password, device name and cloud ID, and ends with EndCommunication, in that order. Each step
     * reads Status[0] of its reply, so a command with no reply throws, the socket is closed and
     * connectionEnd gets failure with the exception text; status values are only logged.
     */
    @Override
    public void SetUp(String SSID, String Password, String CloudID, String DeviceName, IConnectionEnd connectionEnd) {

        new Thread(() -> {
            Log.d("MyDebug", "SocketConnect");
            try{
                Thread.sleep(1000);
                s = new Socket();

                s.connect(new InetSocketAddress(serverHost, serverPort), 1000);
                s.setSoTimeout((int) timeout);
                out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
                in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                Log.d("MyDebug", "通訊連接成功");

                A128Key = AES128Bytes.ZeroKey.clone();
                GetA128Key = Command(TCPSignalAnalysis.CommandType.StartCommunication, new byte[]{});

                A128Key = GetA128Key.Parameters;

                Log.d("MyDebug", "拿key" + (GetA128Key.Status[0] == 0));

                SendGMT = Command(TCPSignalAnalysis.CommandType.SendGMT, GetTimeZone());
                Log.d("MyDebug", "時區" + SendGMT.Status[0]);

                // Command type 0 here; SetWifi sends 1 through the same command.
                SendCommand= Command(TCPSignalAnalysis.CommandType.SendCommandType, new byte[]{(byte)0});
                Log.d("MyDebug", "種類：起動" +  SendCommand.Status[0]);

                SendServer= Command(TCPSignalAnalysis.CommandType.SendServer, GetServer());
                Log.d("MyDebug", "伺服器" +  SendServer.Status[0]);

                //wifi 名稱
                SendWifiSSID = Command(TCPSignalAnalysis.CommandType.SendWifiSSID, SSID.getBytes());
                Log.d("MyDebug", "wifi名稱" +  SendWifiSSID.Status[0]);


                //wifi 密碼
                SendWifiPWD = Command(TCPSignalAnalysis.CommandType.SendWifiPWD, Password.getBytes());
                Log.d("MyDebug", "wifi密碼" + SendWifiPWD.Status[0]);
                //裝置名稱
                SendDeviceName = Command(TCPSignalAnalysis.CommandType.SendDeviceName, DeviceName.getBytes());
                Log.d("MyDebug", "設備名稱" + SendDeviceName.Status[0]);
                //使用者帳號
                SendCloudID = Command(TCPSignalAnalysis.CommandType.SendCloudID, CloudID.getBytes());
                Log.d("MyDebug", "使用者帳號" +  SendCloudID.Status[0]);
                //結束
                EndCommunication = Command(TCPSignalAnalysis.CommandType.EndCommunication, new byte[]{});
                Log.d("MyDebug", "發送" + EndCommunication.Status[0]);



                Log.d("MyDebug", "結束");
                in.close();
                out.close();
                s.close();
                // Success carries a null message; on failure the message is the exception's
                // toString.
                connectionEnd.Result(ConnectResult.success,null);

            }catch (SocketException e) {
                closeSocket();
                Log.d("MyDebug", "通訊連接失敗SocketException" );
                connectionEnd.Result(ConnectResult.failure,e.toString());
            }catch(IOException e){
                closeSocket();
                Log.d("MyDebug", "通訊連接失敗IOException" );
                connectionEnd.Result(ConnectResult.failure,e.toString());
            }
            catch (Exception e) {
                closeSocket();
                Log.d("MyDebug", "通訊連接失敗Exception" );
                connectionEnd.Result(ConnectResult.failure,e.toString());
            }


        }).start();
    }
    /**
     * Sends only the Wi-Fi settings on a new thread: key exchange, SSID, command type 1, password,
     * then EndCommunication. Unlike SetUp, the SSID goes before the command type, and there is no
     * pause before connecting. A null reply fails the same way as in SetUp, at the Status[0] read.
     */
    @Override
    public void SetWifi(String SSID, String Password, String CloudID, IsetWifi wifiSetget) {

        new Thread(() -> {
            Log.d("MyDebug", "SocketConnect");
            try{
                s = new Socket();

                s.connect(new InetSocketAddress(serverHost, serverPort), 1000);
                s.setSoTimeout((int) timeout);
                out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
                in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                Log.d("MyDebug", "通訊連接成功");

                A128Key = AES128Bytes.ZeroKey.clone();
                GetA128Key = Command(TCPSignalAnalysis.CommandType.StartCommunication, new byte[]{});

                A128Key = GetA128Key.Parameters;

                Log.d("MyDebug", "拿key" + GetA128Key.Status[0]);

                //wifi 名稱
                SendWifiSSID = Command(TCPSignalAnalysis.CommandType.SendWifiSSID, SSID.getBytes());
                Log.d("MyDebug", "wifi名稱" +  SendWifiSSID.Status[0]);

                SendCommand= Command(TCPSignalAnalysis.CommandType.SendCommandType, new byte[]{(byte)1});
                Log.d("MyDebug", "種類：起動" +  SendCommand.Status[0]);

                //wifi 密碼
                SendWifiPWD = Command(TCPSignalAnalysis.CommandType.SendWifiPWD, Password.getBytes());
                Log.d("MyDebug", "wifi密碼" + SendWifiPWD.Status[0]);

                //結束
                EndCommunication = Command(TCPSignalAnalysis.CommandType.EndCommunication, new byte[]{});
                Log.d("MyDebug", "發送" + EndCommunication.Status[0]);



                Log.d("MyDebug", "結束");
                in.close();
                out.close();
                s.close();
                wifiSetget.Result(ConnectResult.success, null);

            }catch (SocketException e) {
                closeSocket();
                Log.d("MyDebug", "通訊連接失敗SocketException");
                wifiSetget.Result(ConnectResult.failure,e.toString());
            }catch(IOException e){
                closeSocket();
                Log.d("MyDebug", "通訊連接失敗IOException");
                wifiSetget.Result(ConnectResult.failure,e.toString());
            }
            catch (Exception e) {
                closeSocket();
                Log.d("MyDebug", "通訊連接失敗Exception");
                wifiSetget.Result(ConnectResult.failure,e.toString());
            }


        }).start();
    }
    /**
     * Server selection as a single byte: 1 when MainActivity.StaticData.SewerSelectionMode is 1,
     * and 0 for every other value.
     */
    private byte[] GetServer(){

        if(MainActivity.StaticData.SewerSelectionMode==1){
            return  new byte[]{(byte)1};

        }else{
            return  new byte[]{(byte)0};

        }
    }
    /**
     * Builds the SendGMT payload: a sign byte (0 for zero or positive, 1 for negative), the whole
     * hours and remaining minutes of the default zone's raw offset, then the zone ID's bytes.
     */
    private byte[] GetTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        tz.getDisplayName(false, TimeZone.SHORT,new Locale(""));
        String timeZoneLocation = tz.getID();

        byte[] bs ;
        try {

            // The raw offset excludes daylight saving. For +05:30 (19800000 ms): 19800000/3600000
            // = 5 hours and 19800000/60000 % 60 = 330 % 60 = 30 minutes, giving 0,5,30.
            byte[] bs1 = new byte[]{(byte) 0, (byte) (TimeZone.getDefault().getRawOffset() / 60 / 60 / 1000), (byte) (TimeZone.getDefault().getRawOffset() / 60 / 1000 % 60)};
            // Negative offsets are negated first and flagged with 1, so -03:30 becomes 1,3,30
            // rather than negative bytes.
            if (TimeZone.getDefault().getRawOffset() < 0) {
                //負時區
                bs1 = new byte[]{(byte) 1, (byte) ((TimeZone.getDefault().getRawOffset() * -1) / 60 / 60 / 1000), (byte) ((TimeZone.getDefault().getRawOffset() * -1) / 60 / 1000 % 60)};
            }

            // A zone ID such as "Europe/Paris", in the default charset, follows the three offset
            // bytes directly, with no length byte or separator.
            byte[] bs2 = timeZoneLocation.getBytes();
            bs = new byte[bs1.length + bs2.length];
            System.arraycopy(bs1,0,bs,0,bs1.length);
            System.arraycopy(bs2,0,bs,bs1.length,bs2.length);

        }catch (Exception e){
            // Falls back to two zero bytes if anything above throws.
            bs = new byte[]{0,0};
        }
        return bs;

    }
    /**
     * Null-safe close shared by the failure paths; an error while closing is ignored so the
     * caller's catch block still goes on to retry or report.
     */
    private void closeSocket() {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }
    /**
     * Joins TCPSignalAnalysis.toHex of each byte, each followed by a comma, so a non-empty array's
     * text ends with a comma; used for logs and for the MAC string.
     */
    private String toHexList(byte[] bytes) {
        StringBuilder builder=new StringBuilder();
        for (byte b :
                bytes) {
            builder.append(TCPSignalAnalysis.toHex(b)).append(",");

        }
        return builder.toString();
    }

    /**
     * Sends a request, then reads up to three times for a matching reply. After the first and
     * second misses it resends and sleeps 500 ms before the next read, so a silent peer sees three
     * sends and this returns null after the third miss. A read timeout throws instead of counting
     * as a miss; end of stream counts as a miss.
     */
    private PacketFormat Command(TCPSignalAnalysis.CommandType commandType, byte[] parame) throws InterruptedException, IOException {

        Log.d("MyDebug", "發送訊息:" + commandType + "----" + parame.length);
        outFlush(commandType, parame, A128Key);
        for (int outFailnum = 1; outFailnum < 4; outFailnum++) {
            if (outFailnum != 1) {
                Thread.sleep(500);

            }
            PacketFormat PF = inPacketFormat(commandType, A128Key);
            if (PF != null) {
                return PF;
            }
            Log.d("MyDebug", "第" + outFailnum + "次沒收到封包");
            if (outFailnum < 3) {
                outFlush(commandType, parame, A128Key);
            }

        }
        return null;
    }
    /**
     * One send and one read without resending; a miss returns null, which GetWifi treats as a
     * skipped group.
     */
    private PacketFormat Command2(TCPSignalAnalysis.CommandType commandType, byte[] parame) throws InterruptedException, IOException {

        Log.d("", "------------------------------------發送訊息:" + commandType + "----" + toHexList(parame));
        outFlush(commandType, parame, A128Key);
        PacketFormat PF=inPacketFormat(commandType, A128Key);
        return PF;
    }

    /**
     * The packet bytes from TCPSignalAnalysis.getTCPSingalBytes are encrypted with the given key
     * and written as one Base64 string with no line break. When out is null nothing is sent, and
     * the caller then blocks on its read.
     */
    private void outFlush(TCPSignalAnalysis.CommandType commandType, byte[] Parameters, byte[] key) throws InterruptedException, IOException {
        Log.d("發封包", commandType.toString());
        byte[] srcByte = TCPSignalAnalysis.getTCPSingalBytes(commandType, Parameters);
        Log.d("發出原始：", String.valueOf(srcByte.length));

        byte[] AESEncryption = AES128Bytes.encrypt(srcByte, key);
        Log.d("發出加密：", toHexList(AESEncryption));
        Log.d("發出轉碼：", Base64.encodeToString(AESEncryption, Base64.NO_WRAP));
        if (out != null) {
            String Encryption=Base64.encodeToString(AESEncryption, Base64.NO_WRAP);
            out.write(Encryption, 0, Encryption.length());
            out.flush();
        }
        Log.d("發完封包", commandType.toString());
    }

    /**
     * Reads one line and turns it into a PacketFormat. Returns null when the stream has ended, the
     * line is under 10 characters, or the first decrypted byte is not the expected command code.
     * Decrypted layout: command (1), parameter length (1), parameters, status (1), CRC16 (2).
     */
    private PacketFormat inPacketFormat(TCPSignalAnalysis.CommandType commandType, byte[] key) throws InterruptedException, IOException {

        Log.d("收封包:", "" + commandType);
        // Blocks for up to the socket read timeout; readLine ends at a line break, so each reply
        // must be newline-terminated.
        String line = in.readLine();
        Log.d("收封包:", "readLine=" + line);
        if (line != null) {
            if (line.length() < 10) {
                Log.d("封包長度異常:", line);
                return null;

            }
            Log.d("檢查封包長度:", "");
            Log.d("未解密:", line);

            byte[] decoded = Base64.decode(line, Base64.NO_WRAP);
            Log.d("未轉64:", toHexList(decoded));

            byte[] inPacket = AES128Bytes.decrypt(decoded, key);
            Log.d("封包", String.valueOf(inPacket.length));

            PacketFormat packet = new PacketFormat();
            packet.Command = new byte[1];
            System.arraycopy(inPacket, 0, packet.Command, 0, 1);
            // A reply for another command counts as a miss, so Command may read again.
            if (packet.Command[0] != TCPSignalAnalysis.getCommandBytes(commandType)) {
                Log.d("收錯封包", TCPSignalAnalysis.getCommandBytes(commandType) + "!=" + packet.Command[0]);
                return null;
            }

            //參數長度
            packet.ParameterLen = new byte[1];
            System.arraycopy(inPacket, 1, packet.ParameterLen, 0, 1);

            //參數
            packet.Parameters = new byte[packet.ParameterLen[0] < 0 ? packet.ParameterLen[0] + 256 : packet.ParameterLen[0]];


            System.arraycopy(inPacket, 1 + 1, packet.Parameters, 0, packet.Parameters.length);

            //狀態
            packet.Status = new byte[1];

            // Status sits right after the parameters: with 3 parameters it is byte 5 and CRC16 is
            // bytes 6 and 7. A decrypted packet shorter than this makes arraycopy throw
            // IndexOutOfBoundsException, which ends the calling operation through its catch path.
            System.arraycopy(inPacket, 1 + 1 + packet.Parameters.length, packet.Status, 0, 1);
            //CRC16
            packet.CRC16 = new byte[2];
            System.arraycopy(inPacket, 1 + 1 + packet.Parameters.length + 1, packet.CRC16, 0, 2);


            return packet;
        } else {
            Log.d("封包長度異常:", "空封包");
            return null;

        }
    }

    /**
     * A decoded reply in which each field is its own byte array; callers read Parameters and
     * Status.
     */
    private class PacketFormat {

        //命令 1Byte
        public byte[] Command;
        //參數長度1Byte
        public byte[] ParameterLen;
        //參數
        public byte[] Parameters;
        //狀態 1Byte
        public byte[] Status;
        //CRC16
        public byte[] CRC16;
    }


}
