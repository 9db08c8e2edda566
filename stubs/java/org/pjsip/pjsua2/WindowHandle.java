/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Native window a video window renders to; on Android an android.view.Surface (or null to detach).
 */
public class WindowHandle {

    /** Kept for callers: no frame is drawn. */
    public void setWindow(Object value) {
    }
}
