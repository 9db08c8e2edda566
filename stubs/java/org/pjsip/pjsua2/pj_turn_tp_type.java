/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Transport between the client and the TURN server (values are IP protocol numbers).
 */
public enum pj_turn_tp_type {
    PJ_TURN_TP_UDP
}
