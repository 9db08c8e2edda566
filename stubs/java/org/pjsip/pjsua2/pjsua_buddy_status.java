/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Presence of a buddy as far as it is known.
 */
public enum pjsua_buddy_status {
    PJSUA_BUDDY_STATUS_UNKNOWN(0),
    PJSUA_BUDDY_STATUS_ONLINE(1),
    PJSUA_BUDDY_STATUS_OFFLINE(2);

    private final int swigValue;

    pjsua_buddy_status(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pjsua_buddy_status swigToEnum(int swigValue) {
        for (pjsua_buddy_status e : values()) {
            if (e.swigValue == swigValue) return e;
        }
        throw new IllegalArgumentException("No enum " + pjsua_buddy_status.class + " with value " + swigValue);
    }
}
