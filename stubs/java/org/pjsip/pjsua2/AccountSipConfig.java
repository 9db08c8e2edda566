/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * SIP part of an AccountConfig: credentials and outbound proxies.
 */
public class AccountSipConfig {
    private AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public StringVector getProxies() {
        return proxies;
    }

    AccountSipConfig copy() {
        AccountSipConfig c = new AccountSipConfig();
        for (int i = 0; i < authCreds.size(); i++) c.authCreds.add(authCreds.get(i));
        for (int i = 0; i < proxies.size(); i++) c.proxies.add(proxies.get(i));
        return c;
    }
}
