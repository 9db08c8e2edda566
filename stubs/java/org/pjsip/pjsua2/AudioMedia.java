/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * An audio port of the conference bridge. No sound flows in the stand-in: startTransmit,
 * stopTransmit and the level calls only check their arguments.
 */
public class AudioMedia extends Media {

    AudioMedia() {
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        if (sink == null) throw new Exception("startTransmit: no sink (PJ_EINVAL)");
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        if (sink == null) throw new Exception("stopTransmit: no sink (PJ_EINVAL)");
    }

    public void adjustTxLevel(float level) throws Exception {
        if (level < 0) throw new Exception("adjustTxLevel: negative level (PJ_EINVAL)");
    }

    public void adjustRxLevel(float level) throws Exception {
        if (level < 0) throw new Exception("adjustRxLevel: negative level (PJ_EINVAL)");
    }

    /** The same port seen as audio; null when the media is not audio. */
    public static AudioMedia typecastFromMedia(Media media) {
        return (media instanceof AudioMedia) ? (AudioMedia) media : null;
    }
}
