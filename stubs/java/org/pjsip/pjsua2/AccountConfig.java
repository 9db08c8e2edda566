/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Settings of one SIP account. Account.create and Account.modify take a copy, so later changes
 * to this object apply only when it is passed to modify again.
 */
public class AccountConfig {
    private String idUri = "";
    private AccountRegConfig regConfig = new AccountRegConfig();
    private AccountSipConfig sipConfig = new AccountSipConfig();
    private AccountNatConfig natConfig = new AccountNatConfig();
    private AccountVideoConfig videoConfig = new AccountVideoConfig();

    public AccountConfig() {
    }

    public void setIdUri(String value) {
        idUri = value;
    }

    public String getIdUri() {
        return idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }

    public AccountVideoConfig getVideoConfig() {
        return videoConfig;
    }

    AccountConfig copy() {
        AccountConfig c = new AccountConfig();
        c.idUri = idUri;
        c.regConfig = regConfig.copy();
        c.sipConfig = sipConfig.copy();
        c.natConfig = natConfig.copy();
        c.videoConfig = videoConfig.copy();
        return c;
    }
}
