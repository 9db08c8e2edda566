/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The engine behind the stand-in classes: library state, the worker thread that delivers every
 * callback (as the native stack's own thread would), the account and call tables, and the device
 * side.
 *
 * The device side is reached over HTTPS at the cloud stand-in:
 * a MESSAGE to sip:USER@... is POSTed (text/plain UTF-8) to BASE/stub/device/USER/message and a
 * 200 reply body comes back as the device's MESSAGE; an INVITE is an empty POST to
 * BASE/stub/device/USER/call, where 200 answers the call and any other status ends it with that
 * status. BASE is the system property stub.cloud.url (default https://api.example); the JVM's
 * hosts file and trust store settings make that name reach the stand-in and trust it.
 *
 * Other system properties: stub.sip.latency.ms (default 100), the delay before a request leaves,
 * standing for the network; stub.sip.device.timeout.ms (default 30000), the read timeout of the
 * device side (a timeout gives 408, an unreachable device side 503).
 */
final class SipStandIn {
    static final int MAX_CALLS = 32;

    private static final Object lock = new Object();
    private static boolean created;
    private static boolean initialised;
    private static boolean started;
    private static ScheduledExecutorService worker;
    private static ExecutorService messageLink;
    private static ExecutorService callLink;
    private static volatile Thread workerThread;
    private static final Set<Thread> registeredThreads =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>()));
    private static final Set<pjsip_transport_type_e> transports = EnumSet.noneOf(pjsip_transport_type_e.class);
    private static int nextTransportId;
    private static int nextAccountId;
    private static final List<Account> accounts = new CopyOnWriteArrayList<Account>();
    /** Each slot holds a Call, an Incoming not yet taken by a Call, or null. */
    private static final Object[] calls = new Object[MAX_CALLS];
    private static AudDevManager audDevManager;
    private static VidDevManager vidDevManager;

    private static final Pattern HOST = Pattern.compile(
            "(\\[[0-9A-Fa-f:.]+\\]|[A-Za-z0-9](?:[A-Za-z0-9._-]*[A-Za-z0-9])?)(:[0-9]{1,5})?");
    private static final Pattern USER = Pattern.compile("[A-Za-z0-9._~!$&'()*+,=%-]+(:[^@\\s]*)?");
    private static final Pattern PARAM = Pattern.compile("[A-Za-z0-9._~!*+-]+(=[A-Za-z0-9._~!*+%-]*)?");

    private SipStandIn() {
    }

    // ---- library life cycle ----

    static void create() throws Exception {
        synchronized (lock) {
            if (created) throw new Exception("libCreate: library already created (PJ_EEXISTS)");
            worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "pjsua-worker");
                    t.setDaemon(true);
                    workerThread = t;
                    return t;
                }
            });
            messageLink = Executors.newSingleThreadExecutor(daemonFactory("pjsua-im-link"));
            callLink = Executors.newCachedThreadPool(daemonFactory("pjsua-call-link"));
            audDevManager = new AudDevManager();
            vidDevManager = new VidDevManager();
            registeredThreads.add(Thread.currentThread());
            created = true;
        }
    }

    static void init() throws Exception {
        synchronized (lock) {
            requireCreated("libInit");
            if (initialised) throw new Exception("libInit: library already initialised (PJ_EINVALIDOP)");
            initialised = true;
        }
    }

    static int addTransport(pjsip_transport_type_e type) throws Exception {
        synchronized (lock) {
            if (!initialised) throw new Exception("transportCreate: library not initialised (PJ_EINVALIDOP)");
            if (type == null) throw new Exception("transportCreate: no transport type (PJ_EINVAL)");
            transports.add(type);
            return nextTransportId++;
        }
    }

    static void start() throws Exception {
        synchronized (lock) {
            if (!initialised) throw new Exception("libStart: library not initialised (PJ_EINVALIDOP)");
            started = true;
        }
    }

    static void destroy() {
        ScheduledExecutorService w;
        ExecutorService m;
        ExecutorService c;
        synchronized (lock) {
            if (!created) return;
            created = false;
            initialised = false;
            started = false;
            w = worker;
            m = messageLink;
            c = callLink;
            worker = null;
            messageLink = null;
            callLink = null;
            workerThread = null;
            transports.clear();
            accounts.clear();
            for (int i = 0; i < MAX_CALLS; i++) calls[i] = null;
            registeredThreads.clear();
        }
        w.shutdownNow();
        m.shutdownNow();
        c.shutdownNow();
    }

    static void requireCreated(String what) throws Exception {
        synchronized (lock) {
            if (!created) throw new Exception(what + ": library not created (PJ_EINVALIDOP)");
        }
    }

    static void requireStarted(String what) throws Exception {
        synchronized (lock) {
            if (!started) throw new Exception(what + ": library not started (PJ_EINVALIDOP)");
        }
    }

    static boolean hasTransport(pjsip_transport_type_e type) {
        synchronized (lock) {
            return transports.contains(type);
        }
    }

    static AudDevManager audDevManager() {
        synchronized (lock) {
            if (audDevManager == null) audDevManager = new AudDevManager();
            return audDevManager;
        }
    }

    static VidDevManager vidDevManager() {
        synchronized (lock) {
            if (vidDevManager == null) vidDevManager = new VidDevManager();
            return vidDevManager;
        }
    }

    // ---- threads ----

    static void registerThread() throws Exception {
        requireCreated("libRegisterThread");
        registeredThreads.add(Thread.currentThread());
    }

    static boolean isThreadRegistered() {
        Thread t = Thread.currentThread();
        return t == workerThread || registeredThreads.contains(t);
    }

    /** Runs r on the worker thread, after the simulated network delay. */
    static void postDelayed(Runnable r) {
        postDelayed(r, latencyMs());
    }

    /** Runs r on the worker thread now (after what is queued before it). */
    static void post(Runnable r) {
        postDelayed(r, 0);
    }

    private static void postDelayed(final Runnable r, long delayMs) {
        ScheduledExecutorService w;
        synchronized (lock) {
            w = worker;
        }
        if (w == null) return;
        try {
            w.schedule(guarded(r), delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // the library is being destroyed: nothing is delivered any more
        }
    }

    static void onMessageLink(Runnable r) {
        ExecutorService e;
        synchronized (lock) {
            e = messageLink;
        }
        submit(e, r);
    }

    static void onCallLink(Runnable r) {
        ExecutorService e;
        synchronized (lock) {
            e = callLink;
        }
        submit(e, r);
    }

    private static void submit(ExecutorService e, Runnable r) {
        if (e == null) return;
        try {
            e.execute(guarded(r));
        } catch (RejectedExecutionException ex) {
            // the library is being destroyed
        }
    }

    private static Runnable guarded(final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    // an application callback threw: report it and keep the thread serving, as the
                    // native stack does
                    System.out.println("pjsua stand-in: callback failed: " + t);
                    t.printStackTrace(System.out);
                }
            }
        };
    }

    private static ThreadFactory daemonFactory(final String name) {
        final AtomicInteger n = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    static long latencyMs() {
        return Math.max(0, Long.getLong("stub.sip.latency.ms", 100L));
    }

    // ---- accounts ----

    static int addAccount(Account acc) {
        synchronized (lock) {
            accounts.add(acc);
            return nextAccountId++;
        }
    }

    static void removeAccount(Account acc) {
        accounts.remove(acc);
    }

    static List<Account> accounts() {
        return accounts;
    }

    /** The first account still created, which receives calls and messages from outside. */
    static Account defaultAccount() {
        try {
            return accounts.isEmpty() ? null : accounts.get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    // ---- calls ----

    /** An INVITE received for an account, waiting for the Call the account builds for it. */
    static final class Incoming {
    }

    /** The lowest free call slot, now held by the given Call or Incoming; -1 when all are busy. */
    static int allocCall(Object holder) {
        synchronized (lock) {
            for (int i = 0; i < MAX_CALLS; i++) {
                if (calls[i] == null) {
                    calls[i] = holder;
                    return i;
                }
            }
            return -1;
        }
    }

    /** Hands the incoming call in slot id to the Call built for it; null when there is none. */
    static Incoming attachIncoming(int id, Call call) {
        synchronized (lock) {
            if (id < 0 || id >= MAX_CALLS || !(calls[id] instanceof Incoming)) return null;
            Incoming in = (Incoming) calls[id];
            calls[id] = call;
            return in;
        }
    }

    /** What call slot id holds (read by LiveViewJobsTest through reflection). */
    static Object callSlot(int id) {
        synchronized (lock) {
            return (id < 0 || id >= MAX_CALLS) ? null : calls[id];
        }
    }

    static void freeCall(int id, Object holder) {
        synchronized (lock) {
            if (id >= 0 && id < MAX_CALLS && calls[id] == holder) calls[id] = null;
        }
    }

    // ---- SIP URIs ----

    /**
     * The plain URI: display name, angle brackets, parameters and headers removed, e.g.
     * "Door <sip:0011@sip.example;transport=tcp>" gives "sip:0011@sip.example".
     */
    static String bareUri(String uri) {
        if (uri == null) return "";
        String s = uri.trim();
        int lt = s.indexOf('<');
        int gt = s.lastIndexOf('>');
        if (lt >= 0 && gt > lt) s = s.substring(lt + 1, gt).trim();
        int cut = s.length();
        int semi = s.indexOf(';');
        int q = s.indexOf('?');
        if (semi >= 0) cut = Math.min(cut, semi);
        if (q >= 0) cut = Math.min(cut, q);
        return s.substring(0, cut);
    }

    /** True for sip:[user[:password]@]host[:port][;param[=value]]... (also sips:, any case). */
    static boolean isSipUri(String uri) {
        if (uri == null) return false;
        String s = uri.trim();
        if (s.startsWith("<") && s.endsWith(">")) s = s.substring(1, s.length() - 1);
        String lower = s.toLowerCase();
        int schemeLen;
        if (lower.startsWith("sip:")) schemeLen = 4;
        else if (lower.startsWith("sips:")) schemeLen = 5;
        else return false;
        String rest = s.substring(schemeLen);
        String[] parts = rest.split(";", -1);
        String address = parts[0];
        for (int i = 1; i < parts.length; i++) {
            if (!PARAM.matcher(parts[i]).matches()) return false;
        }
        int at = address.lastIndexOf('@');
        if (at >= 0) {
            if (!USER.matcher(address.substring(0, at)).matches()) return false;
            address = address.substring(at + 1);
        }
        return HOST.matcher(address).matches();
    }

    /** The user part of a SIP URI, or its host when it has none ("sip:10.0.0.5" gives "10.0.0.5"). */
    static String userOf(String uri) {
        String s = bareUri(uri);
        int colon = s.indexOf(':');
        if (colon >= 0) s = s.substring(colon + 1);
        int at = s.lastIndexOf('@');
        if (at < 0) {
            int port = s.lastIndexOf(':');
            return (port > 0 && !s.endsWith("]")) ? s.substring(0, port) : s;
        }
        String user = s.substring(0, at);
        int pw = user.indexOf(':');
        return pw >= 0 ? user.substring(0, pw) : user;
    }

    static pjsip_transport_type_e transportOf(String uri) {
        String s = uri == null ? "" : uri.toLowerCase();
        return s.contains(";transport=tcp") ? pjsip_transport_type_e.PJSIP_TRANSPORT_TCP
                : pjsip_transport_type_e.PJSIP_TRANSPORT_UDP;
    }

    // ---- the device side ----

    static final class DeviceReply {
        final int status;
        final String body;

        DeviceReply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * POSTs body to BASE/stub/device/USER/ACTION and returns the status and body of the answer;
     * a timeout gives 408 and an unreachable device side 503, both with an empty body.
     */
    static DeviceReply askDevice(String user, String action, String body) {
        String base = System.getProperty("stub.cloud.url", "https://api.example");
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(base + "/stub/device/" + URLEncoder.encode(user, "UTF-8").replace("+", "%20")
                    + "/" + action);
            // For an https URL this is an HttpsURLConnection with the JVM's default trust
            // (javax.net.ssl.trustStore).
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(Integer.getInteger("stub.sip.device.timeout.ms", 30000));
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            byte[] out = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(out);
            } finally {
                os.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new DeviceReply(status, in == null ? "" : readAll(in));
        } catch (SocketTimeoutException e) {
            System.out.println("pjsua stand-in: device " + user + " " + action + ": timeout");
            return new DeviceReply(408, "");
        } catch (IOException e) {
            System.out.println("pjsua stand-in: device " + user + " " + action + ": " + e);
            return new DeviceReply(503, "");
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
