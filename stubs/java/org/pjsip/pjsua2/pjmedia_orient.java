/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Orientation of a video capture device.
 */
public enum pjmedia_orient {
    PJMEDIA_ORIENT_UNKNOWN,
    PJMEDIA_ORIENT_NATURAL,
    PJMEDIA_ORIENT_ROTATE_90DEG,
    PJMEDIA_ORIENT_ROTATE_180DEG,
    PJMEDIA_ORIENT_ROTATE_270DEG
}
