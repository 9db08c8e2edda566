/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * The sound device. Capture (microphone) and playback (speaker) are both port 0 of the bridge,
 * seen as two AudioMedia objects.
 */
public class AudDevManager {
    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();

    AudDevManager() {
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        SipStandIn.requireCreated("getCaptureDevMedia");
        return capture;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        SipStandIn.requireCreated("getPlaybackDevMedia");
        return playback;
    }
}
