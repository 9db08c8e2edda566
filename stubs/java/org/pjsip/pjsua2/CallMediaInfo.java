/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * One media stream of a call: its type, status and, for video, the incoming window id and the
 * capture device (-1 when none).
 */
public class CallMediaInfo {
    private final pjmedia_type type;
    private final pjsua_call_media_status status;
    private final int videoIncomingWindowId;
    private final int videoCapDev;

    CallMediaInfo(pjmedia_type type, pjsua_call_media_status status, int videoIncomingWindowId, int videoCapDev) {
        this.type = type;
        this.status = status;
        this.videoIncomingWindowId = videoIncomingWindowId;
        this.videoCapDev = videoCapDev;
    }

    public pjmedia_type getType() {
        return type;
    }

    public pjsua_call_media_status getStatus() {
        return status;
    }

    public int getVideoIncomingWindowId() {
        return videoIncomingWindowId;
    }

    public int getVideoCapDev() {
        return videoCapDev;
    }
}
