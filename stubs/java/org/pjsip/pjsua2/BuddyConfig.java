/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Settings of a buddy: its URI (e.g. "<sip:user@host>") and whether to subscribe to its presence.
 */
public class BuddyConfig {
    private String uri = "";
    private boolean subscribe;

    public void setUri(String value) {
        uri = value;
    }

    public String getUri() {
        return uri;
    }

    public void setSubscribe(boolean value) {
        subscribe = value;
    }

    public boolean getSubscribe() {
        return subscribe;
    }
}
