/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Video part of an AccountConfig. The default capture device is -1, "the default device".
 */
public class AccountVideoConfig {
    private boolean autoShowIncoming;
    private boolean autoTransmitOutgoing;
    private int defaultCaptureDevice = -1;

    public void setAutoShowIncoming(boolean value) {
        autoShowIncoming = value;
    }

    public void setAutoTransmitOutgoing(boolean value) {
        autoTransmitOutgoing = value;
    }

    public int getDefaultCaptureDevice() {
        return defaultCaptureDevice;
    }

    AccountVideoConfig copy() {
        AccountVideoConfig c = new AccountVideoConfig();
        c.autoShowIncoming = autoShowIncoming;
        c.autoTransmitOutgoing = autoTransmitOutgoing;
        c.defaultCaptureDevice = defaultCaptureDevice;
        return c;
    }
}
