/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

/**
 * Video devices. Only the capture orientation is kept; device -1 is the default capture device.
 */
public class VidDevManager {
    private final Map<Integer, pjmedia_orient> orientations = new HashMap<Integer, pjmedia_orient>();

    VidDevManager() {
    }

    public synchronized void setCaptureOrient(int dev_id, pjmedia_orient orient, boolean keep) throws Exception {
        SipStandIn.requireCreated("setCaptureOrient");
        if (orient == null) throw new Exception("setCaptureOrient: no orientation (PJ_EINVAL)");
        orientations.put(dev_id, orient);
    }
}
