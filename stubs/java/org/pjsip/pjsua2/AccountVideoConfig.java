/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Video part of an AccountConfig. The default capture device is -1, "the default device".
 */
public class AccountVideoConfig {

    /** Kept for callers: the stand-in shows no video. */
    public void setAutoShowIncoming(boolean value) {
    }

    /** Kept for callers: the stand-in sends no video. */
    public void setAutoTransmitOutgoing(boolean value) {
    }

    public int getDefaultCaptureDevice() {
        return -1;
    }
}
