/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Snapshot of a call, from Call.getInfo. Later state changes do not alter a snapshot.
 */
public class CallInfo {
    private final pjsip_role_e role;
    private final pjsip_inv_state state;
    private final String stateText;
    private final String lastReason;
    private final CallMediaInfoVector media;

    CallInfo(pjsip_role_e role, pjsip_inv_state state, String stateText, String lastReason,
             CallMediaInfoVector media) {
        this.role = role;
        this.state = state;
        this.stateText = stateText;
        this.lastReason = lastReason;
        this.media = media;
    }

    public pjsip_role_e getRole() {
        return role;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    /** "NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED" or "DISCONNCTD". */
    public String getStateText() {
        return stateText;
    }

    /** Reason phrase of the last response, e.g. "Decline" or "Request Timeout". */
    public String getLastReason() {
        return lastReason;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
