/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * A SIP account. create and modify take a copy of the config. When the registrar URI (with the
 * id URI, credentials and proxies) differs from the one last applied, the account registers and
 * reports the result through onRegState on the worker thread: 200 "OK" with a 300 s expiration
 * for a well-formed sip:/sips: registrar over a transport the endpoint has; 400 for a malformed
 * registrar URI; 503 when its transport (";transport=tcp" or UDP) was not created. An emptied
 * registrar unregisters (200, expiration 0).
 */
public class Account {
    static final int REG_EXPIRES = 300;

    private int id = -1;
    private AccountConfig config;
    private String regKey;
    private int regSeq;
    private volatile boolean regActive;

    public Account() {
    }

    public void create(AccountConfig acc_cfg) throws Exception {
        SipStandIn.requireCreated("Account.create");
        if (acc_cfg == null) throw new Exception("Account.create: no config (PJ_EINVAL)");
        synchronized (this) {
            if (id >= 0) throw new Exception("Account.create: account already created (PJ_EEXISTS)");
            id = SipStandIn.addAccount(this);
            apply(acc_cfg);
        }
    }

    public void modify(AccountConfig acc_cfg) throws Exception {
        if (acc_cfg == null) throw new Exception("Account.modify: no config (PJ_EINVAL)");
        synchronized (this) {
            if (id < 0) throw new Exception("Account.modify: account not created (PJ_EINVALIDOP)");
            apply(acc_cfg);
        }
    }

    public AccountInfo getInfo() throws Exception {
        synchronized (this) {
            if (id < 0) throw new Exception("Account.getInfo: account not created (PJ_EINVALIDOP)");
        }
        return new AccountInfo(regActive);
    }

    /** Removes the account; no callback reaches it afterwards. */
    public void delete() {
        synchronized (this) {
            if (id < 0) return;
            id = -1;
            regSeq++;
            regActive = false;
        }
        SipStandIn.removeAccount(this);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    // ---- stand-in internals ----

    synchronized boolean isCreated() {
        return id >= 0;
    }

    private void apply(AccountConfig acc_cfg) {
        config = acc_cfg.copy();
        String registrar = config.getRegConfig().getRegistrarUri();
        if (registrar == null || registrar.trim().isEmpty()) {
            if (regKey != null) {
                regKey = null;
                if (regActive) scheduleRegistration(false);
            }
            return;
        }
        String key = registrationKey(config);
        if (!key.equals(regKey)) {
            regKey = key;
            scheduleRegistration(true);
        }
    }

    synchronized void reRegister() {
        if (id >= 0 && regKey != null) scheduleRegistration(true);
    }

    private static String registrationKey(AccountConfig c) {
        StringBuilder sb = new StringBuilder();
        sb.append(c.getIdUri()).append('\n').append(c.getRegConfig().getRegistrarUri());
        AuthCredInfoVector creds = c.getSipConfig().getAuthCreds();
        for (int i = 0; i < creds.size(); i++) sb.append('\n').append(creds.get(i).username());
        StringVector proxies = c.getSipConfig().getProxies();
        for (int i = 0; i < proxies.size(); i++) sb.append('\n').append(proxies.get(i));
        return sb.toString();
    }

    /** A newer registration replaces one still pending. */
    private void scheduleRegistration(final boolean renew) {
        final int seq = ++regSeq;
        final String registrar = config.getRegConfig().getRegistrarUri();
        SipStandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                OnRegStateParam prm;
                synchronized (Account.this) {
                    if (seq != regSeq || id < 0) return;
                    if (!renew) {
                        regActive = false;
                        prm = new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", 0);
                    } else if (!SipStandIn.isSipUri(registrar)) {
                        regActive = false;
                        prm = new OnRegStateParam(pjsip_status_code.PJSIP_SC_BAD_REQUEST,
                                "Invalid registrar URI", 0);
                    } else if (!SipStandIn.hasTransport(SipStandIn.transportOf(registrar))) {
                        regActive = false;
                        prm = new OnRegStateParam(pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE,
                                "Unsupported transport", 0);
                    } else {
                        regActive = true;
                        prm = new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", REG_EXPIRES);
                    }
                }
                onRegState(prm);
            }
        });
    }

    /** On the worker thread: a MESSAGE from fromUri (with angle brackets). */
    void deliverMessage(String fromUri, String body) {
        if (!isCreated()) return;
        onInstantMessage(new OnInstantMessageParam(fromUri, "text/plain", body));
    }

    /** On the worker thread: an INVITE waiting in call slot callId. */
    void deliverIncomingCall(int callId) {
        if (!isCreated()) return;
        onIncomingCall(new OnIncomingCallParam(callId));
    }
}
