/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Settings of one SIP account. Account.create and Account.modify take a copy of the parts the
 * account uses (id, registrar, credentials, proxies), so later changes to this object apply only
 * when it is passed to modify again. The NAT and video parts only hold what the app reads back.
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
        return c;
    }
}
