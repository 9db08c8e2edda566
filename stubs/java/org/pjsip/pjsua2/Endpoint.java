/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * The SIP library: created, initialised, given transports and started once per process, and
 * destroyed at the end. Callbacks of accounts, calls and buddies arrive on the library's own
 * worker thread. The thread that calls libCreate is registered with the library; other threads
 * register with libRegisterThread.
 */
public class Endpoint {

    public Endpoint() {
    }

    public void libCreate() throws Exception {
        SipStandIn.create();
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        SipStandIn.init();
    }

    /** Returns the transport id. The stand-in binds no socket. */
    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        return SipStandIn.addTransport(type);
    }

    public void libStart() throws Exception {
        SipStandIn.start();
    }

    /** Ends every call and account and stops the worker thread; no callback arrives after it. */
    public void libDestroy() throws Exception {
        SipStandIn.destroy();
    }

    /** Releases this wrapper (the library itself is ended by libDestroy). */
    public void delete() {
    }

    public void libRegisterThread(String name) throws Exception {
        SipStandIn.registerThread();
    }

    public boolean libIsThreadRegistered() {
        return SipStandIn.isThreadRegistered();
    }

    public AudDevManager audDevManager() {
        return SipStandIn.audDevManager();
    }

    public VidDevManager vidDevManager() {
        return SipStandIn.vidDevManager();
    }

    /** The local IP address changed: every account with a registrar registers again. */
    public void handleIpChange(IpChangeParam param) throws Exception {
        SipStandIn.requireStarted("handleIpChange");
        for (Account acc : SipStandIn.accounts()) {
            acc.reRegister();
        }
    }
}
