/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Whether an account uses the STUN servers of the endpoint.
 */
public enum pjsua_stun_use {
    PJSUA_STUN_USE_DEFAULT,
    PJSUA_STUN_USE_DISABLED
}
