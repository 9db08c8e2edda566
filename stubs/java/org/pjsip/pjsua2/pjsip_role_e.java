/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Whether this side started the call (UAC) or received it (UAS).
 */
public enum pjsip_role_e {
    PJSIP_ROLE_UAC(0),
    PJSIP_ROLE_UAS(1);

    private final int swigValue;

    pjsip_role_e(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pjsip_role_e swigToEnum(int swigValue) {
        for (pjsip_role_e e : values()) {
            if (e.swigValue == swigValue) return e;
        }
        throw new IllegalArgumentException("No enum " + pjsip_role_e.class + " with value " + swigValue);
    }
}
