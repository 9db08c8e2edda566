/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Snapshot of an account, from Account.getInfo.
 */
public class AccountInfo {
    private final boolean regIsActive;

    AccountInfo(boolean regIsActive) {
        this.regIsActive = regIsActive;
    }

    /** True while the last registration succeeded and has not been ended. */
    public boolean getRegIsActive() {
        return regIsActive;
    }
}
