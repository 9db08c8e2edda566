/*
 * Shared view of a cloud notification device for list display: the video and alert kinds both fill
 * their fields from a NotifiSystem record through SetNotifiSystem, and each reports its kind
 * through getNotifiSystemType.
 */
package com.braredex.notifisystem.NotifiCloud.NotifiListView;

import com.braredex.notifisystem.NotifiCloud.NotifiSystem;

public interface INotifiSystem {
    enum NotifiSystemType { NotifiVideo, NotifiAlert }

    public String getNotifiFwVersion();

    public NotifiSystemType getNotifiSystemType();

    public int getID();
    public void setID(final int ID);

    public String getDeviceKey();
    public void setDeviceKey(final String DeviceKey);

    public boolean isMute();
    public void setMute(final boolean isMute);

    public String getName() ;
    public void setName(final String Name);

    public String getRelationshipType() ;
    public void setRelationshipType(final String RelationshipType) ;

    public void SetNotifiSystem(final NotifiSystem mNotifiSystem);
    public NotifiSystem GetNotifiSystem();
}
