/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * One credential of an account (scheme, realm, user name, data type, data). The registrar stand-in
 * checks no password; only the user name is kept (a new one makes the account register again).
 */
public class AuthCredInfo {
    private final String username;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.username = username;
    }

    String username() {
        return username;
    }
}
