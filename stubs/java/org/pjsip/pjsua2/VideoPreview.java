/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Preview of a capture device (-1 = the default one). The stand-in captures nothing.
 */
public class VideoPreview {

    public VideoPreview(int dev_id) {
    }
}
