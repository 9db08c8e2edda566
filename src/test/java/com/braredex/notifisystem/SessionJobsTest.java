/*
 * Covers session jobs (login, sign-up, forgotten password, stored login, logout, token expiry) and
 * the information screens, each test launching the app from its start against a fresh cloud.
 * Results are checked on three sides: on screen through texts, showing and dialog, in the cloud's
 * recorded state through StandIns.state(), and in the app's "AllStaticData" preferences. login
 * fills and submits the sign-in form and returns the screen it opens. idleFor advances the main
 * looper clock to fire the app's timed refresh.
 */
package com.braredex.notifisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.SipRepository.NotifiApp;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Session and information jobs, each from the app's start against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * The seed account's credentials. The cloud's seed data must accept them for every login here.
     */
    static final String SEED = "seed@example.com", PW = "Passw0rd!";

    /**
     * Each test gets a fresh cloud and a logged-out app, so token counts and mail lists start
     * empty.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.cloud();
        MainActivity.StaticData.GetPhoneData(RuntimeEnvironment.getApplication());
        MainActivity.StaticData.LogOut();
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Fills the login screen and taps Login; returns the screen it opens. */
    static <T extends Activity> T login(Activity auth, String email, String pw, boolean rememberMe) throws Exception {
        ((EditText) auth.findViewById(R.id.emailEdt)).setText(email);
        ((EditText) auth.findViewById(R.id.passwordEdt)).setText(pw);
        ((CheckBox) auth.findViewById(R.id.isRemeberCkb)).setChecked(rememberMe);
        // Login is submitted with a touch pair, because the same button also reacts to how long it
        // is held (see the hidden server test).
        tap(auth.findViewById(R.id.loginBtn));
        StandIns.waitFor("login", 20000, auth::isFinishing);
        // Success shows as the sign-in screen finishing, after which next returns the screen it
        // started, cast to whatever type the caller expects.
        return StandIns.next(auth);
    }

    static String texts(View v) {
        // A hidden view contributes nothing, and neither do its children. For example, a shown
        // group holding shown "A" and hidden "B" yields "A\n".
        if (!v.isShown()) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void showing(Activity a, String... all) throws Exception {
        StandIns.waitFor(String.join(", ", all), 20000, () -> {
            String t = texts(a.getWindow().getDecorView());
            // Each string only has to appear somewhere in the joined text. Their order, and
            // whether they sit in one view or span two, is not checked.
            for (String s : all) if (!t.contains(s)) return false;
            return true;
        });
    }

    /** The alert dialog on screen whose message holds the text. */
    static AlertDialog dialog(String text) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        StandIns.waitFor("dialog " + text, 20000, () -> {
            // Every shown dialog is scanned, and the last one whose message contains the text is
            // kept.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
                    found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    static JSONObject account(String email) throws Exception {
        JSONArray a = StandIns.state().getJSONArray("Accounts");
        // The e-mail match ignores case, and null means the cloud holds no such account.
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("Email").equalsIgnoreCase(email)) return a.getJSONObject(i);
        return null;
    }

    static SharedPreferences prefs() {
        // The preferences file in which the app stores its login token and settings, read here to
        // check what would survive a restart.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AllStaticData", Context.MODE_PRIVATE);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void idleFor(int seconds) {
        // Advancing the looper's clock runs the tasks due within that span, such as the 60 s list
        // refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startWithoutLoginOpensTheLoginScreen() {
        // With no stored token, MainActivity starts the sign-in screen and finishes itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    /** Log in with the seed account: the household's devices are listed; the phone's push token reached the cloud (PnsHandle). */
    @Test
    public void seedUserLogsInAndSeesTheHousehold() throws Exception {
        MainActivity main = login(StandIns.launch(), SEED, PW, false);
        showing(main, "Front Door", "Hallway Alert");
        assertNotNull(MainActivity.StaticData.getAToken());
        // The cloud must hold the phone's current push token as this account's PnsHandle.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), account(SEED).getString("PnsHandle"));
    }

    /** The cloud refuses a wrong password (401) and an unknown e-mail (404): the login screen's error dialog, no session. */
    @Test
    public void wrongPasswordShowsTheLoginErrorDialog() throws Exception {
        Activity auth = StandIns.launch();
        // Each row holds an e-mail, a password, the expected message and the expected title. The
        // dialog is found by its message and then checked for its title.
        String[][] cases = {{SEED, "Wr0ng!pass", str(R.string.login_ErrorCode_401_prompt_text), str(R.string.login_ErrorCode_401_Title_text)},
                {"nobody@example.com", PW, str(R.string.login_ErrorCode_404_prompt_text), str(R.string.login_ErrorCode_404_Title_text)}};
        for (String[] c : cases) {
            ((EditText) auth.findViewById(R.id.emailEdt)).setText(c[0]);
            ((EditText) auth.findViewById(R.id.passwordEdt)).setText(c[1]);
            tap(auth.findViewById(R.id.loginBtn));
            AlertDialog d = dialog(c[2]);
            assertEquals(c[3], String.valueOf(shadowOf(d).getTitle()));
            // OK closes the dialog before the next case, so the next dialog lookup cannot match
            // this one.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertFalse(auth.isFinishing());
        assertNull(MainActivity.StaticData.getAToken());
        // A Tokens count of 0 means neither attempt got a session from the cloud.
        assertEquals(0, account(SEED).getInt("Tokens"));
    }

    /** Sign-up: its privacy and terms links open the PDFs; the account is made with the push token (MobileHandle); the stored login then logs in. */
    @Test
    public void newUserSignsUpAndLogsInWithTheStoredLogin() throws Exception {
        Activity auth = StandIns.launch();
        auth.findViewById(R.id.signupBtn).performClick();
        StandIns.waitFor("sign-up page", 5000, () -> auth.findViewById(R.id.registerBtn) != null);
        TextView links = auth.findViewById(R.id.agreePrivacyCkb_txt);
        // The spans are taken in text order, so span 0 is expected to open the privacy policy and
        // span 1 the terms.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        String[] titles = {"Privacy Policy", "Terms of Use"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            // Each span starts a LegalActivity from the sign-in screen, and its PDF must have at
            // least one page.
            LegalActivity legal = StandIns.next(auth);
            assertEquals(titles[i], legal.legal_activity_title.getText().toString());
            assertTrue(((PDFView) legal.findViewById(R.id.pdf_view)).getPageCount() > 0);
        }
        String email = "new.user@example.com", pw = "N3w!user";
        register(auth, email, pw);
        // The success text is an HTML resource, so it is turned into plain text before being
        // compared with the dialog's message.
        AlertDialog ok = dialog(android.text.Html.fromHtml(str(R.string.RegisterSuccess_Msg_text)).toString());
        JSONObject acc = account(email);
        assertEquals(pw, acc.getString("Password"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), acc.getString("MobileHandle"));
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, a MainActivity starts and finishes at once, because sign-up does not create a
        // session.
        MainActivity main = StandIns.next(auth);
        assertTrue(main.isFinishing());                       // signed up, not yet logged in
        // The sign-in screen it starts comes prefilled with the new login and remember me checked.
        Activity login = StandIns.next(main);
        assertEquals(email, ((EditText) login.findViewById(R.id.emailEdt)).getText().toString());
        assertEquals(pw, ((EditText) login.findViewById(R.id.passwordEdt)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.isRemeberCkb)).isChecked());
        tap(login.findViewById(R.id.loginBtn));
        StandIns.waitFor("login", 20000, login::isFinishing);
        assertTrue(StandIns.next(login) instanceof MainActivity);
        // Logging in with the stored details creates exactly one session for the new account.
        assertEquals(1, account(email).getInt("Tokens"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), account(email).getString("PnsHandle"));
    }

    /** Fills in the sign-up form and taps Register. */
    static void register(Activity auth, String email, String pw) {
        ((EditText) auth.findViewById(R.id.emailEdt2)).setText(email);
        ((EditText) auth.findViewById(R.id.verifyEmailEdt)).setText(email);
        ((EditText) auth.findViewById(R.id.createPwdEdt)).setText(pw);
        ((EditText) auth.findViewById(R.id.verifyPwdEdt)).setText(pw);
        ((CheckBox) auth.findViewById(R.id.agreePrivacyCkb)).setChecked(true);
        // A click here is enough, because only the login button needs touch events.
        auth.findViewById(R.id.registerBtn).performClick();
    }

    /** Turning the phone while the sign-up is sent recreates the screen; the account is still made and nothing fails after it. */
    @Test
    public void signUpWhileTheScreenIsRecreated() throws Exception {
        // A thread-safe list, because uncaught exceptions may be reported from the sign-up thread
        // while the test thread reads the list.
        java.util.List<Throwable> failed = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception from another thread is captured instead of going unnoticed, and
        // the original handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(e));
        try {
            Activity auth = StandIns.launch();
            auth.findViewById(R.id.signupBtn).performClick();
            StandIns.waitFor("sign-up page", 5000, () -> auth.findViewById(R.id.registerBtn) != null);
            register(auth, "turning@example.com", "N3w!user");
            // The screen is recreated only after the account exists, so the recreation happens
            // while the sign-up thread is still running.
            StandIns.waitFor("the account", 5000, () -> { try { return account("turning@example.com") != null; } catch (Exception e) { return false; } });
            auth.recreate();                                  // the sign-up thread still waits its second
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the sign-up thread time to finish its wait and touch the old screen.
            Thread.sleep(1500);
            // An empty list prints as "[]", so any captured exception appears in the failure
            // message.
            assertEquals("[]", failed.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** Forgot password: the cloud mails the account and the app confirms; an unknown e-mail gets the failure dialog. */
    @Test
    public void forgotPasswordMailsTheAccount() throws Exception {
        Activity auth = StandIns.launch();
        auth.findViewById(R.id.forgotBtn).performClick();
        StandIns.waitFor("forgot page", 5000, () -> auth.findViewById(R.id.forgot_btn) != null);
        ((EditText) auth.findViewById(R.id.forgot_email)).setText("nobody@example.com");
        // An unknown e-mail makes the request fail, and the failure dialog must be dismissed
        // before the next try.
        auth.findViewById(R.id.forgot_btn).performClick();
        dialog(str(R.string.Failure_Text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) auth.findViewById(R.id.forgot_email)).setText(SEED + "  ");
        auth.findViewById(R.id.forgot_btn).performClick();
        dialog(str(R.string.EmailReceiveRequiredNotHtml_Msg_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("back on the login page", 5000, () -> auth.findViewById(R.id.loginBtn) != null);
        JSONArray mails = StandIns.state().getJSONArray("Mails");
        // Only one mail exists, because the unknown address produced none.
        assertEquals(1, mails.length());
        assertEquals(SEED, mails.getJSONObject(0).getString("To"));
        assertEquals("Password reset", mails.getJSONObject(0).getString("Subject"));
    }

    /** Start: a login without remember me is not kept; with it the next start opens the device list and registers SIP; offline it shows the no-network dialog. */
    @Test
    public void startWithAStoredTokenOpensTheListAndRegistersSip() throws Exception {
        login(StandIns.launch(), SEED, PW, false);
        // Clearing the in-memory token leaves only what was stored, as in a new process, so the
        // next launch shows what a restart would.
        MainActivity.StaticData.setAToken(null);              // a new process keeps only what was stored
        Activity auth = StandIns.launch();
        // The first login was without remember me, so nothing was stored and the restart shows the
        // sign-in screen.
        assertTrue(auth instanceof AuthActivity);
        login(auth, SEED, PW, true);
        String stored = prefs().getString("AToken_access_token", null);
        assertNotNull(stored);
        MainActivity.StaticData.setAToken(null);
        Activity main = StandIns.launch();
        assertTrue(main instanceof MainActivity);
        // The token the main screen now uses was loaded from the stored preference.
        assertEquals(stored, MainActivity.StaticData.getAToken().access_token);
        showing(main, "Front Door", "Hallway Alert");
        StandIns.waitFor("SIP registration", 20000, () -> {
            // Registration counts as done only once pjsua2 reports it active. An exception while
            // the account is not yet ready counts as not yet.
            try { return ((org.pjsip.pjsua2.Account) NotifiApp.account).getInfo().getRegIsActive(); } catch (Exception e) { return false; }
        });
        assertTrue(NotifiApp.accCfg.getIdUri().startsWith("sip:app1001@sip.example"));

        MainActivity.StaticData.setAToken(null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the phone counts as offline. Launch still opens
        // MainActivity, which must show the no-network dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(StandIns.launch() instanceof MainActivity);
        dialog(str(R.string.NoNetwork_Msg_text));
    }

    /** Log out from the device list: the cloud ends the session, the login screen opens and the stored login is gone. */
    @Test
    public void logOutReturnsToTheLoginScreenAndForgetsTheLogin() throws Exception {
        MainActivity main = login(StandIns.launch(), SEED, PW, true);
        showing(main, "Front Door");
        main.findViewById(R.id.logoutBtn).performClick();
        // Logout asks for confirmation first, and OK starts it.
        dialog(str(R.string.CheckOut_Msg_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("log out", 20000, main::isFinishing);
        // The main screen opened after logout finishes itself and opens the sign-in screen, since
        // no token remains.
        MainActivity again = StandIns.next(main);
        assertTrue(again.isFinishing());
        assertTrue(StandIns.next(again) instanceof AuthActivity);
        assertNull(MainActivity.StaticData.getAToken());
        assertNull(prefs().getString("AToken_access_token", null));
        // The cloud has ended the session and cleared the push handle, so this phone gets no more
        // pushes for the account.
        assertEquals(0, account(SEED).getInt("Tokens"));
        assertTrue(account(SEED).isNull("PnsHandle"));
    }

    /** The cloud's token expires: the next Bearer call (the list's 60 s refresh) gets 403, logs in again silently and retries; when that login fails too, the forced logout. */
    @Test
    public void expiredTokenLogsInAgainSilentlyOrForcesLogout() throws Exception {
        MainActivity main = login(StandIns.launch(), SEED, PW, false);
        showing(main, "Front Door", "Hallway Alert");
        String old = MainActivity.StaticData.getAToken().access_token;
        // The token the app holds is now refused by the cloud, and a third device is added so the
        // refreshed list shows that the retried call went through.
        StandIns.call("POST", "/stub/expire-tokens", SEED);
        StandIns.call("POST", "/stub/device/setup", "{\"CloudId\":\"" + SEED + "\",\"Mac\":\"02c0d1e2f3a4\",\"Name\":\"Back Door\",\"Type\":\"Notifi Video\"}");
        // The 60 s refresh makes the first Bearer call with the expired token, which triggers the
        // silent login again.
        idleFor(60);
        showing(main, "Back Door", "Front Door", "Hallway Alert");
        assertNotEquals(old, MainActivity.StaticData.getAToken().access_token);
        // Only the new session exists, so the silent login did not leave the expired one counted.
        assertEquals(1, account(SEED).getInt("Tokens"));
        assertFalse(main.isFinishing());

        // The stored login no longer works either (the password changed on another phone): the
        // cloud's "Invalid Token" answer ends in the forced-logout dialog, and OK logs out.
        StandIns.call("POST", "/stub/expire-tokens", SEED);
        // A wrong stored password makes the silent login fail once the token expires again.
        MainActivity.StaticData.setPassword("0ld!Passw");
        idleFor(60);
        dialog(str(R.string.InvalidToken_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(MainActivity.StaticData.getAToken());
        // OK on the forced-logout dialog clears the token and starts a main screen that finishes
        // straight away.
        assertTrue(StandIns.next(main).isFinishing());
    }

    /** About → legal documents (each PDF) and feedback (mail with the current e-mail); Need help opens the support page. */
    @Test
    public void aboutShowsTheLegalPdfsAndFeedbackAndHelpOpenTheirIntents() throws Exception {
        MainActivity main = login(StandIns.launch(), SEED, PW, false);
        showing(main, "Front Door");
        main.findViewById(R.id.needHelpBtn).performClick();
        // Need help opens the support page through a view intent, not through an app screen.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://www.vendor.example/support", help.getDataString());

        main.findViewById(R.id.aboutBtn).performClick();
        LegalActivity legal = StandIns.next(main);
        showing(legal, str(R.string.Abount_Title_Label_text));
        legal.findViewById(R.id.Legal_info_btn).performClick();
        showing(legal, str(R.string.AbountLegalInformation_Title_Label_text));
        int[] rows = {R.id.privacy_policy, R.id.terms_of_use, R.id.premium_service_agreement};
        String[] titles = {"Privacy Policy", "Terms of Use", "Premium Service Agreement"};
        for (int i = 0; i < 3; i++) {
            legal.findViewById(rows[i]).performClick();
            // Each document row swaps in the PDF page, and Back must remove it before the next row
            // is clicked.
            StandIns.waitFor(titles[i], 5000, () -> legal.findViewById(R.id.pdf_view) != null);
            assertEquals(titles[i], legal.legal_activity_title.getText().toString());
            assertTrue(((PDFView) legal.findViewById(R.id.pdf_view)).getPageCount() > 0);
            legal.onBackPressed();
            StandIns.waitFor("legal list", 5000, () -> legal.findViewById(R.id.pdf_view) == null);
        }
        legal.onBackPressed();
        StandIns.waitFor("about menu", 5000, () -> legal.findViewById(R.id.feedback_btn) != null);
        legal.findViewById(R.id.feedback_btn).performClick();
        // The feedback page fills in the account's current e-mail from the cloud, so the test
        // waits for the cloud's answer.
        StandIns.waitFor("current e-mail", 20000, () -> {
            TextView cc = legal.findViewById(R.id.CcBcc_text);
            return cc != null && cc.getText().toString().trim().equals(SEED);
        });
        legal.legal_activity_right.performClick();
        Intent chooser = shadowOf(legal).getNextStartedActivity();
        // The mail intent is wrapped in a chooser and taken from its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(SEED, mail.getStringArrayExtra(Intent.EXTRA_CC)[0].trim());
    }

    /**
     * Hidden server screen: hold Login 10 s → develop_area → ServerFragment. Switching to the other server cancels the
     * push registration, saves the choice, and later calls go to that host; the log switch makes the 60 s refresh upload the log.
     */
    @Test
    public void hiddenServerScreenSwitchesServerAndTurnsLogUploadOn() throws Exception {
        login(StandIns.launch(), SEED, PW, false);
        // The first login registered this phone for pushes, which switching servers must cancel.
        assertFalse(account(SEED).isNull("PnsHandle"));
        MainActivity.StaticData.setAToken(null);
        Activity auth = StandIns.launch();
        View btn = auth.findViewById(R.id.loginBtn);
        long t = SystemClock.uptimeMillis();
        // Login is held down for 10 s of looper time, then released, with the up event's time 10 s
        // after the down.
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(10);
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 1, 1, 0));
        // The hold turns advanced features on instead of logging in, and the confirmation dialog
        // must be closed.
        dialog("Advanced Features: ON").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(auth.isFinishing());                      // the long hold did not log in
        assertTrue(auth.findViewById(R.id.develop_area).isShown());
        auth.findViewById(R.id.develop_area).performClick();
        LegalActivity server = StandIns.next(auth);
        assertEquals("Settings", server.legal_activity_title.getText().toString());
        // Choosing the other server and turning the log switch on are saved only when the title
        // bar's right button is pressed.
        server.findViewById(R.id.server_cn).performClick();
        ((Switch) server.findViewById(R.id.log_switch)).setChecked(true);
        server.legal_activity_right.performClick();
        dialog(str(R.string.Success_Text));
        assertTrue(account(SEED).isNull("PnsHandle"));        // CancelPush reached the cloud
        // The server choice is saved as 1 in the preferences, and the log switch under isLog2.
        assertEquals(1, prefs().getInt("SewerSelectionMode", 0));
        assertTrue(prefs().getBoolean("isLog2", false));

        // Logging in on the same sign-in screen after the switch makes every later call go to the
        // newly chosen host.
        MainActivity main = login(auth, SEED, PW, false);
        showing(main, "Front Door");
        // Each device's icon URL must start with the other server's host, which shows the device
        // data came from there.
        for (NotifiSystem n : MainActivity.StaticData.getNotifiSystems())
            assertTrue(n.DeviceDisplayIcon, n.DeviceDisplayIcon.startsWith("https://api-test.example/"));
        // what the system's logcat would have written for the app
        Files.write(new File(main.getExternalCacheDir(), "logcat.txt").toPath(), "I/App: started\n".getBytes());
        // The 60 s refresh reads the log file from the external cache directory and uploads it to
        // the cloud.
        idleFor(60);
        StandIns.waitFor("log upload", 20000, () -> {
            try { return StandIns.state().getJSONArray("PhoneLogs").length() > 0; } catch (Exception e) { return false; }
        });
        JSONObject log = StandIns.state().getJSONArray("PhoneLogs").getJSONObject(0);
        assertEquals(SEED, log.getString("Account"));
        // The uploaded log belongs to the seed account and names the file that was written above.
        assertEquals("logcat.txt", log.getJSONArray("Entries").getJSONObject(0).getString("Name"));
    }
}
