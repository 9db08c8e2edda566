package com.braredex.notifisystem.SipRepository;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Receives what the SIP library reports. The library calls these on its own worker thread, so an
 * implementation hands UI work to the main thread (NotifiApp posts each one to its Handler).
 */
public interface MyAppObserver {
    void notifyRegState(pjsip_status_code code, String reason, int expiration);

    void notifyIncomingCall(MyCall call);

    void notifyCallState(MyCall call);

    void notifyCallMediaState(MyCall call);

    void notifyBuddyState(MyBuddy buddy);

    void notifyChangeNetwork();
}
