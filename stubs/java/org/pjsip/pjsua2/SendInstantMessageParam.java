/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Body of an instant message (MESSAGE request); the content type is text/plain.
 */
public class SendInstantMessageParam {
    private String content = "";

    public void setContent(String value) {
        content = value;
    }

    String content() {
        return content;
    }
}
