/*
 * Plain record that Gson serialises field by field into the upload body, so each field name is a
 * JSON key and renaming one changes the payload. Boxed Boolean and Double fields stay null and are
 * left out until set, while int fields always appear, defaulting to 0.
 */
package com.braredex.notifisystem.SipRepository.LSStatistic;

import java.util.Date;

public class LSMakecallStatistics {

    public  int ClientPlatformID ;
    public  String ClientSipAccount ;
    public  int DevicePlatformID ;
    public  String DeviceSipAccount ;
    public  int MakeType ;
    public  Boolean IsMakecallSuccess ;
    public  String DeviceAppVersion ;
    public  String ClientAppVersion ;
    public  Date ClientMakecallTime ;
    public  int TimeZone;
    public  int NetworkType ;
    public  Boolean IsSuccessSipRegister ;
    public  Boolean hasICE ;
    public  Boolean hasStun ;
    public  Boolean hasTurn ;
    public  Boolean hasRtcp ;
    public  Boolean hasAudio ;
    public  Boolean hasVideo ;
    public  String[] ClientStunServers;
    public  String ClientTurnServer;
    public  Double AllCostTime ;
    public  Double DetectIPCostTime;
    public  Double ReadyCostTime;
    public  Double ConnectCostTime;

    /**
     * Values for MakeType: 1 when the device answered on the local network, 0 when the call goes
     * through the SIP account.
     */
    public static final int MakeCallType_PJSIP_IP_CALL = 1;
    public static final int MakeCallType_PJSIP_SIP_CALL = 0;
    public static final int DevicePlatform_NOTIFI_ELITE = 0;
    /**
     * Client platform codes, 1 for Android and 0 for iOS as the trailing note says.
     */
    public static final int ClientPlatform_ANDROID = 1;
    public static final int ClientPlatform_IOS = 0;
}
// 0 ios; 1android
