/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Window showing the incoming video of a call. The stand-in keeps the surface it is given; no
 * frame is drawn.
 */
public class VideoWindow {
    private final int winId;
    private volatile Object surface;

    public VideoWindow(int win_id) {
        this.winId = win_id;
    }

    public void setWindow(VideoWindowHandle win) throws Exception {
        if (win == null) throw new Exception("setWindow: no handle (PJ_EINVAL)");
        surface = win.getHandle().window();
    }

    @Override
    public String toString() {
        return "VideoWindow[" + winId + ", surface=" + surface + "]";
    }
}
