/*
 * Test helpers that start two Java programs as child processes (the cloud server and the device
 * set-up tool), query the cloud over HTTPS, and drive the app's screens under Robolectric. cloud()
 * starts one shared cloud process per JVM, kept in a static field, and resets it on every call.
 * call() and state() then read from that process. launch(), next() and logIn() move from screen to
 * screen by opening whichever activity the current one started, and waitFor() pumps the main
 * looper so that posted callbacks run. galleryPicture() must run before a test hands its URI to
 * the app, because it writes the image file and registers the provider that serves it.
 */
package com.braredex.notifisystem;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/** Test helpers: the cloud stand-in (stubs/cloud) as its own JVM, its state, and waiting on the app. */
public final class StandIns {
    /**
     * The one cloud process for this JVM. It is null until the first cloud() call, and it is
     * destroyed by the shutdown hook that cloud() adds.
     */
    private static Process cloud;

    private StandIns() {
    }

    /** Starts the cloud stand-in once for this JVM, then puts its seed data back. */
    public static synchronized void cloud() throws Exception {
        // The process starts only on first use; later calls reuse it and just post the reset.
        if (cloud == null) {
            String java = System.getProperty("java.home") + "/bin/java";
            // Runs the cloud source file directly with the java launcher. The standin.gson
            // property must name the class path holding Gson, because a null argument makes
            // ProcessBuilder fail. standin.ip picks the bind address and defaults to 127.0.0.1.
            ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("standin.gson"),
                    "stubs/cloud/CloudStandIn.java", "--seed", "stubs/cloud/seed.json",
                    "--bind", System.getProperty("standin.ip", "127.0.0.1"));
            // Merging stderr lets one reader see all output, and the child cannot block on an
            // unread error pipe.
            pb.redirectErrorStream(true);
            cloud = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(cloud::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(cloud.getInputStream()));
            String line;
            // Blocks until the child prints a line starting with ready, echoing the lines before
            // it; a null line means the output ended first.
            while ((line = out.readLine()) != null && !line.startsWith("ready")) {
                System.out.println("[cloud] " + line);
            }
            if (line == null) fail("cloud stand-in did not start");
            // Keeps draining output after the ready line so the child's pipe never fills and
            // stalls it. The thread is a daemon so it does not hold the JVM open.
            Thread drain = new Thread(() -> out.lines().forEach(l -> System.out.println("[cloud] " + l)));
            drain.setDaemon(true);
            drain.start();
        }
        call("POST", "/stub/reset", "");
    }

    /** What the cloud stand-in holds now. */
    public static JSONObject state() throws Exception {
        return new JSONObject(call("GET", "/stub/state", null));
    }

    /**
     * Returns the response body whatever the status: 200 reads the normal stream, any other code
     * the error stream. A null body sends nothing, while an empty string still writes a
     * zero-length body.
     */
    static String call(String method, String path, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.example" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes next() return the whole stream as one token; an empty body has no
        // token and yields an empty string.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no screen was started from " + from);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be looked up at once. Passing the recorded intent hands its extras to the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app through its launcher activity, as the home screen would. */
    public static Activity launch() throws ClassNotFoundException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A launcher that finishes itself straight away has handed off to another screen, so that
        // screen is returned instead.
        return main.isFinishing() ? next(main) : main;
    }

    /** Starts the app logged out and logs in through the login screen; returns the screen it opens. */
    public static <T extends Activity> T logIn(String email) throws Exception {
        Activity auth = launch();
        ((EditText) auth.findViewById(R.id.emailEdt)).setText(email);
        ((EditText) auth.findViewById(R.id.passwordEdt)).setText("Passw0rd!");
        // waitFor pumps the looper for up to 20 seconds until the login screen is finishing. A
        // login that leaves the screen open makes the test fail on timeout.
        SessionJobsTest.tap(auth.findViewById(R.id.loginBtn));
        waitFor("login", 20000, auth::isFinishing);
        return next(auth);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked only after each idle(), so callbacks already posted run first.
        // Once the deadline passes it is not checked again, so a condition that turns true during
        // the last sleep still fails.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the device set-up stand-in (stubs/device) on port 12345 of the stand-in address with these options; close() stops it. */
    public static AutoCloseable device(String... options) throws Exception {
        // Same java launcher as cloud(), but with target/classes on the class path. The host-file
        // and trust-store properties of this JVM are passed down, so the child resolves names and
        // trusts certificates as this JVM does.
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes"));
        for (String p : new String[] {"jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"})
            cmd.add("-D" + p + "=" + System.getProperty(p));
        cmd.addAll(java.util.List.of("stubs/device/SetupDeviceStandIn.java", "--port", "12345", "--bind", System.getProperty("standin.ip", "127.0.0.1")));
        // Caller options are appended after the fixed port and bind arguments.
        cmd.addAll(java.util.Arrays.asList(options));
        Process device = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("ready")) System.out.println("[device] " + line);
        if (line == null) fail("device stand-in did not start");
        Thread drain = new Thread(() -> out.lines().forEach(l -> System.out.println("[device] " + l)));
        drain.setDaemon(true);
        drain.start();
        // Unlike cloud(), each call starts a fresh process. close() destroys it and waits for it
        // to exit before returning.
        return () -> {
            device.destroy();
            device.waitFor();
        };
    }

    /** The phone's gallery holding one picture, as the system picker hands it back; returns its address. */
    public static Uri galleryPicture() throws IOException {
        // Writes a fully transparent 64 by 64 PNG into the app's cache directory and stores the
        // file where the provider reads it. The quality value 100 has no effect for PNG.
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Gallery under the authority gallery.test. Because the provider never reads the
        // URI path, any URI under that authority gives the same file.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        return Uri.parse("content://gallery.test/images/1");
    }

    /** The gallery's one picture, as the media store hands it to the picker's caller. */
    public static class Gallery extends ContentProvider {
        /**
         * Must be set by galleryPicture() before any query or openFile reaches this provider.
         */
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // A one-row cursor holding the file's path in the DATA column, whatever projection,
            // selection or order was asked for.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{picture.getPath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only descriptor on the same file; the requested mode is ignored.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are refused: insert gives no URI, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
