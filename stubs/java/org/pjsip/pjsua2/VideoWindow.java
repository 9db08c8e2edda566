/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Window showing the incoming video of a call. No frame is drawn, so the window it is given is
 * only checked.
 */
public class VideoWindow {

    public VideoWindow(int win_id) {
    }

    public void setWindow(VideoWindowHandle win) throws Exception {
        if (win == null) throw new Exception("setWindow: no handle (PJ_EINVAL)");
    }
}
