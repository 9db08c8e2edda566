/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An audio port of the conference bridge. startTransmit/stopTransmit connect this port to a sink;
 * the levels scale what the port sends (tx) and receives (rx). No sound is played by the stand-in.
 */
public class AudioMedia extends Media {
    private final String name;
    private final Set<AudioMedia> sinks = Collections.synchronizedSet(new HashSet<AudioMedia>());
    private volatile float txLevel = 1;
    private volatile float rxLevel = 1;

    AudioMedia(String name) {
        this.name = name;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        if (sink == null) throw new Exception("startTransmit: no sink (PJ_EINVAL)");
        sinks.add(sink);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        if (sink == null) throw new Exception("stopTransmit: no sink (PJ_EINVAL)");
        sinks.remove(sink);
    }

    public void adjustTxLevel(float level) throws Exception {
        if (level < 0) throw new Exception("adjustTxLevel: negative level (PJ_EINVAL)");
        txLevel = level;
    }

    public void adjustRxLevel(float level) throws Exception {
        if (level < 0) throw new Exception("adjustRxLevel: negative level (PJ_EINVAL)");
        rxLevel = level;
    }

    /** The same port seen as audio; null when the media is not audio. */
    public static AudioMedia typecastFromMedia(Media media) {
        return (media instanceof AudioMedia) ? (AudioMedia) media : null;
    }

    void disconnectAll() {
        sinks.clear();
    }

    @Override
    public String toString() {
        return "AudioMedia[" + name + ", tx=" + txLevel + ", rx=" + rxLevel + ", sinks=" + sinks.size() + "]";
    }
}
