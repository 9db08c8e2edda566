/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Kind of a media stream in a call.
 */
public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO,
    PJMEDIA_TYPE_VIDEO
}
