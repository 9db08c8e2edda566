// Stand-in for the app's cloud service (accounts, devices, device settings and commands, events,
// billing, phone logs), written for tests and local runs. It is not the real service: all state
// lives in memory and is lost when it stops.
//
// Run:  java -cp gson-2.8.5.jar stubs/cloud/CloudStandIn.java [--seed stubs/cloud/seed.json]
//            [--port 443] [--keystore stubs/cloud/server.p12] [--bind 127.0.0.1]
//            [--token-ttl <seconds>] [--no-stdin-watch]
// Prints "ready <port>" once listening. Exits when stdin closes (unless --no-stdin-watch), on
// SIGTERM, or on POST /stub/shutdown. Clients trust stubs/cloud/truststore.p12 (password
// "standin") and map the host names with stubs/cloud/hosts (-Djdk.net.hosts.file).
//
// App API: the calls of NotifiCloud/CloudRepository.java (+ MakeCallLogging, UploadPhoneLog),
// routed case-insensitively, query values taken raw, URLCheck escaping undone for passwords and
// names. Only 200 is success; every other status carries a JSON error body. Bearer tokens are
// checked: unknown or expired gives 403 "Invalid Token" (the app then logs in again). Login: 404 unknown e-mail,
// 401 wrong password, 400 malformed. Device commands (IssueCommand and SIP MESSAGE bodies) are
// applied to the stored DeviceSetting; reply tokens are "1<command as sent>" or "2<key>[day]<code>"
// with code 0002 bad value, 0003 not supported, 0004 device offline.
// Device side and test hooks (all POST except state):
//   /stub/device/setup                {"CloudId","Mac","Name","SSID","Type","ChangeWifi"[,"Success","IpAddress"]}
//   /stub/device/<sipUser>/message    body = command text -> 200 + reply text; 404 unknown/offline
//   /stub/device/<sipUser>/call       200 if the device answers (exists, online), else 404; recorded
//   /stub/device/<sipUser>/event      {"EventType":"Doorbell"|"Motion"|"Alert","EventSource"} -> event + pushes
//   /stub/device/<sipUser>/online     body true|false
//   /stub/device/<sipUser>/status     {"Online","IpAddress","FwVersion","McuFwVersion","WiFiStrength","TuyaIndicator","NotifiCutOff"}
//   /stub/expire-tokens               body = e-mail (empty: all accounts)
//   /stub/reset                       back to the seed data alone
//   /stub/shutdown
//   GET /stub/state                   everything held: accounts, devices, settings, commands, calls, pushes, logs...
import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import javax.net.ssl.*;

public class CloudStandIn {
    static final String SIP_DOMAIN = "sip.example";
    static String MEDIA = "https://api.example/media";     // set per request from the Host header (under the lock)
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();
    static final Object L = new Object();                 // one lock guards all state
    static long tokenTtl = 14L * 24 * 3600;
    static final long MIGRATION_MS = 15000;
    static final long UPGRADE_MS = 8000;      // how long a firmware upgrade that "mu" started runs

    // ---------------------------------------------------------------- state
    static class Account { int id; String email, password, sipUser, sipPass, pnsHandle, mobileHandle;
        int platform, timeZone; boolean newsInfo; }
    static class Tok { String value; Account acc; long issued, expires; }
    static class Acc { int id; String key, name, type, iconSum; int tune; byte[] icon; }
    static class Ev { int id; String type, source, time; boolean read; int images; }
    static class Device { int id; String key, mac, type, name, ssid, wifiLog, ip = "127.0.0.1", fw, mcu, sipPass,
        cutOff, serviceType = "Standard", serviceOption = "Upgrade", iconSum; int wifiSeq, wifi = 80, tuya;
        boolean online = true, debug; long migStart, upStart; byte[] icon; Account owner;
        List<Account> guests = new ArrayList<>(); JsonObject set; List<Acc> accs = new ArrayList<>();
        List<Ev> events = new ArrayList<>(); JsonObject extra = new JsonObject();
        boolean video() { return "Notifi Video".equals(type); } }
    static class Cmd { String token, line, result; Device dev; Account acc; long at; List<Boolean> retries = new ArrayList<>(); }

    static final Map<String, Account> accounts = new LinkedHashMap<>();   // by lower-case email
    static final Map<String, Tok> tokens = new HashMap<>();
    static final List<Device> devices = new ArrayList<>();
    static final Map<String, JsonObject> notifiSettings = new HashMap<>(); // "<deviceId>:<accountId>"
    static final Map<String, Cmd> commands = new LinkedHashMap<>();
    static final JsonArray calls = new JsonArray(), pushes = new JsonArray(), logs = new JsonArray(),
        callLogs = new JsonArray(), payments = new JsonArray(), mails = new JsonArray(), setups = new JsonArray();
    static JsonObject firmware = parse("{\"video\":[{\"FileTitle\":\"notifi\",\"CurrentVer\":\"3.6.2\"},"
        + "{\"FileTitle\":\"mcu_fw\",\"CurrentVer\":\"1.0.4\"}],\"alert\":[{\"FileTitle\":\"wifi_fw\",\"CurrentVer\":\"3.6.2\"},"
        + "{\"FileTitle\":\"mcu_fw\",\"CurrentVer\":\"1.2.0\"}]}").getAsJsonObject();
    static int nextAccount = 1001, nextDevice = 101, nextAccessory = 1, nextEvent = 5001;

    // ---------------------------------------------------------------- http plumbing
    static class Req { String method, path, lpath, query = ""; Map<String, String> h = new HashMap<>(), q = new HashMap<>();
        byte[] body = new byte[0]; String text() { return new String(body, StandardCharsets.ISO_8859_1); } }
    static class Resp { int code; byte[] body; String type = "application/json; charset=utf-8";
        Resp(int c, String s) { code = c; body = s.getBytes(StandardCharsets.UTF_8); } Resp(int c, byte[] b, String t) { code = c; body = b; type = t; } }
    static class Fail extends RuntimeException { int code; String body; Fail(int c, String m) { super(m); code = c; } }

    @SuppressWarnings("deprecation") static JsonElement parse(String s) { return new JsonParser().parse(s); }
    static Resp json(JsonElement e) { return new Resp(200, G.toJson(e)); }
    static Resp str(String s) { return new Resp(200, G.toJson(new JsonPrimitive(s))); }   // one line: "..."
    static Resp ok() { return str("OK"); }
    static Resp err(int code, String msg) { JsonObject o = new JsonObject(); o.addProperty("Message", msg); return new Resp(code, G.toJson(o)); }
    static Fail fail(int code, String msg) { return new Fail(code, msg); }

