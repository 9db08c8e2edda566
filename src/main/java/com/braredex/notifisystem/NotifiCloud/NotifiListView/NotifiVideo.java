/*
 * Video-type device entry for the notification list that also carries a SIP account and a firmware
 * version. SetNotifiSystem fills the fields from a cloud NotifiSystem record and keeps the record,
 * and getNotifiSystemType always reports NotifiVideo.
 */
package com.braredex.notifisystem.NotifiCloud.NotifiListView;

import com.braredex.notifisystem.NotifiCloud.NotifiSystem;

public class NotifiVideo implements INotifiSystem {
    int ID;
    /**
     * Copied from the record's SipUsername; NotificationReceiver matches incoming bell messages
     * against that same record field to find the device's display name.
     */
    String SipAccount="";
    String DeviceKey="";
    String Name=null;
    String RelationshipType=null;
    String NotifiFwVersion;
    boolean isMute=false;
    NotifiSystem mNotifiSystem;

    /// <summary>
    /// 取得指定裝置SIP帳號
    /// </summary>
    public String getSipAccount(){return this.SipAccount;};
    public void setSipAccount(final String sipAccount){
        this.SipAccount=sipAccount;
    };
    @Override
    public String getNotifiFwVersion(){return this.NotifiFwVersion;};
    public void setName(final String name){
        this.Name=name;
    };
    /// <summary>
    /// 取得指定裝置代碼
    /// </summary>
    public String getDeviceKey(){return  this.DeviceKey;}
    public void setDeviceKey(final String deviceKey){
        this.DeviceKey=deviceKey;
    }
    public  void setRelationshipType(final String relationshipType){
        this.RelationshipType=relationshipType;
    };
    public String getName(){return this.Name;};
    public String getRelationshipType(){return this.RelationshipType;};

    public void setID(final int id){this.ID=id;}
    public int getID() { return this.ID; }
    public NotifiSystemType getNotifiSystemType(){return NotifiSystemType.NotifiVideo;};
    
    public boolean isMute() { return isMute; }
    public void setMute(final boolean isMute) { this.isMute=isMute; }


    public void SetNotifiSystem(final NotifiSystem mNotifiSystem) {
        // Mute is first forced on, then overwritten two lines below by the record's MuteSetting,
        // so only the record's value remains.
        setMute(true);
        setID(mNotifiSystem.DeviceId);
        setMute(mNotifiSystem.MuteSetting);
        setDeviceKey(mNotifiSystem.DeviceKey);
        setName(mNotifiSystem.DeviceDisplayName);
        setSipAccount(mNotifiSystem.SipUsername);
        setRelationshipType(mNotifiSystem.RelationshipType);
        // The firmware version comes from the optional DeviceStatu part; when that part is missing
        // the version becomes an empty string rather than null, so callers can use it without a
        // null check.
        if(mNotifiSystem.DeviceStatu!=null)
            this.NotifiFwVersion = mNotifiSystem.DeviceStatu.NotifiFwVersion;
        else
            this.NotifiFwVersion = "";
        this.mNotifiSystem = mNotifiSystem;
    }

    public NotifiSystem GetNotifiSystem(){
        return this.mNotifiSystem;
    }
}
