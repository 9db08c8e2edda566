/*
 * Wraps a pjsua2 account. It keeps the configuration and accessory setting it was built with,
 * manages a list of buddies, and turns stack callbacks into app events. Registration changes go to
 * MyApp.observer, and incoming calls go there too, wrapped in a MyCall. Each instant message is
 * passed in turn to MainActivity.currentSetting, the accessory setting and the static listener,
 * skipping any that are null.
 */
package com.braredex.notifisystem.SipRepository;

import android.util.Log;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.IAccessorySetting;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.INotifiSystemSettings;

import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;

class MyAccount extends Account
{

    public ArrayList<MyBuddy>   buddyList;
    public  AccountConfig cfg;
    public static IInstantMessageListener iInstantMessageListener;

    /**
     * Set by the constructor; it receives each instant message after the main settings.
     */
    IAccessorySetting curreentAccessorySetting;

    public MyAccount(AccountConfig config, INotifiSystemSettings currentSettings,IAccessorySetting curreentAccessorySetting)
    {

        super();
        buddyList = new ArrayList<MyBuddy>();
        this.curreentAccessorySetting = curreentAccessorySetting;
        // Calls the void method named MyAccount below, not a constructor, which stores the config
        // in cfg.
        MyAccount(config,currentSettings);
    }
    void MyAccount(AccountConfig acc_cfg, INotifiSystemSettings currentSettings)
    {
        cfg = acc_cfg;
    }


    public MyBuddy addBuddy(BuddyConfig bud_cfg)
    {
        MyBuddy bud = new MyBuddy(bud_cfg);
        try {
            // If native creation fails, the half-made buddy is deleted and null is returned
            // without touching the list.
            bud.create(this, bud_cfg);
        } catch (Exception e) {
            bud.delete();
            bud = null;
        }

        if (bud != null) {
            buddyList.add(bud);

            // Presence subscription failures are ignored, and the buddy stays in the list.
            if (bud_cfg.getSubscribe()) {
                try {
                    bud.subscribePresence(true);
                } catch (Exception e) {
                }
            }
        }

        return bud;
    }


    public void delBuddy(MyBuddy buddy)
    {
        // Removed from the list before its native buddy is deleted.
        buddyList.remove(buddy);
        buddy.delete();
    }

    public void delBuddy(int index)
    {
        // Fetched before removal so it can still be deleted; an out-of-range index throws from
        // ArrayList.get before anything changes.
        MyBuddy bud = buddyList.get(index);
        buddyList.remove(index);
        bud.delete();
    }

    @Override
    public void onRegState(OnRegStateParam prm)
    {
        MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        System.out.println("======== Incoming call ======== ");
        // The call id is wrapped in a MyCall and handed to the observer; nothing is answered here.
        MyCall call = new MyCall(this, prm.getCallId());
        MyApp.observer.notifyIncomingCall(call);
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        System.out.println("======== Incoming pager ======== ");
        System.out.println("Mimetype : " + prm.getContentType());
        System.out.println("Body     : " + prm.getMsgBody());
        if(MainActivity.currentSetting!=null){
            // The sender URI and the body go to each receiver in this order.
            MainActivity.currentSetting.onNotifiSystemCallback(prm.getFromUri(),prm.getMsgBody());

        }

        if(curreentAccessorySetting!=null){
            curreentAccessorySetting.onNotifiSystemCallback(prm.getFromUri(),prm.getMsgBody());

        }
        if (iInstantMessageListener!= null){
            Log.d("InstantMessage","iInstantMessageListener is not null.");
            iInstantMessageListener.onInstantMessage(prm);
        }

    }

    public void addNotifiSystemSetting(INotifiSystemSettings currentSetting) {
    }

    interface IInstantMessageListener{
        void onInstantMessage(OnInstantMessageParam prm);
    }
}
