/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Parameter of Call.makeCall, answer and hangup. The status code is what answer or hangup sends;
 * 0 lets the stack choose.
 */
public class CallOpParam {
    private pjsip_status_code statusCode;

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code value) {
        statusCode = value;
    }

    pjsip_status_code statusCode() {
        return statusCode;
    }
}
