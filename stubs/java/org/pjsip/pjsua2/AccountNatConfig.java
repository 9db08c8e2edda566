/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * NAT traversal part of an AccountConfig (ICE, STUN, TURN). The stand-in keeps the values; media
 * never leaves the process, so nothing is relayed.
 */
public class AccountNatConfig {
    private pjsua_stun_use sipStunUse = pjsua_stun_use.PJSUA_STUN_USE_DEFAULT;
    private boolean iceEnabled;
    private boolean iceAggressiveNomination = true;
    private boolean turnEnabled;
    private String turnServer = "";
    private pj_turn_tp_type turnConnType = pj_turn_tp_type.PJ_TURN_TP_UDP;
    private String turnUserName = "";
    private String turnPassword = "";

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

    public void setIceAggressiveNomination(boolean value) {
        iceAggressiveNomination = value;
    }

    public void setTurnEnabled(boolean value) {
        turnEnabled = value;
    }

    public boolean getTurnEnabled() {
        return turnEnabled;
    }

    public void setTurnServer(String value) {
        turnServer = value;
    }

    public void setTurnConnType(pj_turn_tp_type value) {
        turnConnType = value;
    }

    public void setTurnUserName(String value) {
        turnUserName = value;
    }

    public void setTurnPassword(String value) {
        turnPassword = value;
    }

    AccountNatConfig copy() {
        AccountNatConfig c = new AccountNatConfig();
        c.sipStunUse = sipStunUse;
        c.iceEnabled = iceEnabled;
        c.iceAggressiveNomination = iceAggressiveNomination;
        c.turnEnabled = turnEnabled;
        c.turnServer = turnServer;
        c.turnConnType = turnConnType;
        c.turnUserName = turnUserName;
        c.turnPassword = turnPassword;
        return c;
    }
}
