/*
 * Alert-type device entry for the notification list. SetNotifiSystem copies the ID, key, name,
 * relationship, mute flag and accessory list from a cloud NotifiSystem record and keeps the record
 * itself. getNotifiSystemType always reports NotifiAlert.
 */
package com.braredex.notifisystem.NotifiCloud.NotifiListView;

import com.braredex.notifisystem.NotifiCloud.Accessory;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;

import java.util.ArrayList;

public class NotifiAlert implements INotifiSystem {

    String NotifiFwVersion;
    int ID;
    /**
     * After SetNotifiSystem this is the same list object as the record's Accessories, so edits
     * through either reference show in both; it is null until then.
     */
    ArrayList<Accessory> subAccessaryList=null;
    NotifiSystem mNotifiSystem;
    String RelationshipType = null;
    String DeviceKey = null;
    boolean isMuted =false;
    /**
     * Starts as an empty string, unlike NotifiVideo whose name starts null, so getName returns a
     * non-null value before SetNotifiSystem unless setName is given null.
     */
    String Name="";

    public ArrayList<Accessory> getSubAccessaryList() {
        return subAccessaryList;
    }

    public void setSubAccessaryList(ArrayList<Accessory> subAccessaryList) {
        this.subAccessaryList = subAccessaryList;
    }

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

    public String getNotifiFwVersion(){return this.NotifiFwVersion;};

    public int getID() { return this.ID; }
    public NotifiSystemType getNotifiSystemType(){return NotifiSystemType.NotifiAlert;};


    public boolean isMute() { return isMuted; }
    public void setMute(final boolean isMute) { this.isMuted=isMute; }


    public void SetNotifiSystem(final NotifiSystem mNotifiSystem) {
        setID(mNotifiSystem.DeviceId);
        setDeviceKey(mNotifiSystem.DeviceKey);
        // The false set here is replaced three calls later by the record's MuteSetting, so the
        // record decides the final mute state.
        setMute(false);
        setRelationshipType(mNotifiSystem.RelationshipType);
        setName(mNotifiSystem.DeviceDisplayName);
        setMute(mNotifiSystem.MuteSetting);
        setSubAccessaryList(mNotifiSystem.Accessories);
        this.mNotifiSystem = mNotifiSystem;
    }

    public NotifiSystem GetNotifiSystem(){
        return this.mNotifiSystem;
    }
}
