/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Parameter of Account.onInstantMessage. The from URI keeps its angle brackets, as a From header
 * does, e.g. "<sip:001122aabbcc@sip.example>".
 */
public class OnInstantMessageParam {
    private final String fromUri;
    private final String contentType;
    private final String msgBody;

    OnInstantMessageParam(String fromUri, String contentType, String msgBody) {
        this.fromUri = fromUri;
        this.contentType = contentType;
        this.msgBody = msgBody;
    }

    public String getFromUri() {
        return fromUri;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMsgBody() {
        return msgBody;
    }
}
