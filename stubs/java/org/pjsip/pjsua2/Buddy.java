/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

/**
 * A buddy: a peer URI to send instant messages to and, optionally, watch the presence of.
 * sendInstantMessage delivers the text to the device side (see SipStandIn); the device's reply
 * arrives as a MESSAGE through Account.onInstantMessage of the buddy's account, from
 * "<sip:USER@HOST>" (the buddy's URI). No reply comes when the device side answers other than 200
 * (404: unknown or offline device) or with an empty body. There is no presence server, so a
 * subscription reports the status as unknown.
 */
public class Buddy {
    private Account account;
    private String uri;
    private final PresenceStatus presStatus =
            new PresenceStatus(pjsua_buddy_status.PJSUA_BUDDY_STATUS_UNKNOWN, "");
    private volatile boolean deleted;

    public Buddy() {
    }

    public void create(Account acc, BuddyConfig cfg) throws Exception {
        SipStandIn.requireCreated("Buddy.create");
        if (acc == null || !acc.isCreated()) throw new Exception("Buddy.create: invalid account (PJ_EINVAL)");
        if (cfg == null) throw new Exception("Buddy.create: no config (PJ_EINVAL)");
        String bare = SipStandIn.bareUri(cfg.getUri());
        if (!SipStandIn.isSipUri(bare)) {
            throw new Exception("Buddy.create: invalid URI " + cfg.getUri() + " (PJSIP_EINVALIDURI)");
        }
        synchronized (this) {
            account = acc;
            uri = bare;
        }
    }

    public void subscribePresence(boolean subscribe) throws Exception {
        requireCreated("Buddy.subscribePresence");
        if (!subscribe) return;
        SipStandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!deleted) onBuddyState();
            }
        });
    }

    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        requireCreated("Buddy.sendInstantMessage");
        SipStandIn.requireStarted("Buddy.sendInstantMessage");
        final Account acc;
        final String target;
        synchronized (this) {
            acc = account;
            target = uri;
        }
        final String body = (prm == null || prm.content() == null) ? "" : prm.content();
        final String user = SipStandIn.userOf(target);
        SipStandIn.onMessageLink(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SipStandIn.latencyMs());
                } catch (InterruptedException e) {
                    return;
                }
                SipStandIn.DeviceReply reply = SipStandIn.askDevice(user, "message", body);
                if (reply.status != 200) return;
                final String text = stripLineEnd(reply.body);
                if (text.isEmpty()) return;
                SipStandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        acc.deliverMessage("<" + target + ">", text);
                    }
                });
            }
        });
    }

    public BuddyInfo getInfo() throws Exception {
        requireCreated("Buddy.getInfo");
        return new BuddyInfo(presStatus);
    }

    /** Releases the buddy; messages already sent still get their replies. */
    public void delete() {
        deleted = true;
    }

    public void onBuddyState() {
    }

    private synchronized void requireCreated(String what) throws Exception {
        if (deleted || account == null) throw new Exception(what + ": buddy not created (PJ_EINVALIDOP)");
    }

    /** A trailing line end is an artefact of the HTTP reply, not part of the device's MESSAGE. */
    private static String stripLineEnd(String s) {
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == '\n' || s.charAt(end - 1) == '\r')) end--;
        return s.substring(0, end);
    }
}
