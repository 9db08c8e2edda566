/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * The SIP response codes the app and the stand-in use (and the device side answers with), with
 * their standard reason phrases.
 */
public enum pjsip_status_code {
    PJSIP_SC_RINGING(180, "Ringing"),
    PJSIP_SC_OK(200, "OK"),
    PJSIP_SC_BAD_REQUEST(400, "Bad Request"),
    PJSIP_SC_NOT_FOUND(404, "Not Found"),
    PJSIP_SC_REQUEST_TIMEOUT(408, "Request Timeout"),
    PJSIP_SC_BUSY_HERE(486, "Busy Here"),
    PJSIP_SC_REQUEST_TERMINATED(487, "Request Terminated"),
    PJSIP_SC_INTERNAL_SERVER_ERROR(500, "Server Internal Error"),
    PJSIP_SC_SERVICE_UNAVAILABLE(503, "Service Unavailable"),
    PJSIP_SC_DECLINE(603, "Decline");

    private final int swigValue;
    private final String reasonPhrase;

    pjsip_status_code(int swigValue, String reasonPhrase) {
        this.swigValue = swigValue;
        this.reasonPhrase = reasonPhrase;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** Stand-in helper: the standard reason phrase of this code. */
    String reasonPhrase() {
        return reasonPhrase;
    }

    /**
     * Stand-in helper: the code for a device-side status, falling back to the generic code of its
     * class (e.g. 499 gives 400); a status with no such code here gives 500.
     */
    static pjsip_status_code of(int code) {
        for (pjsip_status_code e : values()) {
            if (e.swigValue == code) return e;
        }
        int generic = (code / 100) * 100;
        for (pjsip_status_code e : values()) {
            if (e.swigValue == generic) return e;
        }
        return PJSIP_SC_INTERNAL_SERVER_ERROR;
    }
}
