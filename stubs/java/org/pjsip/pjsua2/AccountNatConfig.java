/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * NAT traversal part of an AccountConfig (ICE, STUN, TURN). The stand-in keeps the values the app
 * reads back; media never leave the process, so nothing is relayed.
 */
public class AccountNatConfig {
    private pjsua_stun_use sipStunUse = pjsua_stun_use.PJSUA_STUN_USE_DEFAULT;
    private boolean iceEnabled;
    private boolean turnEnabled;

    public void setSipStunUse(pjsua_stun_use value) {
        sipStunUse = value;
    }

    public pjsua_stun_use getSipStunUse() {
        return sipStunUse;
    }

    public void setIceEnabled(boolean value) {
        iceEnabled = value;
    }

    public boolean getIceEnabled() {
        return iceEnabled;
    }

    /** Kept for callers: there is no ICE negotiation here. */
    public void setIceAggressiveNomination(boolean value) {
    }

    public void setTurnEnabled(boolean value) {
        turnEnabled = value;
    }

    public boolean getTurnEnabled() {
        return turnEnabled;
    }

    /** Kept for callers: nothing is relayed. */
    public void setTurnServer(String value) {
    }

    /** Kept for callers: nothing is relayed. */
    public void setTurnConnType(pj_turn_tp_type value) {
    }

    /** Kept for callers: nothing is relayed. */
    public void setTurnUserName(String value) {
    }

    /** Kept for callers: nothing is relayed. */
    public void setTurnPassword(String value) {
    }
}
