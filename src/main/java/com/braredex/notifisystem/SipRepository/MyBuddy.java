package com.braredex.notifisystem.SipRepository;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.PresenceStatus;
import org.pjsip.pjsua2.pjsua_buddy_status;

/**
 * A SIP peer (a device) that messages are sent to, with its presence when subscribed.
 */
public class MyBuddy extends Buddy {
    public BuddyConfig cfg;

    public MyBuddy(BuddyConfig config) {
        super();
        cfg = config;
    }

    /**
     * The presence as text: the status the peer published if any, otherwise "Online", "Offline"
     * or "Unknown". "?" when the buddy cannot be read (not created or deleted).
     */
    public String getStatusText() {
        BuddyInfo bi;
        try {
            bi = getInfo();
        } catch (Exception e) {
            return "?";
        }
        PresenceStatus ps = bi.getPresStatus();
        if (ps.getStatusText() != null && ps.getStatusText().length() > 0) {
            return ps.getStatusText();
        }
        if (ps.getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE) {
            return "Online";
        } else if (ps.getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE) {
            return "Offline";
        }
        return "Unknown";
    }

    @Override
    public void onBuddyState() {
        if (MyApp.observer != null) {
            MyApp.observer.notifyBuddyState(this);
        }
    }
}
