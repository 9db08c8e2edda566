/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Kind of a media stream in a call.
 */
public enum pjmedia_type {
    PJMEDIA_TYPE_NONE(0),
    PJMEDIA_TYPE_AUDIO(1),
    PJMEDIA_TYPE_VIDEO(2);

    private final int swigValue;

    pjmedia_type(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pjmedia_type swigToEnum(int swigValue) {
        for (pjmedia_type e : values()) {
            if (e.swigValue == swigValue) return e;
        }
        throw new IllegalArgumentException("No enum " + pjmedia_type.class + " with value " + swigValue);
    }
}
