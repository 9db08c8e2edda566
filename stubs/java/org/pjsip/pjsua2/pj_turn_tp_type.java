/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Transport between the client and the TURN server (values are IP protocol numbers).
 */
public enum pj_turn_tp_type {
    PJ_TURN_TP_UDP(17),
    PJ_TURN_TP_TCP(6);

    private final int swigValue;

    pj_turn_tp_type(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pj_turn_tp_type swigToEnum(int swigValue) {
        for (pj_turn_tp_type e : values()) {
            if (e.swigValue == swigValue) return e;
        }
        throw new IllegalArgumentException("No enum " + pj_turn_tp_type.class + " with value " + swigValue);
    }
}
