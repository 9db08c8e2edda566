/*
 * Declares the device-level settings for display name, chime and doorbell type, factory reset,
 * accessory sync and rename by MAC address, and the guest viewer list. The calls that change the
 * device report through NotifiSettingCallback, while the getters return stored values directly.
 */
package com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings;

import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.NotifiCloud.GuestAccount;

import java.util.ArrayList;

public interface IAdavancedSettimgs {
    String getNotifiSystemDisplayName();

    int getChimeSelection();

    int getDoorbellType();

    boolean setChimeSelection(NotifiSettingCallback callback, int chimeSelection, int doorbellType);

    void factoryReset(NotifiSettingCallback callback);

    void synchronizeNotifiAccessary(String MacAddress, NotifiSettingCallback callback);

    void syncAccessaryReName(String MacAddress, NotifiSettingCallback callback);

    ArrayList<GuestAccount> getViewers();

    void setViewers(ArrayList<GuestAccount> viewers);

    void inviteOtherUser(String emailAddress);

    void setNotifiSystemDisplayName(String name);


    class Viewer{
        public Viewer(){}
        public Viewer(int id,boolean accepted,String viewerEmail){
            this.ID=id;
            this.IsAccepted=accepted;
            this.ViewerEmail=viewerEmail;
        }

        /**
         * Copies a guest account field by field: SerialNo becomes ID, IsChecked becomes IsAccepted
         * and AccountName becomes ViewerEmail.
         */
        public Viewer(GuestAccount account) {
            this.ID=account.SerialNo;
            this.IsAccepted=account.IsChecked;
            this.ViewerEmail=account.AccountName;
        }

        int ID;
        boolean IsAccepted;
        String ViewerEmail;
    }
}
