/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * Controls of the stand-in for what the native stack would receive from the network, for tests
 * and runs: a device calling the phone, a device sending a MESSAGE on its own. Each event reaches
 * the application on the worker thread, through the first account created.
 */
public final class PjsuaStandIn {
    private PjsuaStandIn() {
    }

    /**
     * An INVITE from fromUri (e.g. "sip:001122aabbcc@sip.example") arrives: the first account's
     * onIncomingCall gets the returned call id. (The app reads no caller URI, so none is kept.)
     */
    public static int incomingCall(String fromUri) throws Exception {
        SipStandIn.requireStarted("incomingCall");
        final Account acc = SipStandIn.defaultAccount();
        if (acc == null) throw new Exception("incomingCall: no account (PJ_ENOTFOUND)");
        final int id = SipStandIn.allocCall(new SipStandIn.Incoming());
        if (id < 0) throw new Exception("incomingCall: too many calls (PJ_ETOOMANY)");
        SipStandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                acc.deliverIncomingCall(id);
            }
        });
        return id;
    }

    /** A MESSAGE with text/plain body arrives from fromUri at the first account. */
    public static void incomingMessage(String fromUri, final String body) throws Exception {
        SipStandIn.requireStarted("incomingMessage");
        final Account acc = SipStandIn.defaultAccount();
        if (acc == null) throw new Exception("incomingMessage: no account (PJ_ENOTFOUND)");
        final String from = "<" + SipStandIn.bareUri(fromUri) + ">";
        SipStandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                acc.deliverMessage(from, body);
            }
        });
    }
}
