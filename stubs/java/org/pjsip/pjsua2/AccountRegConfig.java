/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Registration part of an AccountConfig. An empty registrar URI means the account does not
 * register.
 */
public class AccountRegConfig {
    private String registrarUri = "";

    public void setRegistrarUri(String value) {
        registrarUri = value;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    AccountRegConfig copy() {
        AccountRegConfig c = new AccountRegConfig();
        c.registrarUri = registrarUri;
        return c;
    }
}
