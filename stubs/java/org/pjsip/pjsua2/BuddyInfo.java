/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Snapshot of a buddy, from Buddy.getInfo.
 */
public class BuddyInfo {
    private final PresenceStatus presStatus;

    BuddyInfo(PresenceStatus presStatus) {
        this.presStatus = presStatus;
    }

    public PresenceStatus getPresStatus() {
        return presStatus;
    }
}
