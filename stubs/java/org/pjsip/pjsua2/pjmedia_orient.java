/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Orientation of a video capture device.
 */
public enum pjmedia_orient {
    PJMEDIA_ORIENT_UNKNOWN(0),
    PJMEDIA_ORIENT_NATURAL(1),
    PJMEDIA_ORIENT_ROTATE_90DEG(2),
    PJMEDIA_ORIENT_ROTATE_180DEG(3),
    PJMEDIA_ORIENT_ROTATE_270DEG(4);

    private final int swigValue;

    pjmedia_orient(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static pjmedia_orient swigToEnum(int swigValue) {
        for (pjmedia_orient e : values()) {
            if (e.swigValue == swigValue) return e;
        }
        throw new IllegalArgumentException("No enum " + pjmedia_orient.class + " with value " + swigValue);
    }
}
