/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Video devices. The stand-in captures nothing, so the capture orientation is only checked.
 */
public class VidDevManager {

    VidDevManager() {
    }

    public void setCaptureOrient(int dev_id, pjmedia_orient orient, boolean keep) throws Exception {
        SipStandIn.requireCreated("setCaptureOrient");
        if (orient == null) throw new Exception("setCaptureOrient: no orientation (PJ_EINVAL)");
    }
}
