/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * A call. Outgoing: makeCall asks the device side (see SipStandIn); when it answers, onCallState
 * reports CALLING, EARLY (180), CONNECTING (200), CONFIRMED, then onCallMediaState reports an
 * active audio stream (index 0) and an active video stream (index 1); the media come with the
 * answer, so getInfo shows them from CONNECTING on. When it does not answer, the
 * call goes from CALLING to DISCONNECTED with the status of the device side (e.g. 404, 408).
 * Incoming: the Call built with the id of OnIncomingCallParam is in state INCOMING; answer(200)
 * confirms it, hangup rejects it. hangup of a confirmed call ends it with "Normal call clearing",
 * before that an outgoing call ends with 487. All callbacks arrive on the worker thread.
 */
public class Call {
    private static final String[] STATE_TEXT = {
            "NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNCTD"};

    private final Account account;
    private int id = -1;
    private pjsip_role_e role = pjsip_role_e.PJSIP_ROLE_UAC;
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private String lastReason = "";
    private boolean mediaActive;
    private boolean hangupPending;
    private boolean deleted;
    private final AudioMedia audio = new AudioMedia();

    /** call_id -1 makes a new call for makeCall; the id of an incoming call takes that call. */
    public Call(Account acc, int call_id) {
        this.account = acc;
        if (call_id >= 0) {
            id = call_id;
            SipStandIn.Incoming in = SipStandIn.attachIncoming(call_id, this);
            if (in != null) {
                role = pjsip_role_e.PJSIP_ROLE_UAS;
                state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            }
        }
    }

    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        SipStandIn.requireStarted("Call.makeCall");
        if (account == null || !account.isCreated()) throw new Exception("Call.makeCall: invalid account (PJ_EINVAL)");
        final String target = SipStandIn.bareUri(dst_uri);
        if (!SipStandIn.isSipUri(target)) {
            throw new Exception("Call.makeCall: invalid URI " + dst_uri + " (PJSIP_EINVALIDURI)");
        }
        synchronized (this) {
            if (deleted || id >= 0) throw new Exception("Call.makeCall: call already made (PJ_EINVALIDOP)");
            int slot = SipStandIn.allocCall(this);
            if (slot < 0) throw new Exception("Call.makeCall: too many calls (PJ_ETOOMANY)");
            id = slot;
            role = pjsip_role_e.PJSIP_ROLE_UAC;
        }
        final String user = SipStandIn.userOf(target);
        SipStandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!changeState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, null, null)) return;
                SipStandIn.onCallLink(new Runnable() {
                    @Override
                    public void run() {
                        final SipStandIn.DeviceReply reply = SipStandIn.askDevice(user, "call", "");
                        SipStandIn.post(new Runnable() {
                            @Override
                            public void run() {
                                deviceAnswered(reply.status);
                            }
                        });
                    }
                });
            }
        });
    }

    public void answer(CallOpParam prm) throws Exception {
        final pjsip_status_code code = (prm != null && prm.statusCode() != null)
                ? prm.statusCode() : pjsip_status_code.PJSIP_SC_OK;
        synchronized (this) {
            if (role != pjsip_role_e.PJSIP_ROLE_UAS || hangupPending
                    || (state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING && state != pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
                throw new Exception("Call.answer: no incoming call to answer (PJSIP_ESESSIONSTATE)");
            }
        }
        SipStandIn.post(new Runnable() {
            @Override
            public void run() {
                int v = code.swigValue();
                if (v < 200) {
                    changeState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, code, null);
                } else if (v < 300) {
                    if (changeState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, code, null)
                            && changeState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, code, null)) {
                        activateMedia();
                    }
                } else {
                    changeState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, null);
                }
            }
        });
    }

    public void hangup(CallOpParam prm) throws Exception {
        final pjsip_status_code code = prm != null ? prm.statusCode() : null;
        synchronized (this) {
            if (id < 0 || hangupPending || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                throw new Exception("Call.hangup: call not active (PJSIP_ESESSIONTERMINATED)");
            }
            hangupPending = true;
        }
        SipStandIn.post(new Runnable() {
            @Override
            public void run() {
                endLocally(code);
            }
        });
    }

    public int getId() {
        synchronized (this) {
            return id;
        }
    }

    public CallInfo getInfo() throws Exception {
        synchronized (this) {
            if (deleted) throw new Exception("Call.getInfo: call deleted (PJ_EINVALIDOP)");
            CallMediaInfoVector media = new CallMediaInfoVector();
            if (mediaActive) {
                media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO,
                        pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, -1, -1));
                // the incoming video window takes the call's id; the capture device is the default
                media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_VIDEO,
                        pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, id, -1));
            }
            return new CallInfo(role, state, STATE_TEXT[state.swigValue()], lastReason, media);
        }
    }

    /** The audio port of stream med_idx (0) while media are active; null otherwise (video too). */
    public Media getMedia(int med_idx) {
        synchronized (this) {
            return (mediaActive && med_idx == 0) ? audio : null;
        }
    }

    /** Releases the call; a call still going on is ended without further callbacks. */
    public void delete() {
        boolean end;
        synchronized (this) {
            if (deleted) return;
            deleted = true;
            end = id >= 0 && !hangupPending && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            hangupPending = true;
            if (id >= 0 && state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) SipStandIn.freeCall(id, this);
        }
        if (end) {
            SipStandIn.post(new Runnable() {
                @Override
                public void run() {
                    endLocally(null);
                }
            });
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    // ---- stand-in internals (worker thread) ----

    private void deviceAnswered(int status) {
        if (status == 200) {
            if (changeState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING, null)
                    && changeState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, pjsip_status_code.PJSIP_SC_OK, null)
                    && changeState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK, null)) {
                activateMedia();
            }
        } else {
            changeState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.of(status), null);
        }
    }

    private void endLocally(pjsip_status_code requested) {
        pjsip_status_code code;
        String reason = null;
        synchronized (this) {
            if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                code = pjsip_status_code.PJSIP_SC_OK;
                reason = "Normal call clearing";
            } else if (role == pjsip_role_e.PJSIP_ROLE_UAC) {
                code = pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
            } else {
                code = requested != null && requested.swigValue() >= 300 ? requested : pjsip_status_code.PJSIP_SC_DECLINE;
            }
        }
        changeState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, reason);
    }

    /** Moves to next and reports it; false once the call is disconnected. */
    private boolean changeState(pjsip_inv_state next, pjsip_status_code code, String reason) {
        boolean notify;
        boolean over = next == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        synchronized (this) {
            if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return false;
            state = next;
            if (code != null) lastReason = reason != null ? reason : code.reasonPhrase();
            // the answer (200 OK) carries the media: from CONNECTING on, getInfo shows them active
            if (next == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) mediaActive = true;
            if (over) mediaActive = false;
            notify = !deleted;
        }
        if (notify) onCallState(new OnCallStateParam());
        if (over) SipStandIn.freeCall(getId(), this);
        return !over;
    }

    /** Reports the media set up with the answer, once the call is confirmed. */
    private void activateMedia() {
        boolean notify;
        synchronized (this) {
            if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || !mediaActive) return;
            notify = !deleted;
        }
        if (notify) onCallMediaState(new OnCallMediaStateParam());
    }
}