    public static void main(String[] a) throws Exception {
        String seed = null, ks = "stubs/cloud/server.p12", bind = "127.0.0.1"; int port = 443; boolean watch = true;
        for (int i = 0; i < a.length; i++) switch (a[i]) {
            case "--seed": seed = a[++i]; break; case "--port": port = Integer.parseInt(a[++i]); break;
            case "--keystore": ks = a[++i]; break; case "--bind": bind = a[++i]; break;
            case "--token-ttl": tokenTtl = Long.parseLong(a[++i]); break; case "--no-stdin-watch": watch = false; break;
            default: System.err.println("unknown option " + a[i]); System.exit(2); }
        if (seed != null) seedData = parse(Files.readString(Path.of(seed))).getAsJsonObject();
        reset();
        Path ksPath = Path.of(ks);
        if (!Files.exists(ksPath)) makeKeyStore(ksPath);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ksPath)) { store.load(in, "standin".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 64, InetAddress.getByName(bind));
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        System.out.println("ready " + ss.getLocalPort());
        System.out.flush();
        if (watch) { Thread t = new Thread(() -> { try { while (System.in.read() >= 0) { } } catch (IOException e) { } System.exit(0); });
            t.setDaemon(true); t.start(); }
        while (true) { Socket s = ss.accept(); pool.submit(() -> connection(s)); }
    }

    static void makeKeyStore(Path ks) throws Exception {
        String kt = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(kt, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "36500", "-dname", "CN=api.example, O=Cloud Stand-in", "-ext",
            "SAN=dns:api.example,dns:api-test.example,dns:logs.example,dns:localhost,ip:127.0.0.1",
            "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin").inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
    }

    static String readLine(InputStream in, boolean utf8) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream(); int c;
        while ((c = in.read()) >= 0 && c != '\n') { if (c != '\r') b.write(c); if (b.size() > 65536) throw new IOException("line too long"); }
        if (c < 0 && b.size() == 0) return null;
        byte[] bytes = b.toByteArray();
        if (utf8) try { return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString(); }
                  catch (CharacterCodingException e) { }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    static void connection(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in, true);
                if (line == null) return;
                if (line.isEmpty()) continue;
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || b <= a) return;
                Req r = new Req(); r.method = line.substring(0, a).toUpperCase(); String target = line.substring(a + 1, b);
                boolean close = line.substring(b + 1).equals("HTTP/1.0");
                for (String l; (l = readLine(in, false)) != null && !l.isEmpty(); ) {
                    int c = l.indexOf(':'); if (c > 0) r.h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim()); }
                if ("100-continue".equalsIgnoreCase(r.h.get("expect"))) { out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes()); out.flush(); }
                if (r.h.containsKey("content-length")) r.body = in.readNBytes(Integer.parseInt(r.h.get("content-length")));
                else if ("chunked".equalsIgnoreCase(r.h.get("transfer-encoding"))) {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    for (int n; (n = Integer.parseInt(readLine(in, false).split(";")[0].trim(), 16)) > 0; readLine(in, false)) bo.write(in.readNBytes(n));
                    for (String l; (l = readLine(in, false)) != null && !l.isEmpty(); ) { }
                    r.body = bo.toByteArray(); }
                if (target.startsWith("http://") || target.startsWith("https://")) target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
                int qm = target.indexOf('?');
                r.path = qm < 0 ? target : target.substring(0, qm);
                if (qm >= 0) r.query = target.substring(qm + 1);
                r.lpath = r.path.toLowerCase().replaceAll("/+$", "");
                for (String kv : r.query.split("&")) { if (kv.isEmpty()) continue; int e = kv.indexOf('=');
                    r.q.putIfAbsent((e < 0 ? kv : kv.substring(0, e)).toLowerCase(), e < 0 ? "" : kv.substring(e + 1)); }
                Resp resp;
                try { synchronized (L) { resp = route(r); } }
                catch (Fail f) { resp = f.body != null ? new Resp(f.code, f.body) : err(f.code, f.getMessage()); }
                catch (JsonParseException | IllegalStateException | IllegalArgumentException | ClassCastException | NullPointerException | UnsupportedOperationException e) {
                    resp = err(400, "The request is invalid. " + e); }
                catch (RuntimeException e) { e.printStackTrace(); resp = err(500, "An error has occurred. " + e); }
                if (resp.code != 200 && resp.body.length == 0) resp = err(resp.code, "Error");
                close |= "close".equalsIgnoreCase(r.h.get("connection"));
                out.write(("HTTP/1.1 " + resp.code + " " + reason(resp.code) + "\r\nContent-Type: " + resp.type + "\r\nContent-Length: "
                    + resp.body.length + "\r\nCache-Control: no-cache\r\n" + (close ? "Connection: close\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (!r.method.equals("HEAD")) out.write(resp.body);
                out.flush();
                if (close) return;
            }
        } catch (Exception e) { /* connection dropped */ }
    }

    static String reason(int c) { switch (c) { case 200: return "OK"; case 400: return "Bad Request"; case 401: return "Unauthorized";
        case 403: return "Forbidden"; case 404: return "Not Found"; case 405: return "Method Not Allowed"; case 409: return "Conflict";
        default: return "Status"; } }

    // ---------------------------------------------------------------- decoding helpers
    /** Form body: split raw on & and the first =; the first occurrence of a key wins. */
    static Map<String, String> form(Req r) { Map<String, String> m = new HashMap<>();
        for (String kv : r.text().split("&")) { if (kv.isEmpty()) continue; int e = kv.indexOf('=');
            m.putIfAbsent((e < 0 ? kv : kv.substring(0, e)).trim().toLowerCase(), e < 0 ? "" : kv.substring(e + 1)); } return m; }
    /** Raw value (emails etc.): taken as sent; only %XX escapes are undone (the app sends none). */
    static String raw(String v) { if (v == null) return null; if (!v.matches(".*%[0-9A-Fa-f]{2}.*")) return v.trim();
        try { return URLDecoder.decode(v.replace("+", "%2B"), "UTF-8").trim(); } catch (Exception e) { return v.trim(); } }
    /** Undoes CloudRepository.URLCheck (+ -> U+FF0B, ' ' -> +, // -> %2F, ? -> U+FF1F, % -> %25, # & = escaped).
     *  Bodies written with DataOutputStream.writeBytes keep the low byte only: U+FF0B arrives as 0x0B, U+FF1F as 0x1F. */
    static String unCheck(String v) { if (v == null) return null; StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.length(); i++) { char c = v.charAt(i);
            if (v.startsWith("%252F", i) || v.startsWith("%252f", i)) { b.append("//"); i += 4; }
            else if (c == '%' && i + 2 < v.length() && v.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                b.append((char) Integer.parseInt(v.substring(i + 1, i + 3), 16)); i += 2; }
            else if (c == '+') b.append(' ');
            else if (c == '\uFF0B' || c == 0x0B) b.append('+');
            else if (c == '\uFF1F' || c == 0x1F) b.append('?');
            else b.append(c); }
        return b.toString(); }
    static String need(Map<String, String> m, String k) { String v = m.get(k.toLowerCase()); if (v == null || v.isEmpty()) throw fail(400, "The request is invalid: " + k + " is required."); return v; }
    static int needInt(Map<String, String> m, String k) { try { return Integer.parseInt(need(m, k).trim()); } catch (NumberFormatException e) { throw fail(400, k + " must be a number."); } }
    static JsonObject body(Req r) { return parse(r.text()).getAsJsonObject(); }
    static String hex(byte[] b) { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
    static String rnd(int bytes) { byte[] b = new byte[bytes]; RND.nextBytes(b); return hex(b); }
    static String md5(byte[] b) { try { return hex(MessageDigest.getInstance("MD5").digest(b)); } catch (Exception e) { throw new RuntimeException(e); } }
    static String now(int tz) { return LocalDateTime.now(ZoneOffset.ofHours(Math.max(-12, Math.min(14, tz)))).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")); }
    static String http(long ms) { return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC)); }
    static boolean emailOk(String e) { return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }
    static int cmpVer(String a, String b) { String[] x = (a == null ? "0" : a).split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) { int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q); } return 0; }
    static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; } }

    static Account auth(Req r) {
        String h = r.h.get("authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) throw fail(401, "Authorization has been denied for this request.");
        Tok t = tokens.get(h.substring(7).trim());
        if (t == null || t.expires < System.currentTimeMillis()) { if (t != null) tokens.remove(t.value);
            throw fail(403, "Invalid Token: unknown or expired."); }
        return t.acc;
    }
    static Account accountOf(String email) { return email == null ? null : accounts.get(email.toLowerCase()); }
    static Device byId(int id) { for (Device d : devices) if (d.id == id) return d; return null; }
    static Device byKey(String k) { for (Device d : devices) if (d.key.equals(k)) return d; return null; }
    static Device byMac(String m) { for (Device d : devices) if (d.mac.equalsIgnoreCase(m)) return d; return null; }
    static Device bySip(String s) { for (Device d : devices) if (d.mac.equalsIgnoreCase(s)) return d; return null; }
    static boolean sees(Device d, Account a) { return d != null && (d.owner == a || (d.owner != null && d.guests.contains(a))); }
    /** Master-only access by DeviceKey; guests never get the key. */
    static Device ownedKey(Account a, String key) { Device d = key == null ? null : byKey(key.trim());
        if (d == null || d.owner != a) throw fail(404, "Device not found."); return d; }
    static Device ownedId(Account a, int id) { Device d = byId(id); if (d == null || d.owner != a) throw fail(404, "Device not found."); return d; }
    static Device seenId(Account a, int id) { Device d = byId(id); if (!sees(d, a)) throw fail(404, "Device not found."); return d; }

    // ---------------------------------------------------------------- routing
    static Resp route(Req r) {
        String p = r.lpath, m = r.method, host = r.h.getOrDefault("host", "api.example");
        MEDIA = "https://" + (host.matches("[A-Za-z0-9.:\\[\\]-]+") && !host.startsWith("logs.") ? host : "api.example") + "/media";
        if (p.startsWith("/stub/")) return stub(r);
        if (p.startsWith("/media/")) return media(p);
        switch (p) {
            case "/api/appuser/login": post(m); return login(form(r));
            case "/api/appuser/register": post(m); return register(form(r));
            case "/api/appuser/forgotpassword": { Account a = accountOf(raw(need(r.q, "Email")));
                if (a == null) throw fail(404, "No account for this e-mail address.");
                mail(a.email, "Password reset", "Reset code " + rnd(4)); return ok(); }
            case "/api/appuser/welcome": return str("Welcome " + auth(r).email);
            case "/api/appuser/currentemail": return str(auth(r).email);
            case "/api/appuser/anotheremail": { Account a = auth(r); String e = raw(need(r.q, "newEmail"));
                if (!emailOk(e)) throw fail(400, "The e-mail address is not valid.");
                Account o = accountOf(e); if (o != null && o != a) throw modelState("model.Email", "Email '" + e + "' is already taken.");
                accounts.remove(a.email.toLowerCase()); mail(a.email, "E-mail changed", "Your e-mail is now " + e); a.email = e; accounts.put(e.toLowerCase(), a);
                return ok(); }
            case "/api/appuser/newpassword": { post(m); Account a = auth(r); Map<String, String> f = form(r);
                if (!a.password.equals(unCheck(f.get("oldpassword")))) throw modelState("model.OldPassword", "Incorrect password.");
                String n = unCheck(need(f, "NewPassword"));
                if (!n.equals(unCheck(f.get("confirmpassword")))) throw modelState("model.ConfirmPassword", "The new password and confirmation password do not match.");
                if (n.length() < 6) throw modelState("model.NewPassword", "The New password must be at least 6 characters long.");
                a.password = n; return ok(); }
            case "/api/appuser/logout": { String h = r.h.get("authorization");
                if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) { Account a = auth(r); tokens.remove(h.substring(7).trim());
                    if (tokens.values().stream().noneMatch(t -> t.acc == a)) a.pnsHandle = null; }
                return ok(); }
            case "/api/appuser/cancelpush": { post(m); JsonObject o = body(r); Account a = accountOf(o.has("UserName") && !o.get("UserName").isJsonNull() ? o.get("UserName").getAsString() : null);
                if (a == null) throw fail(404, "Account not found.");
                String h = o.has("PnsHandle") && !o.get("PnsHandle").isJsonNull() ? o.get("PnsHandle").getAsString() : null;
                if (h == null || h.equals(a.pnsHandle)) a.pnsHandle = null; if (h == null || h.equals(a.mobileHandle)) a.mobileHandle = null;
                return ok(); }
            case "/api/firmware/versioninfo": { String t = need(r.q, "type").toLowerCase();
                if (!firmware.has(t)) throw fail(400, "Unknown firmware type."); JsonObject o = new JsonObject(); o.add("Items", firmware.get(t)); return json(o); }
            case "/api/relationship/finddevices": { Account a = auth(r); JsonArray arr = new JsonArray();
                for (Device d : devices) if (sees(d, a)) arr.add(devJson(d, a)); return json(arr); }
            case "/api/relationship/listguests": { Device d = ownedKey(auth(r), r.q.get("devicekey")); JsonArray arr = new JsonArray(); int n = 0;
                for (Account g : d.guests) { JsonObject o = new JsonObject(); o.addProperty("AccountName", g.email); o.addProperty("SerialNo", n++);
                    o.addProperty("IsChecked", true); arr.add(o); } return json(arr); }
            case "/api/relationship/manageguests": { put(m); Account a = auth(r); JsonObject o = body(r); Device d = ownedKey(a, o.get("DeviceKey").getAsString());
                for (JsonElement e : o.getAsJsonArray("GuestSettings")) { JsonObject g = e.getAsJsonObject(); Account ga = accountOf(g.get("AccountName").getAsString());
                    if (ga == null || ga == a) continue;
                    if (g.get("IsChecked").getAsBoolean()) { if (!d.guests.contains(ga)) d.guests.add(ga); } else d.guests.remove(ga); }
                return ok(); }
            case "/api/relationship/inviteguest": { Account a = auth(r); Device d = ownedKey(a, r.q.get("devicekey"));
                String e = raw(need(r.q, "AccountKey")); Account g = accountOf(e);
                if (g == null) throw fail(404, "No account for " + e + ".");
                if (g == a) throw fail(400, "The owner cannot be invited as a viewer.");
                if (d.guests.contains(g)) throw fail(409, e + " is already a viewer of this device.");
                d.guests.add(g); mail(g.email, "Invitation", a.email + " shared '" + d.name + "' with you."); return ok(); }
            case "/api/relationship/cancelguest": { Account a = auth(r); Device d = byId(needInt(r.q, "DeviceKey"));
                if (d == null || !d.guests.remove(a)) throw fail(404, "You are not a viewer of this device."); return ok(); }
            case "/api/device/remove": { Device d = ownedKey(auth(r), r.q.get("devicekey")); unbind(d); return ok(); }
            case "/api/device/getownership": { Account a = auth(r); Device d = byMac(need(r.q, "MacAddress").trim()); JsonObject o = new JsonObject();
                o.addProperty("Activation", d != null && d.owner != null);
                if (d != null && d.owner != null) o.addProperty("Ownership", d.owner == a); else o.add("Ownership", JsonNull.INSTANCE);
                return json(o); }
            case "/api/device/setname": { Device d = ownedId(auth(r), needInt(r.q, "deviceId")); d.name = name(unCheck(need(r.q, "deviceName"))); return ok(); }
            case "/api/device/setnameandicon": { put(m); JsonObject o = body(r); Device d = ownedId(auth(r), o.get("DeviceId").getAsInt());
                byte[] png = png(o, "DeviceIcon");
                if (o.has("DeviceName") && !o.get("DeviceName").isJsonNull()) d.name = name(unCheck(o.get("DeviceName").getAsString()));
                d.icon = png; d.iconSum = md5(png); return ok(); }
            case "/api/event/queryevent": { Device d = seenId(auth(r), needInt(r.q, "DeviceKey")); JsonArray arr = new JsonArray();
                List<Ev> l = new ArrayList<>(d.events); Collections.reverse(l); for (Ev e : l) arr.add(evJson(d, e)); return json(arr); }
            case "/api/event/deleteevent": { Device d = seenId(auth(r), needInt(r.q, "DeviceId")); int id = needInt(r.q, "EventId");
                if (!d.events.removeIf(e -> e.id == id)) throw fail(404, "Event not found."); return ok(); }
            case "/api/event/setreadevent": { Device d = seenId(auth(r), needInt(r.q, "DeviceId")); JsonArray done = new JsonArray();
                for (String s : r.q.getOrDefault("eventlist", "").split(",")) { if (s.trim().isEmpty()) continue; int id = Integer.parseInt(s.trim());
                    for (Ev e : d.events) if (e.id == id) { e.read = true; done.add(id); } }
                JsonObject o = new JsonObject(); o.addProperty("DeviceId", d.id); o.add("ReadEvents", done); return json(o); }
            case "/api/notifiapp/devicesetting": return json(ownedKey(auth(r), r.q.get("devicekey")).set.deepCopy());
            case "/api/notifiapp/getnotifisetting": { Account a = auth(r); Device d = seenId(a, needInt(r.q, "deviceId")); return json(notifi(d, a).deepCopy()); }
            case "/api/notifiapp/savenotifisetting": { put(m); Account a = auth(r); Device d = seenId(a, needInt(r.q, "deviceId")); JsonObject o = body(r), s = notifi(d, a);
                for (String k : new String[]{"SendPushFlag", "SendEmailFlag", "AlwaysOnFlag"}) if (o.has(k)) s.addProperty(k, o.get(k).getAsBoolean());
                if (o.has("TimeZone")) s.addProperty("TimeZone", o.get("TimeZone").getAsInt());
                if (o.has("DayByDayFlag")) { JsonArray x = o.getAsJsonArray("DayByDayFlag"); if (x.size() != 7) throw fail(400, "DayByDayFlag needs 7 values.");
                    JsonArray y = new JsonArray(); for (JsonElement e : x) y.add(e.getAsBoolean()); s.add("DayByDayFlag", y); }
                if (o.has("DailySchedule")) { JsonArray x = o.getAsJsonArray("DailySchedule"); if (x.size() != 4) throw fail(400, "DailySchedule needs 4 values.");
                    JsonArray y = new JsonArray(); for (JsonElement e : x) y.add(e.getAsInt()); s.add("DailySchedule", y); }
                return ok(); }
            case "/api/notifiapp/issuecommand": { Account a = auth(r); Device d = ownedKey(a, r.q.get("devicekey"));
                String line = need(r.q, "CommandLine"); boolean retry = "true".equalsIgnoreCase(r.q.get("retryflag"));
                if (retry) for (Cmd c : commands.values()) if (c.dev == d && c.line.equals(line) && c.result.contains("0004") && d.online) {
                    c.result = execute(d, line, true); c.retries.add(true); }
                Cmd c = new Cmd(); c.token = rnd(16); c.line = line; c.dev = d; c.acc = a; c.at = System.currentTimeMillis();
                c.retries.add(retry); c.result = execute(d, line, true); commands.put(c.token, c); return str(c.token); }
            case "/api/notifiapp/questresult": { Account a = auth(r); Cmd c = commands.get(need(r.q, "RequestToken").trim());
                if (c == null || c.acc != a) throw fail(404, "Unknown request token.");
                JsonObject o = new JsonObject(); o.addProperty("CommandResult", c.result); return json(o); }
            case "/api/accessory/nameaccessory": { Device d = ownedId(auth(r), needInt(r.q, "deviceId")); Acc x = acc(d, needInt(r.q, "accessoryId"));
                x.name = name(unCheck(need(r.q, "showName"))); return ok(); }
            case "/api/accessory/showaccessory": { put(m); JsonObject o = body(r); Device d = ownedId(auth(r), o.get("DeviceId").getAsInt());
                Acc x = acc(d, o.get("AccessoryId").getAsInt()); byte[] png = png(o, "AccessoryIcon");
                if (o.has("AccessoryName") && !o.get("AccessoryName").isJsonNull()) x.name = name(unCheck(o.get("AccessoryName").getAsString()));
                x.icon = png; x.iconSum = md5(png); return ok(); }
            case "/api/service/paymenttoken": { Account a = auth(r); Device d = ownedId(a, needInt(r.q, "DeviceId"));
                if ("Premium".equals(d.serviceType)) throw fail(400, "This device already has the premium service.");
                String t = rnd(12); JsonObject o = new JsonObject(); o.addProperty("Token", t); o.addProperty("Account", a.email);
                o.addProperty("DeviceId", d.id); o.addProperty("Paid", false); o.addProperty("Issued", http(System.currentTimeMillis())); payments.add(o);
                return str(t); }
            case "/api/migration/tuyaprogress": { Account a = auth(r); Device d = byMac(need(r.q, "DeviceMac").trim());
                if (!sees(d, a)) throw fail(404, "Device not found."); JsonObject o = new JsonObject();
                boolean started = d.migStart > 0, done = started && System.currentTimeMillis() - d.migStart >= MIGRATION_MS;
                if (done) d.tuya = 5;
                o.addProperty("IsComplete", done); o.addProperty("StateCode", !started ? -1 : done ? 3 : 2); return json(o); }
            case "/api/livefeed/makecalllogging": { post(m); Account a = auth(r); JsonObject o = body(r); o.addProperty("_Account", a.email);
                o.addProperty("_Received", http(System.currentTimeMillis())); callLogs.add(o); return ok(); }
            case "/storagemanagement/api/uploadphonelog": post(m); return phoneLog(r.text());
            default: throw fail(404, "No HTTP resource was found that matches the request URI '" + r.path + "'.");
        }
    }
    static void post(String m) { if (!m.equals("POST")) throw fail(405, "The requested resource does not support http method '" + m + "'."); }
    static void put(String m) { if (!m.equals("PUT")) throw fail(405, "The requested resource does not support http method '" + m + "'."); }
    static Fail modelState(String key, String msg) { JsonObject o = new JsonObject(), ms = new JsonObject(); JsonArray a = new JsonArray(); a.add(msg);
        ms.add(key, a); o.addProperty("Message", "The request is invalid."); o.add("ModelState", ms);
        Fail f = new Fail(400, msg); f.body = G.toJson(o); return f; }
    static String name(String n) { n = n.trim(); if (n.isEmpty() || n.length() > 64) throw fail(400, "The name must be 1-64 characters."); return n; }
    static byte[] png(JsonObject o, String k) { byte[] b;
        try { b = Base64.getMimeDecoder().decode(o.get(k).getAsString()); } catch (IllegalArgumentException e) { throw fail(400, k + " is not base64."); }
        if (b.length < 8 || (b[0] & 0xff) != 0x89 || b[1] != 'P' || b[2] != 'N' || b[3] != 'G') throw fail(400, k + " is not a PNG image.");
        return b; }
    static Acc acc(Device d, int id) { for (Acc x : d.accs) if (x.id == id) return x; throw fail(404, "Accessory not found."); }
    static void mail(String to, String subject, String text) { JsonObject o = new JsonObject(); o.addProperty("To", to); o.addProperty("Subject", subject);
        o.addProperty("Text", text); o.addProperty("Time", http(System.currentTimeMillis())); mails.add(o); }

    // ---------------------------------------------------------------- accounts
    static Resp login(Map<String, String> f) {
        String email = raw(f.get("username")), pw = unCheck(f.get("password"));
        if (!"password".equals(f.get("grant_type")) || email == null || email.isEmpty() || pw == null || pw.isEmpty()) {
            JsonObject o = new JsonObject(); o.addProperty("error", "invalid_request"); o.addProperty("error_description", "grant_type, username and Password are required.");
            return new Resp(400, G.toJson(o)); }
        Account a = accountOf(email);
        if (a == null) { JsonObject o = new JsonObject(); o.addProperty("error", "invalid_grant"); o.addProperty("error_description", "No account for this e-mail address."); return new Resp(404, G.toJson(o)); }
        if (!a.password.equals(pw)) { JsonObject o = new JsonObject(); o.addProperty("error", "invalid_grant"); o.addProperty("error_description", "The user name or password is incorrect."); return new Resp(401, G.toJson(o)); }
        if (f.containsKey("timezone")) try { a.timeZone = Integer.parseInt(f.get("timezone").trim()); } catch (NumberFormatException e) { }
        if (f.get("pnshandle") != null && !f.get("pnshandle").isEmpty()) { a.pnsHandle = raw(f.get("pnshandle")); a.platform = num(f.getOrDefault("platform", "1")); }
        Tok t = new Tok(); t.value = rnd(24); t.acc = a; t.issued = System.currentTimeMillis(); t.expires = t.issued + tokenTtl * 1000; tokens.put(t.value, t);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.value); o.addProperty("token_type", "bearer"); o.addProperty("expires_in", String.valueOf(tokenTtl));
        o.addProperty("username", a.sipUser); o.addProperty("password", a.sipPass); o.addProperty("account", a.email);
        o.addProperty("acc_id", a.sipUser + "@" + SIP_DOMAIN); o.addProperty("register", "sip:" + SIP_DOMAIN); o.addProperty("proxy", "");
        o.addProperty(".issued", http(t.issued)); o.addProperty(".expires", http(t.expires));
        return json(o);
    }
    static Resp register(Map<String, String> f) {
        String email = raw(f.get("email")), pw = unCheck(f.get("password")), pw2 = unCheck(f.get("confirmpassword"));
        if (!emailOk(email)) throw modelState("model.Email", "The Email field is not a valid e-mail address.");
        if (pw == null || pw.length() < 6) throw modelState("model.Password", "The Password must be at least 6 characters long.");
        if (!pw.equals(pw2)) throw modelState("model.ConfirmPassword", "The password and confirmation password do not match.");
        if (accountOf(email) != null) throw modelState("", "Email '" + email + "' is already taken.");
        Account a = newAccount(email, pw, null, null);
        a.newsInfo = "true".equalsIgnoreCase(f.get("newsinfoflag"));
        if (f.get("mobilehandle") != null && !f.get("mobilehandle").isEmpty()) { a.mobileHandle = raw(f.get("mobilehandle")); a.platform = num(f.getOrDefault("mobileplatform", "1")); }
        mail(a.email, "Welcome", "Your account has been created.");
        return ok();
    }
    static Account newAccount(String email, String pw, String sipUser, String sipPass) {
        Account a = new Account(); a.id = nextAccount++; a.email = email; a.password = pw;
        a.sipUser = sipUser != null ? sipUser : "app" + a.id; a.sipPass = sipPass != null ? sipPass : rnd(6); a.timeZone = 0;
        accounts.put(email.toLowerCase(), a); return a;
    }
    static JsonObject notifi(Device d, Account a) { return notifiSettings.computeIfAbsent(d.id + ":" + a.id, k -> parse(
        "{\"SendPushFlag\":true,\"SendEmailFlag\":false,\"TimeZone\":" + a.timeZone + ",\"AlwaysOnFlag\":true,"
        + "\"DayByDayFlag\":[false,false,false,false,false,false,false],\"DailySchedule\":[0,0,24,0]}").getAsJsonObject()); }

    // ---------------------------------------------------------------- devices
    static Device newDevice(String mac, String type) {
        Device d = new Device(); d.id = nextDevice++; d.key = "DK" + rnd(12); d.mac = mac.toLowerCase(); d.type = type; d.sipPass = rnd(6);
        d.fw = latest(d, "notifi", "wifi_fw"); d.mcu = latest(d, "mcu_fw", "mcu_fw"); d.set = defaults(d); d.name = d.video() ? "Notifi Video" : "Notifi Alert";
        devices.add(d); return d;
    }
    static String latest(Device d, String videoTitle, String alertTitle) {
        for (JsonElement e : firmware.getAsJsonArray(d.video() ? "video" : "alert")) { JsonObject o = e.getAsJsonObject();
            if (o.get("FileTitle").getAsString().equals(d.video() ? videoTitle : alertTitle)) return o.get("CurrentVer").getAsString(); }
        return "1.0.0";
    }
    static JsonObject defaults(Device d) {
        JsonObject s = new JsonObject();
        s.addProperty("SetFwAutoUpgrade", false); s.addProperty("AccessoryList", ""); s.addProperty("ChangeTune", 1); s.addProperty("Mute", false);
        s.addProperty("SpeakerVolume", d.video() ? 75 : 5); s.addProperty("ChimeSelection", 1); s.addProperty("FirmwareUpgrade", false);
        s.addProperty("MotionDetectionZone", d.video() ? "0_0:100_100" : ""); s.addProperty("FlipView", false); s.addProperty("AutoAdjust", true);
        s.addProperty("FrameRate", 15); s.addProperty("VideoQuality", 1); s.addProperty("VideoSize", 1);
        s.addProperty("MotionDetectionSensitivity", d.video() ? 1 : 9); s.addProperty("DoorbellMute2Hour", false);
        s.addProperty("DoorbellMuteWeekday", false); s.addProperty("DoorbellMuteWeekend", false); s.addProperty("DoorbellDisabledDuration", "");
        s.addProperty("DoorbellType", 0); return s;
    }
    static void unbind(Device d) { d.owner = null; d.guests.clear(); d.migStart = 0;
        notifiSettings.keySet().removeIf(k -> k.startsWith(d.id + ":")); }

    static JsonObject devJson(Device d, Account viewer) {
        JsonObject o = new JsonObject(); boolean master = d.owner == viewer;
        o.addProperty("RelationshipType", master ? "Master" : "Guest");
        if (master) { o.addProperty("DeviceKey", d.key); o.addProperty("SSID", d.ssid); o.addProperty("MuteFlag", d.set.get("Mute").getAsBoolean()); }
        o.addProperty("DeviceId", d.id); o.addProperty("DeviceType", d.type); o.addProperty("SipUsername", d.mac + "@" + SIP_DOMAIN);
        o.addProperty("SipSearchKey", d.mac); o.addProperty("DeviceDisplayName", d.name);
        o.addProperty("DeviceDisplayIcon", d.icon == null ? MEDIA + "/default/" + (d.video() ? "video" : "alert") + ".png" : MEDIA + "/device/" + d.id + "/" + d.iconSum + ".png");
        o.addProperty("DeviceIconChecksum", d.icon == null ? "default" : d.iconSum); o.addProperty("IsDefaultIcon", d.icon == null);
        o.addProperty("ServiceType", d.serviceType); o.addProperty("ServiceOption", d.serviceOption);
        o.addProperty("StatusRenewal", d.online ? 0.0 : 10.0);
        o.addProperty("FirmwareUpgrade", System.currentTimeMillis() - d.upStart < UPGRADE_MS);
        o.addProperty("FwUpAutoFlag", d.set.get("SetFwAutoUpgrade").getAsBoolean()); o.addProperty("ResolutionFlag", false);
        o.addProperty("TuyaIndicator", d.tuya); if (d.cutOff != null) o.addProperty("NotifiCutOff", d.cutOff);
        o.addProperty("DeviceProfile", d.video() ? "LiveFeed,Payment,Image,Text" : "Accessory,Text");
        if (d.wifiLog != null) o.addProperty("WiFiChangeLog", d.wifiLog);
        o.addProperty("canMotionDetection", d.video());
        JsonObject st = new JsonObject(); st.addProperty("IotMessageFlag", !d.video()); st.addProperty("MdzSettingFlag", d.video());
        st.addProperty("WiFiStrength", d.online ? d.wifi : 0); st.addProperty("NotifiFwVersion", d.fw); st.addProperty("IpAddress", d.ip);
        st.addProperty("McuFwVersion", d.mcu); o.add("DeviceStatus", st);
        JsonArray acc = new JsonArray(); for (Acc x : d.accs) acc.add(accJson(d, x)); o.add("Accessories", acc);
        return o;
    }
    static JsonObject accJson(Device d, Acc x) { JsonObject o = new JsonObject();
        o.addProperty("AccessoryId", x.id); o.addProperty("AccessoryKey", x.key); o.addProperty("AccessoryName", x.name); o.addProperty("AccessoryType", x.type);
        o.addProperty("AccessoryIcon", x.icon == null ? MEDIA + "/default/accessory.png" : MEDIA + "/accessory/" + d.id + "/" + x.id + "/" + x.iconSum + ".png");
        o.addProperty("AccessoryChecksum", x.icon == null ? "default" : x.iconSum); o.addProperty("IsDefaultIcon", x.icon == null);
        o.addProperty("AccessoryTune", x.tune); return o; }
    static JsonObject evJson(Device d, Ev e) { JsonObject o = new JsonObject();
        o.addProperty("DeviceEventId", e.id); o.addProperty("EventType", e.type); o.addProperty("EventTime", e.time);
        o.addProperty("EventSource", e.source); o.addProperty("ReadState", e.read);
        o.add("VideoClipName", JsonNull.INSTANCE); o.add("VideoClipUrl", JsonNull.INSTANCE);   // clips only with a premium service
        for (int i = 1; i <= e.images; i++) { o.addProperty("ImageFile" + i + "Name", "event_" + e.id + "_" + i + ".png");
            o.addProperty("ImageFile" + i + "Data", e.time); o.addProperty("ImageFile" + i + "Url", MEDIA + "/event/" + d.id + "/" + e.id + "/" + i + ".png"); }
        return o; }
    /** Accessory tune: the app sends its list index (0..10); the cloud keeps its own index (inverse of Accessory.changAccessoryTune). */
    static final int[] LOCAL_TO_CLOUD = {14, 15, 12, 1, 0, 10, 8, 11, 13, 5, 9, 2, 3, 4, 6, 7};

    // ---------------------------------------------------------------- command language (SIP MESSAGE body / IssueCommand)
    /** Applies every ';'-separated command to the device and answers the device's reply: 1<cmd> ok, 2<key><code> failed. */
    static String execute(Device d, String line, boolean viaCloud) {
        StringBuilder out = new StringBuilder(); boolean reset = false;
        for (String t : line.split(";")) {
            t = t.trim(); if (t.isEmpty()) continue;
            String key = t.length() >= 2 ? t.substring(0, 2) : t, val = t.length() > 2 ? t.substring(2) : "";
            String day = key.equals("dr") && !val.isEmpty() ? val.substring(0, 1) : "";
            if (!d.online) { out.append("2").append(key).append(day).append("0004;"); continue; }
            String code;
            try { code = apply(d, key, val, viaCloud); } catch (RuntimeException e) { code = "0002"; }
            if (code == null) { out.append("1").append(t).append(";"); reset |= key.equals("rc"); }
            else out.append("2").append(key).append(day).append(code).append(";");
        }
        if (reset) factoryReset(d);
        return out.toString();
    }
    static boolean bit(String v) { if (!v.equals("0") && !v.equals("1")) throw new IllegalArgumentException(v); return v.equals("1"); }
    static int range(String v, int lo, int hi) { int n = Integer.parseInt(v); if (n < lo || n > hi) throw new IllegalArgumentException(v); return n; }
    /** Returns null on success or a 4-digit error code (0002 bad value, 0003 not supported by this device). */
    static String apply(Device d, String key, String v, boolean viaCloud) {
        JsonObject s = d.set;
        if (!d.video() && Set.of("fv", "ad", "mo", "fp", "iq", "is", "mz", "cs", "mt").contains(key)) return "0003";  // camera/chime: Video only
        switch (key) {
            case "fv": s.addProperty("FlipView", bit(v)); return null;
            case "ad": s.addProperty("AutoAdjust", bit(v)); return null;
            case "cf": s.addProperty("SetFwAutoUpgrade", bit(v)); return null;
            case "cr": s.addProperty("Mute", bit(v)); return null;
            case "dt": s.addProperty("DoorbellMute2Hour", bit(v)); return null;
            case "dy": s.addProperty("DoorbellMuteWeekday", bit(v)); return null;
            case "dd": s.addProperty("DoorbellMuteWeekend", bit(v)); return null;
            case "dm": d.debug = bit(v); return null;
            case "ia": case "le": case "sv": case "ct": { int n = Integer.parseInt(v); d.extra.addProperty(key, n); if (key.equals("ct")) s.addProperty("ChangeTune", n); return null; }
            case "mo": { int n = Integer.parseInt(v); if (n != 0 && n != 1 && n != 2 && n != 9) return "0002"; s.addProperty("MotionDetectionSensitivity", n); return null; }
            case "fp": if (v.length() != 2) return "0002"; s.addProperty("FrameRate", range(v, 5, 25)); return null;
            case "iq": s.addProperty("VideoQuality", range(v, 0, 2)); return null;
            case "is": s.addProperty("VideoSize", range(v, 0, 2)); return null;
            case "as": if (d.video()) { if (v.length() != 3) return "0002"; s.addProperty("SpeakerVolume", range(v, 25, 100)); }
                       else s.addProperty("SpeakerVolume", range(v, 1, 8)); return null;
            case "cs": s.addProperty("ChimeSelection", range(v, 0, 99)); return null;
            case "mt": s.addProperty("DoorbellType", range(v, 0, 9)); return null;
            case "mz": { if (!v.matches("\\d{1,4}_\\d{1,4}:\\d{1,4}_\\d{1,4}")) return "0002"; s.addProperty("MotionDetectionZone", v); return null; }
            case "dr": {
                if (!v.matches("[1-7]:\\d{4}:\\d{4}")) return "0002";
                String[] p = v.split(":"); if (num(p[1]) > 2359 || num(p[2]) > 2359 || num(p[1]) % 100 > 59 || num(p[2]) % 100 > 59) return "0002";
                TreeMap<String, String> m = new TreeMap<>();
                for (String e : s.get("DoorbellDisabledDuration").getAsString().split(";")) if (e.split(":").length == 3) m.put(e.substring(0, 1), e);
                if (p[1].equals("0000") && p[2].equals("0000")) m.remove(p[0]); else m.put(p[0], v);
                s.addProperty("DoorbellDisabledDuration", String.join(";", m.values())); return null; }
            case "ac": { if (d.video()) return "0003"; bit(v); if (d.accs.size() >= 8) return "0001";
                Acc x = new Acc(); x.id = nextAccessory++; x.key = rnd(4).toUpperCase(); x.name = "Accessory " + x.id; x.type = "Door/Window Sensor"; x.tune = 14;
                d.accs.add(x); syncAccessoryList(d); return null; }
            case "pt": case "st": { if (d.video()) return "0003"; String[] p = v.split(":"); if (p.length != 2) return "0002";
                Acc x = accByKey(d, p[0]); if (x == null) return "0002"; int n = range(p[1], 0, 15);
                if (key.equals("st")) x.tune = LOCAL_TO_CLOUD[n]; else d.extra.addProperty("LastPlayedTune", x.key + ":" + n); return null; }
            case "de": { Acc x = accByKey(d, v); if (x == null) return "0002"; d.accs.remove(x); syncAccessoryList(d); return null; }
            case "rc": bit(v); return null;          // the reset itself runs after the reply is built
            case "tr": case "mu": if (!v.isEmpty()) return "0002";
                if (key.equals("mu")) { d.upStart = System.currentTimeMillis(); d.fw = latest(d, "notifi", "wifi_fw"); d.mcu = latest(d, "mcu_fw", "mcu_fw"); } return null;
            case "ty": { if (!viaCloud) return "0003"; bit(v);
                if (cmpVer(d.fw, "3.6.1") < 0 || d.tuya < 2 || d.tuya > 4) return "0003";
                if (d.migStart == 0 || d.tuya == 4 && System.currentTimeMillis() - d.migStart > 3 * MIGRATION_MS) d.migStart = System.currentTimeMillis();
                d.tuya = 4; return null; }
            default: return "0002";
        }
    }
    static Acc accByKey(Device d, String k) { for (Acc x : d.accs) if (x.key.equalsIgnoreCase(k)) return x; return null; }
    static void syncAccessoryList(Device d) { StringJoiner j = new StringJoiner(","); for (Acc x : d.accs) j.add(x.key); d.set.addProperty("AccessoryList", j.toString()); }
    static void factoryReset(Device d) {
        List<Account> told = new ArrayList<>(); if (d.owner != null) told.add(d.owner); told.addAll(d.guests);
        for (Account a : told) push(a, d, "[dele]" + d.name + " has been reset and removed from your account.");
        unbind(d); d.set = defaults(d); d.accs.clear(); d.events.clear(); d.icon = null; d.iconSum = null;
        d.name = d.video() ? "Notifi Video" : "Notifi Alert"; d.ssid = null; d.wifiLog = null; d.debug = false; d.extra = new JsonObject();
    }
    static void push(Account a, Device d, String msg) {
        JsonObject o = new JsonObject(); o.addProperty("Account", a.email); o.addProperty("DeviceId", d.id);
        o.addProperty("Handle", a.pnsHandle != null ? a.pnsHandle : a.mobileHandle); o.addProperty("Delivered", a.pnsHandle != null || a.mobileHandle != null);
        o.addProperty("Message", msg); o.addProperty("Time", http(System.currentTimeMillis())); pushes.add(o); }
    /** Whether the account's notification schedule for this device lets a push through now (DayByDayFlag[0] = Sunday). */
    static boolean pushAllowed(Device d, Account a) {
        JsonObject s = notifi(d, a); if (!s.get("SendPushFlag").getAsBoolean()) return false; if (s.get("AlwaysOnFlag").getAsBoolean()) return true;
        LocalDateTime t = LocalDateTime.now(ZoneOffset.ofHours(Math.max(-12, Math.min(14, s.get("TimeZone").getAsInt()))));
        if (!s.getAsJsonArray("DayByDayFlag").get(t.getDayOfWeek().getValue() % 7).getAsBoolean()) return false;
        JsonArray ds = s.getAsJsonArray("DailySchedule"); int m = t.getHour() * 60 + t.getMinute();
        return m >= ds.get(0).getAsInt() * 60 + ds.get(1).getAsInt() && m <= ds.get(2).getAsInt() * 60 + ds.get(3).getAsInt();
    }

    // ---------------------------------------------------------------- phone logs
    static Resp phoneLog(String text) {
        // The app builds this JSON by hand; the Base64 content carries raw newlines, so fields are cut out, not parsed as JSON.
        java.util.regex.Matcher acc = java.util.regex.Pattern.compile("\"Account\"\\s*:\\s*\"([^\"]*)\"").matcher(text),
            code = java.util.regex.Pattern.compile("\"Code\"\\s*:\\s*\"([^\"]*)\"").matcher(text),
            content = java.util.regex.Pattern.compile("\"Content\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
        if (!acc.find() || !code.find() || !content.find()) throw fail(400, "Account, Code and Content are required.");
        byte[] zip; try { zip = Base64.getMimeDecoder().decode(content.group(1).replaceAll("\\\\[nr/]", "").replaceAll("\\s", "")); }
        catch (IllegalArgumentException e) { throw fail(400, "Content is not base64."); }
        JsonArray entries = new JsonArray();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) { byte[] b = z.readAllBytes(); JsonObject en = new JsonObject();
                en.addProperty("Name", e.getName()); en.addProperty("Size", b.length);
                String s = new String(b, StandardCharsets.UTF_8); en.addProperty("Head", s.substring(0, Math.min(200, s.length()))); entries.add(en); }
        } catch (IOException e) { throw fail(400, "Content is not a zip archive."); }
        if (entries.size() == 0) throw fail(400, "Content is not a zip archive.");
        JsonObject o = new JsonObject(); o.addProperty("Account", acc.group(1)); o.addProperty("Code", code.group(1)); o.addProperty("ZipBytes", zip.length);
        o.add("Entries", entries); o.addProperty("Received", http(System.currentTimeMillis())); logs.add(o); return ok();
    }

    // ---------------------------------------------------------------- media (PNG, drawn here)
    static Resp media(String p) {
        String[] s = p.substring(1).split("/");
        try {
            if (s.length == 3 && s[1].equals("default")) { int c = s[2].startsWith("video") ? 0x2a6fdb : s[2].startsWith("alert") ? 0xdb6a2a : 0x3aa655; return pngResp(drawPng(96, 96, c, 1)); }
            if (s.length == 4 && s[1].equals("device")) { Device d = byId(Integer.parseInt(s[2])); if (d != null && d.icon != null && (d.iconSum + ".png").equals(s[3])) return pngResp(d.icon); }
            if (s.length == 5 && s[1].equals("accessory")) { Device d = byId(Integer.parseInt(s[2])); if (d != null) for (Acc x : d.accs)
                if (x.id == Integer.parseInt(s[3]) && x.icon != null && (x.iconSum + ".png").equals(s[4])) return pngResp(x.icon); }
            if (s.length == 5 && s[1].equals("event")) { Device d = byId(Integer.parseInt(s[2])); int id = Integer.parseInt(s[3]), n = Integer.parseInt(s[4].replace(".png", ""));
                if (d != null) for (Ev e : d.events) if (e.id == id && n >= 1 && n <= e.images) return pngResp(drawPng(320, 180, (e.id * 2654435761L ^ n * 40503L) & 0xffffff, n + 2)); }
        } catch (NumberFormatException e) { }
        throw fail(404, "Not found.");
    }
    static Resp pngResp(byte[] b) { return new Resp(200, b, "image/png"); }
    /** A small RGB PNG: a colour field with a checker pattern, encoded by hand (no AWT needed). */
    static byte[] drawPng(int w, int h, long rgb, int cells) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) { raw.write(0);
                for (int x = 0; x < w; x++) { boolean on = ((x * cells / w) + (y * cells / h)) % 2 == 0; int f = on ? 255 : 170;
                    raw.write((int) ((rgb >> 16 & 255) * f / 255)); raw.write((int) ((rgb >> 8 & 255) * f / 255)); raw.write((int) ((rgb & 255) * f / 255)); } }
            ByteArrayOutputStream z = new ByteArrayOutputStream(); try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
            ByteArrayOutputStream out = new ByteArrayOutputStream(); out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            java.nio.ByteBuffer ih = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", ih.array()); chunk(out, "IDAT", z.toByteArray()); chunk(out, "IEND", new byte[0]); return out.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32(); crc.update(type.getBytes(StandardCharsets.US_ASCII)); crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array()); out.write(type.getBytes(StandardCharsets.US_ASCII)); out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- device side (/stub/...) and test hooks
    static Resp stub(Req r) {
        String[] s = r.lpath.substring(1).split("/");
        if (r.lpath.equals("/stub/state")) return json(state());
        if (r.lpath.equals("/stub/shutdown")) { post(r.method); new Thread(() -> { try { Thread.sleep(200); } catch (InterruptedException e) { } System.exit(0); }).start(); return ok(); }
        if (r.lpath.equals("/stub/reset")) { post(r.method); reset(); return ok(); }
        if (r.lpath.equals("/stub/expire-tokens")) { post(r.method); String e = r.text().trim(); int n = 0;
            for (Iterator<Tok> it = tokens.values().iterator(); it.hasNext(); ) { Tok t = it.next(); if (e.isEmpty() || t.acc.email.equalsIgnoreCase(e)) { it.remove(); n++; } }
            return str("expired " + n); }
        if (r.lpath.equals("/stub/device/setup")) { post(r.method); return setup(body(r)); }
        if (s.length == 4 && s[1].equals("device")) {
            post(r.method); Device d = bySip(r.path.split("/")[3].split("@")[0]);
            switch (s[3]) {
                case "message": if (d == null || !d.online) throw fail(404, "No such device online.");
                    return new Resp(200, execute(d, r.text().trim(), false).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                case "call": { JsonObject c = new JsonObject(); c.addProperty("Device", s[2]); c.addProperty("Time", http(System.currentTimeMillis()));
                    c.addProperty("Caller", r.text().trim()); c.addProperty("Answered", d != null && d.online); calls.add(c);
                    if (d == null || !d.online) throw fail(404, "No such device online."); return ok(); }
                case "online": { if (d == null) throw fail(404, "No such device."); d.online = !r.text().trim().equalsIgnoreCase("false"); return ok(); }
                case "status": { if (d == null) throw fail(404, "No such device."); JsonObject o = body(r);   // a device heartbeat
                    if (o.has("Online")) d.online = o.get("Online").getAsBoolean(); d.ip = s(o, "IpAddress", d.ip); d.fw = s(o, "FwVersion", d.fw);
                    d.mcu = s(o, "McuFwVersion", d.mcu); d.cutOff = s(o, "NotifiCutOff", d.cutOff);
                    if (o.has("WiFiStrength")) d.wifi = o.get("WiFiStrength").getAsInt(); if (o.has("TuyaIndicator")) d.tuya = o.get("TuyaIndicator").getAsInt();
                    return json(devJson(d, d.owner)); }
                case "event": { if (d == null || d.owner == null) throw fail(404, "No such bound device."); return deviceEvent(d, r.text().isBlank() ? new JsonObject() : body(r)); }
            }
        }
        throw fail(404, "Unknown stub path.");
    }
    /** A device finished AP-mode set-up (new binding) or a Wi-Fi change, as the device would report to its cloud. */
    static Resp setup(JsonObject o) {
        String email = o.get("CloudId").getAsString(), mac = o.get("Mac").getAsString().toLowerCase().replace(":", "");
        if (!mac.matches("[0-9a-f]{12}")) throw fail(400, "Mac must be 12 hex digits.");
        Account a = accountOf(email); if (a == null) throw fail(404, "No account " + email + ".");
        boolean change = o.has("ChangeWifi") && o.get("ChangeWifi").getAsBoolean();
        String ssid = o.has("SSID") ? o.get("SSID").getAsString() : null; Device d = byMac(mac);
        JsonObject rec = o.deepCopy(); rec.addProperty("Time", http(System.currentTimeMillis())); setups.add(rec);
        if (change) { if (d == null || d.owner != a) throw fail(404, "The account does not own this device.");
            boolean okWifi = !o.has("Success") || o.get("Success").getAsBoolean();
            if (okWifi) d.ssid = ssid; d.wifiLog = (++d.wifiSeq) + "=" + (okWifi ? 1 : 0); d.online = true; return json(devJson(d, a)); }
        if (d != null && d.owner != null && d.owner != a) throw fail(409, "The device is bound to another account.");
        String type = o.has("Type") ? o.get("Type").getAsString() : "Notifi Video";
        if (!type.equals("Notifi Video") && !type.equals("Notifi Alert")) throw fail(400, "Type must be Notifi Video or Notifi Alert.");
        if (d == null) d = newDevice(mac, type); else if (!d.type.equals(type)) throw fail(400, "The device type does not match.");
        d.owner = a; d.online = true; d.ssid = ssid; d.wifiLog = null;
        if (o.has("Name") && !o.get("Name").getAsString().isBlank()) d.name = o.get("Name").getAsString().trim();
        if (o.has("IpAddress")) d.ip = o.get("IpAddress").getAsString();
        return json(devJson(d, a));
    }
    /** A device reports a ring, motion or accessory alarm: an event is stored and pushes go out per notification settings. */
    static Resp deviceEvent(Device d, JsonObject o) {
        Ev e = new Ev(); e.id = nextEvent++; e.type = o.has("EventType") ? o.get("EventType").getAsString() : d.video() ? "Doorbell" : "Alert";
        e.source = o.has("EventSource") ? o.get("EventSource").getAsString() : d.video() ? d.name : d.accs.isEmpty() ? d.name : d.accs.get(0).name;
        e.time = now(d.owner.timeZone); e.images = d.video() ? 2 : 0; d.events.add(e);
        List<Account> to = new ArrayList<>(); to.add(d.owner); to.addAll(d.guests);
        for (Account a : to) if (pushAllowed(d, a)) push(a, d, e.type.equals("Doorbell") ? "[bell]" + d.mac + "@" + SIP_DOMAIN + ";" + d.name + ": someone is at the door"
            : "[asry]" + d.name + ": " + (e.type.equals("Motion") ? "motion detected" : e.source + " triggered"));
        return json(evJson(d, e));
    }
    static JsonObject state() {
        JsonObject o = new JsonObject(); JsonArray acs = new JsonArray();
        for (Account a : accounts.values()) { JsonObject x = new JsonObject(); x.addProperty("Id", a.id); x.addProperty("Email", a.email);
            x.addProperty("Password", a.password); x.addProperty("SipUser", a.sipUser); x.addProperty("SipPassword", a.sipPass);
            x.addProperty("PnsHandle", a.pnsHandle); x.addProperty("MobileHandle", a.mobileHandle); x.addProperty("Platform", a.platform);
            x.addProperty("TimeZone", a.timeZone); x.addProperty("NewsInfoFlag", a.newsInfo);
            x.addProperty("Tokens", tokens.values().stream().filter(t -> t.acc == a && t.expires > System.currentTimeMillis()).count()); acs.add(x); }
        o.add("Accounts", acs); JsonArray ds = new JsonArray();
        for (Device d : devices) { JsonObject x = devJson(d, d.owner); x.addProperty("RelationshipType", d.owner == null ? "None" : "Master");
            x.addProperty("DeviceKey", d.key); x.addProperty("SSID", d.ssid); x.addProperty("Owner", d.owner == null ? null : d.owner.email);
            JsonArray g = new JsonArray(); for (Account a : d.guests) g.add(a.email); x.add("Guests", g);
            x.addProperty("Online", d.online); x.addProperty("SipPassword", d.sipPass); x.addProperty("DebugMode", d.debug);
            x.add("Setting", d.set); x.add("Extra", d.extra); JsonArray ev = new JsonArray(); for (Ev e : d.events) ev.add(evJson(d, e)); x.add("Events", ev);
            JsonObject ns = new JsonObject(); for (Map.Entry<String, JsonObject> e : notifiSettings.entrySet()) if (e.getKey().startsWith(d.id + ":")) {
                int aid = Integer.parseInt(e.getKey().split(":")[1]); for (Account a : accounts.values()) if (a.id == aid) ns.add(a.email, e.getValue()); }
            x.add("NotifiSettings", ns); ds.add(x); }
        o.add("Devices", ds); JsonArray cs = new JsonArray();
        for (Cmd c : commands.values()) { JsonObject x = new JsonObject(); x.addProperty("RequestToken", c.token); x.addProperty("DeviceId", c.dev.id);
            x.addProperty("Account", c.acc.email); x.addProperty("CommandLine", c.line); x.addProperty("CommandResult", c.result);
            x.add("RetryFlags", G.toJsonTree(c.retries)); x.addProperty("Time", http(c.at)); cs.add(x); }
        o.add("Commands", cs); o.add("Calls", calls); o.add("Pushes", pushes); o.add("PhoneLogs", logs); o.add("CallLogs", callLogs);
        o.add("PaymentTokens", payments); o.add("Mails", mails); o.add("Setups", setups); o.add("Firmware", firmware);
        return o;
    }

    // ---------------------------------------------------------------- seed
    static String s(JsonObject o, String k, String def) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def; }
    static JsonObject seedData;
    /** Back to the seed data alone (tests start each case from it). */
    static void reset() {
        accounts.clear(); tokens.clear(); devices.clear(); notifiSettings.clear(); commands.clear();
        for (JsonArray j : new JsonArray[] {calls, pushes, logs, callLogs, payments, mails, setups}) while (j.size() > 0) j.remove(0);
        nextAccount = 1001; nextDevice = 101; nextAccessory = 1; nextEvent = 5001;
        if (seedData != null) loadSeed(seedData);
    }
    static void loadSeed(JsonObject seed) {
        if (seed.has("Firmware")) firmware = seed.getAsJsonObject("Firmware");
        for (JsonElement e : seed.getAsJsonArray("Accounts")) { JsonObject a = e.getAsJsonObject();
            Account x = newAccount(a.get("Email").getAsString(), a.get("Password").getAsString(), s(a, "SipUser", null), s(a, "SipPassword", null));
            x.timeZone = a.has("TimeZone") ? a.get("TimeZone").getAsInt() : 0; }
        for (JsonElement e : seed.getAsJsonArray("Devices")) { JsonObject o = e.getAsJsonObject();
            Device d = newDevice(o.get("Mac").getAsString(), o.get("Type").getAsString());
            d.owner = accountOf(s(o, "Owner", null)); d.name = s(o, "Name", d.name); d.ssid = s(o, "SSID", null); d.ip = s(o, "IpAddress", d.ip);
            d.online = !o.has("Online") || o.get("Online").getAsBoolean(); d.fw = s(o, "FwVersion", d.fw); d.mcu = s(o, "McuFwVersion", d.mcu);
            d.sipPass = s(o, "SipPassword", d.sipPass); d.key = s(o, "DeviceKey", d.key); d.cutOff = s(o, "NotifiCutOff", null);
            if (o.has("WiFiStrength")) d.wifi = o.get("WiFiStrength").getAsInt(); if (o.has("TuyaIndicator")) d.tuya = o.get("TuyaIndicator").getAsInt();
            if (o.has("Guests")) for (JsonElement g : o.getAsJsonArray("Guests")) { Account a = accountOf(g.getAsString()); if (a != null) d.guests.add(a); }
            if (o.has("Setting")) for (Map.Entry<String, JsonElement> x : o.getAsJsonObject("Setting").entrySet()) d.set.add(x.getKey(), x.getValue());
            if (o.has("Accessories")) for (JsonElement x : o.getAsJsonArray("Accessories")) { JsonObject ao = x.getAsJsonObject(); Acc c = new Acc();
                c.id = nextAccessory++; c.key = s(ao, "Key", rnd(4).toUpperCase()); c.name = s(ao, "Name", "Accessory " + c.id); c.type = s(ao, "Type", "Door/Window Sensor");
                c.tune = ao.has("Tune") ? LOCAL_TO_CLOUD[ao.get("Tune").getAsInt()] : 14; d.accs.add(c); }
            syncAccessoryList(d);
            if (o.has("Events")) for (JsonElement x : o.getAsJsonArray("Events")) { JsonObject eo = x.getAsJsonObject(); Ev v = new Ev(); v.id = nextEvent++;
                v.type = s(eo, "EventType", d.video() ? "Doorbell" : "Alert"); v.source = s(eo, "EventSource", d.name); v.time = s(eo, "EventTime", now(0));
                v.read = eo.has("ReadState") && eo.get("ReadState").getAsBoolean(); v.images = d.video() ? 2 : 0; d.events.add(v); }
        }
    }
}
