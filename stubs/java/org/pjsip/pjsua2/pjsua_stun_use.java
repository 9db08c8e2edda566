/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Whether an account uses the STUN servers of the endpoint.
 */
public enum pjsua_stun_use {
    PJSUA_STUN_USE_DEFAULT(0),
    PJSUA_STUN_USE_DISABLED(1);

    private final int swigValue;

    pjsua_stun_use(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pjsua_stun_use swigToEnum(int swigValue) {
        for (pjsua_stun_use e : values()) {
            if (e.swigValue == swigValue) return e;
        }
        throw new IllegalArgumentException("No enum " + pjsua_stun_use.class + " with value " + swigValue);
    }
}
