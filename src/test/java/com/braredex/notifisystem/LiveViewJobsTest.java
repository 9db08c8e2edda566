/*
 * Robolectric tests that drive the app's SIP live-view and motion-zone flows end to end. Each test
 * logs in through StandIns and waits for the "Front Door" row. Most then open the call or settings
 * screens by clicking that row, and check both the UI and the JSON that StandIns.state() exposes
 * under Devices, Calls and CallLogs. Helpers find views by their visible text, build the next
 * started activity from its recorded Intent, and hang up through the confirmation dialog so the
 * posted call log can be read back. NotifiApp and MainActivity.StaticData keep static state across
 * tests, so setUp resets it, and a test that swaps MyApp.observer restores it in a finally block.
 */
package com.braredex.notifisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.SipRepository.CallActivity;
import com.braredex.notifisystem.SipRepository.MotionActivity;
import com.braredex.notifisystem.SipRepository.MyApp;
import com.braredex.notifisystem.SipRepository.MyAppObserver;
import com.braredex.notifisystem.SipRepository.NotifiApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.PjsuaStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Live view and motion zone over SIP: from the device list through CallActivity / MotionActivity. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {
    /**
     * MAC is matched against each device's SipSearchKey in device() and appears in the expected
     * call and log fields; DEVICE_URI is the SIP address the incoming MESSAGE test sends from.
     */
    static final String MAC = "02a0b1c2d3e4", DEVICE_URI = "sip:" + MAC + "@sip.example";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIns.cloud();
        MainActivity.StaticData.GetPhoneData(app);
        MainActivity.StaticData.LogOut();
        // a fresh process: the receiver of an earlier test belongs to its (gone) application; no call screen is up
        NotifiApp.receiver = null;
        NotifiApp.isLiveFeed = false;
    }

    /**
     * Returns only once the device list shows the "Front Door" row, waiting up to 10 s, so callers
     * can click into that row at once.
     */
    MainActivity login(String email) throws Exception {
        MainActivity main = StandIns.logIn(email);
        StandIns.waitFor("device list", 10000, () -> deviceRow(main) != null);
        return main;
    }

    /**
     * The row is taken to be the grandparent of the visible "Front Door" label, so a change in
     * that layout's nesting would send the group_icon, group_name and group_setting lookups to the
     * wrong view. It returns null until the label is shown, which lets waitFor poll it.
     */
    static View deviceRow(Activity a) {
        TextView name = find(a.getWindow().getDecorView(), "Front Door");
        return name == null ? null : (View) name.getParent().getParent();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string.
     * isShown requires the view and all its ancestors to be visible, so hidden copies of the same
     * text are skipped. The result is null when nothing matches.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Opens the screen that `from` starts next (waiting for it), keeping its controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        // Polls with peek so the Intent stays queued, then takes it with getNext so a later open()
        // on the same activity sees the following start, not this one again.
        StandIns.waitFor("next screen", 10000, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup() runs the new activity through create, start and resume, so its views exist on
        // return; T is taken on trust from the caller.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    ActivityController<CallActivity> callFromIcon(MainActivity main) throws Exception {
        // Dials through the row's icon; the offline test shows that clicking the name dials too.
        deviceRow(main).findViewById(R.id.group_icon).performClick();
        return open(main);
    }

    /**
     * Matches by prefix, so the call-state label only has to begin with the expected string
     * resource.
     */
    void waitState(Activity a, int text) throws Exception {
        TextView state = a.findViewById(R.id.textViewCallState);
        String want = a.getString(text);
        StandIns.waitFor(want, 10000, () -> state.getText().toString().startsWith(want));
    }

    /**
     * Throws instead of returning null, so a missing device fails the test with the MAC in the
     * message.
     */
    static JSONObject device() throws Exception {
        JSONArray ds = StandIns.state().getJSONArray("Devices");
        for (int i = 0; i < ds.length(); i++) if (MAC.equals(ds.getJSONObject(i).optString("SipSearchKey"))) return ds.getJSONObject(i);
        throw new AssertionError("no device " + MAC);
    }

    /** Hangs up through the screen and returns the call statistics the app then posts. */
    static JSONObject hangUp(ActivityController<CallActivity> call) throws Exception {
        // Counts the logs before hanging up, so the new entry is the one at this index: with 2
        // logs before, entry 2 is returned.
        int logs = StandIns.state().getJSONArray("CallLogs").length();
        button(call.get(), R.string.Livefeed_HangUp_Button_text).performClick();
        // Hanging up asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("call screen closes", 10000, call.get()::isFinishing);
        // Runs the rest of the lifecycle after the screen finishes, so the app's teardown, which
        // posts the statistics, gets to run.
        call.pause().stop().destroy();
        StandIns.waitFor("call statistics", 10000, () -> {
            // A failed read counts as "not yet" so the wait keeps polling instead of aborting.
            try { return StandIns.state().getJSONArray("CallLogs").length() > logs; } catch (Exception e) { return false; }
        });
        return StandIns.state().getJSONArray("CallLogs").getJSONObject(logs);
    }

    static boolean registered() {
        // Any failure, such as a null account, reads as not registered, so waitFor keeps polling
        // rather than throwing.
        try { return ((org.pjsip.pjsua2.Account) (Object) NotifiApp.account).getInfo().getRegIsActive(); } catch (Exception e) { return false; }
    }

    static View button(Activity a, int text) {
        return find(a.getWindow().getDecorView(), a.getString(text));
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown or the latest one is no longer showing, so it can be
        // compared straight against an expected message.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void registersAfterLoginAndAgainAfterANetworkChange() throws Exception {
        // Sets the active network's extra info before login; later it changes to "carrier-b" so
        // the broadcast looks like a real network change.
        shadowOf(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()).setExtraInfo("carrier-a");
        login("seed@example.com");
        StandIns.waitFor("registration", 10000, LiveViewJobsTest::registered);
        // The account identity and registrar both carry the TCP transport suffix, matching
        // enableTCP.
        assertEquals("sip:app1001@sip.example;transport=tcp", NotifiApp.accCfg.getIdUri());
        assertEquals(MainActivity.StaticData.getAToken().register + ";transport=tcp", NotifiApp.accCfg.getRegConfig().getRegistrarUri());
        assertTrue(NotifiApp.enableTCP);

        List<Object> regs = new CopyOnWriteArrayList<>();
        MyAppObserver real = MyApp.observer;
        // The proxy records the first argument of each notifyRegState call and forwards every call
        // to the real observer, so the app behaves as before while the test watches registrations.
        MyApp.observer = (MyAppObserver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MyAppObserver.class},
                (p, m, args) -> { if (m.getName().equals("notifyRegState")) regs.add(args[0]); return m.invoke(real, args); });
        try {
            // The first broadcast has no carrier change; idling the main looper makes sure it is
            // handled before the extra info changes.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()).setExtraInfo("carrier-b");
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Waits for at least one registration state after the carrier change; the first one
            // recorded must be 200 OK.
            StandIns.waitFor("registration after the network change", 10000, () -> !regs.isEmpty());
            assertEquals(org.pjsip.pjsua2.pjsip_status_code.PJSIP_SC_OK, regs.get(0));
            assertTrue(registered());
        } finally {
            MyApp.observer = real;
        }
    }

    @Test
    public void liveViewFromTheDeviceListTalksSnapsRecordsAndReportsTheCall() throws Exception {
        // The storage permissions are granted on top of audio and location because the snapshot
        // and recording are written to DCIM.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = login("seed@example.com");
        ActivityController<CallActivity> call = callFromIcon(main);
        CallActivity screen = call.get();
        waitState(screen, R.string.LiveFeed_State_Confirmed);
        JSONArray calls = StandIns.state().getJSONArray("Calls");
        // The last Calls entry is this call, and the device side must show it as answered.
        assertEquals(MAC, calls.getJSONObject(calls.length() - 1).getString("Device"));
        assertTrue(calls.getJSONObject(calls.length() - 1).getBoolean("Answered"));
        // the video window reaches the surface view (Robolectric's SurfaceHolder has no Surface to hand over)
        StandIns.waitFor("video window", 5000, () -> NotifiApp.currentCall.vidWin != null
                && screen.findViewById(R.id.surfaceIncomingVideo).getVisibility() == View.VISIBLE);

        // listening on connect; push-to-talk opens the microphone and silences the speaker, and back
        assertEquals(0, NotifiApp.pjsua_get_snd_silence_setting(NotifiApp.pjsua_get_snd_silence_tx));
        // Both touches below are ACTION_DOWN, so the button toggles on each press rather than
        // holding: the first press gives tx 1 and rx 0, the second gives tx 0 and rx 1.
        View talk = screen.findViewById(R.id.pushToTalkBtn);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, NotifiApp.pjsua_get_snd_silence_setting(NotifiApp.pjsua_get_snd_silence_tx));
        assertEquals(0, NotifiApp.pjsua_get_snd_silence_setting(NotifiApp.pjsua_get_snd_silence_rx));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, NotifiApp.pjsua_get_snd_silence_setting(NotifiApp.pjsua_get_snd_silence_tx));
        assertEquals(1, NotifiApp.pjsua_get_snd_silence_setting(NotifiApp.pjsua_get_snd_silence_rx));
        // speaker toggle
        android.media.AudioManager audio = app.getSystemService(android.media.AudioManager.class);
        // Compared against the starting value, so the check holds whatever the speaker's default
        // is; two clicks must restore it.
        boolean speakerOn = audio.isSpeakerphoneOn();
        screen.findViewById(R.id.speaker_toggle).performClick();
        assertNotEquals(speakerOn, audio.isSpeakerphoneOn());
        screen.findViewById(R.id.speaker_toggle).performClick();
        assertEquals(speakerOn, audio.isSpeakerphoneOn());

        // snapshot and recording land in DCIM
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The capture click may throw after the JPEG is written; only an IllegalStateException
        // whose cause's cause was thrown from an ImageDecoder class is accepted, and any other
        // failure is reported with that cause as the message.
        try {
            button(screen, R.string.Livefeed_Capture_Button_text).performClick();
        } catch (IllegalStateException e) { // the gallery entry after it: MediaStore.insertImage cannot decode under Robolectric
            assertTrue(String.valueOf(e.getCause().getCause()), e.getCause().getCause().getStackTrace()[0].getClassName().contains("ImageDecoder"));
        }
        // The first .jpeg in DCIM must be non-empty.
        assertTrue(new File(dcim.listFiles((d, n) -> n.endsWith(".jpeg"))[0].getPath()).length() > 0);
        // The first click starts recording, which shows the counter; the second stops it, and
        // exactly one .avi must then exist.
        screen.findViewById(R.id.recordBtn).performClick();
        StandIns.waitFor("recording counter", 5000, () -> screen.findViewById(R.id.record_counter).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.recordBtn).performClick();
        StandIns.waitFor("recording file", 5000, () -> dcim.listFiles((d, n) -> n.endsWith(".avi")).length == 1);

        JSONObject log = hangUp(call);
        // Hanging up clears the current call before the log is checked.
        assertNull(NotifiApp.currentCall);
        assertEquals("seed@example.com", log.getString("_Account"));
        assertTrue(log.toString(), log.getString("DeviceSipAccount").contains(MAC));
        // The whole log is the failure message, so a missing field shows the rest of the entry.
        assertTrue(log.toString(), log.getBoolean("IsMakecallSuccess") && log.getBoolean("IsSuccessSipRegister") && log.has("ConnectCostTime"));
        // Unlike the registration test's identity URI, the logged client account has no transport
        // suffix.
        assertEquals("sip:app1001@sip.example", log.getString("ClientSipAccount"));
    }

    @Test
    public void videoSettingsInTheCallOpenForTheMasterOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // Runs the same steps for the master account and then the guest; LogOut at the end of each
        // pass lets the second login start from the logged-out state.
        for (String user : new String[] {"seed@example.com", "guest@example.com"}) {
            MainActivity main = login(user);
            ActivityController<CallActivity> call = callFromIcon(main);
            waitState(call.get(), R.string.LiveFeed_State_Confirmed);
            View settings = call.get().findViewById(R.id.activity_call_setting_btn);
            settings.performClick();
            // For the guest the hidden button's click starts nothing, so the next started activity
            // is null.
            Intent next = shadowOf(call.get()).getNextStartedActivity();
            if (user.startsWith("seed")) {
                assertEquals(View.VISIBLE, settings.getVisibility());
                assertEquals(NotifiSettingsActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(View.INVISIBLE, settings.getVisibility());
                assertNull(next);
            }
            hangUp(call);
            MainActivity.StaticData.LogOut();
        }
    }

    @Test
    public void callFromARowsNameShowsThatDeviceAndItsRights() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // Gives the guest a device of its own named "Porch", so its list holds both that row and
        // the "Front Door" row.
        StandIns.call("POST", "/stub/device/setup", "{\"CloudId\":\"guest@example.com\",\"Mac\":\"02c0d1e2f3a4\","
                + "\"Name\":\"Porch\",\"SSID\":\"HomeNet\",\"Type\":\"Notifi Video\"}");
        MainActivity main = login("guest@example.com");
        StandIns.waitFor("the owned row", 10000, () -> find(main.getWindow().getDecorView(), "Porch") != null);
        ((View) find(main.getWindow().getDecorView(), "Porch").getParent().getParent()).findViewById(R.id.group_icon).performClick();
        ActivityController<CallActivity> owned = open(main);
        waitState(owned.get(), R.string.LiveFeed_State_Confirmed);
        hangUp(owned);

        // Clicking the name dials as well; the screen then names "Front Door" and hides the
        // settings button for the guest.
        deviceRow(main).findViewById(R.id.group_name).performClick();
        ActivityController<CallActivity> shared = open(main);
        waitState(shared.get(), R.string.LiveFeed_State_Confirmed);
        assertEquals("Front Door", ((TextView) shared.get().findViewById(R.id.activity_call_notifisystem_name2)).getText().toString());
        assertEquals(View.INVISIBLE, shared.get().findViewById(R.id.activity_call_setting_btn).getVisibility());
        hangUp(shared);
    }

    @Test
    public void motionZoneIsSavedByDraggingTheBoxLeftAloneByCancelAndNotSavedToADoorbellThatDoesNotAnswer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // Seeds a zone inside the device's frame; the cancel pass must leave exactly this value.
        StandIns.call("POST", "/stub/device/" + MAC + "/message", "mz0_0:250_100"); // a zone inside the device's 320x240 frame
        MainActivity main = login("seed@example.com");
        // Pass 0 cancels, pass 1 saves, pass 2 saves after the device goes offline.
        for (int pass = 0; pass < 3; pass++) {                  // cancel, save, save to a doorbell that stopped answering
            deviceRow(main).findViewById(R.id.group_setting).performClick();
            ActivityController<NotifiSettingsActivity> settings = open(main);
            // Each level of settings appears only once loaded, hence a wait before each click.
            StandIns.waitFor("settings", 10000, () -> settings.get().findViewById(R.id.setting_feature) != null);
            settings.get().findViewById(R.id.setting_feature).performClick();
            StandIns.waitFor("feature settings", 5000, () -> settings.get().findViewById(R.id.camera_feature) != null);
            settings.get().findViewById(R.id.camera_feature).performClick();
            StandIns.waitFor("camera settings", 5000, () -> settings.get().findViewById(R.id.camera_motion_detection_zones) != null);
            settings.get().findViewById(R.id.camera_motion_detection_zones).performClick();
            // open(main) reads the MotionActivity Intent from main's queue of started activities.
            ActivityController<MotionActivity> motion = open(main);
            waitState(motion.get(), R.string.LiveFeed_State_Confirmed);
            View box = motion.get().findViewById(R.id.selected_area);
            float x = box.getX(), y = box.getY();
            long t = SystemClock.uptimeMillis();
            // Drags the box 20 px right and 20 px down, from (125, 150) to (145, 170), in the
            // box's own coordinates.
            box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 125, 150, 0));
            box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 145, 170, 0));
            box.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 145, 170, 0));
            StandIns.waitFor("box moved", 2000, () -> box.getX() != x || box.getY() != y);
            // The device goes offline only on the last pass, after the drag and before the save.
            if (pass == 2) StandIns.call("POST", "/stub/device/" + MAC + "/online", "false");
            if (pass > 0) {
                motion.get().findViewById(R.id.motion_zone_save).performClick();
                // Pass 1 expects the success message and pass 2 the settings-timeout message.
                String result = motion.get().getString(pass == 1 ? R.string.Success_Text : R.string.RetrieveSettingsTimeout_Msg_text);
                StandIns.waitFor(result, 20000, () -> result.equals(dialog()));
                // The progress indicator must be hidden by the time the result dialog shows.
                assertFalse(((UIProgressView) ReflectionHelpers.getField(motion.get(), "progressView")).isShowing());
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The same value is expected on both save passes: pass 1 stores it, with the x
                // edges moved from 0 and 250 to 20 and 270 by the 20 px drag, and the timed-out
                // pass 2 leaves it unchanged.
                assertEquals("20_10:270_109", device().getJSONObject("Setting").getString("MotionDetectionZone"));
                assertTrue(settings.get().isFinishing());
            } else {
                motion.get().findViewById(R.id.motion_zone_cancel).performClick();
                // Cancel leaves the seeded zone in place even though the box was dragged.
                assertEquals("0_0:250_100", device().getJSONObject("Setting").getString("MotionDetectionZone"));
            }
            StandIns.waitFor("motion screen closes", 10000, motion.get()::isFinishing);
            // Both screens are destroyed so the next pass builds fresh ones from the row.
            motion.pause().stop().destroy();
            settings.pause().stop().destroy();
        }
    }

    @Test
    public void incomingMessageReachesTheSettingsHandlerAndAnInviteWhileBusyIsRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = login("seed@example.com");
        // the device finished a firmware update: its MESSAGE makes the app reload the list
        StandIns.call("POST", "/stub/device/" + MAC + "/status", "{\"FwVersion\":\"3.6.9\"}");
        PjsuaStandIn.incomingMessage(DEVICE_URI, "fu1");
        StandIns.waitFor("list reloaded", 10000, () -> MainActivity.StaticData.getNotifiSystems().stream()
                .anyMatch(n -> "3.6.9".equals(n.DeviceStatu.NotifiFwVersion)));

        ActivityController<CallActivity> call = callFromIcon(main);
        waitState(call.get(), R.string.LiveFeed_State_Confirmed);
        // A second device calls in while the live view is up; the returned number is the slot its
        // INVITE occupies.
        int busy = PjsuaStandIn.incomingCall("sip:" + "02b0c1d2e3f4@sip.example");
        java.lang.reflect.Method slot = Class.forName("org.pjsip.pjsua2.SipStandIn").getDeclaredMethod("callSlot", int.class);
        slot.setAccessible(true);
        Object invite = null; // the INVITE, taken by the app's MyCall; the paused main looper keeps the app from answering it yet
        // Polls every 20 ms for up to 5 s until the slot holds a Call.
        for (long end = System.currentTimeMillis() + 5000; !(invite instanceof org.pjsip.pjsua2.Call) && System.currentTimeMillis() < end; Thread.sleep(20))
            invite = slot.invoke(null, busy);
        assertTrue(invite instanceof com.braredex.notifisystem.SipRepository.MyCall);
        // The slot empties once the app has refused the INVITE.
        StandIns.waitFor("the INVITE is refused", 5000, () -> {
            try { return slot.invoke(null, busy) == null; } catch (Exception e) { return false; }
        });
        java.lang.reflect.Field reason = org.pjsip.pjsua2.Call.class.getDeclaredField("lastReason");
        reason.setAccessible(true);
        // lastReason is read by reflection from the Call taken above; it must be "Busy Here".
        assertEquals("Busy Here", reason.get(invite));
        waitState(call.get(), R.string.LiveFeed_State_Confirmed); // the live view goes on
        hangUp(call);
    }

    @Test
    public void callNeedsMicrophoneAndLocationPermission() throws Exception {
        MainActivity main = login("seed@example.com");
        deviceRow(main).findViewById(R.id.group_icon).performClick();
        // No permission has been granted yet, so the first click shows the audio failure.
        assertEquals(main.getString(R.string.Audio_failure_text), dialog());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The audio dialog is dismissed before the retry, which must show the location prompt.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        deviceRow(main).findViewById(R.id.group_icon).performClick();
        assertEquals(main.getString(R.string.Insufficient_location_prompt_text), dialog());
        // A refused call leaves no progress shown, starts no screen and reaches the device list of
        // calls with nothing.
        assertFalse(((UIProgressView) ReflectionHelpers.getField(main, "progressView")).isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, StandIns.state().getJSONArray("Calls").length());
    }

    @Test
    public void callToAnOfflineDeviceEndsDisconnected() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = login("seed@example.com");
        // The device goes offline after login, so its row is already listed when it is dialed.
        StandIns.call("POST", "/stub/device/" + MAC + "/online", "false");
        find(main.getWindow().getDecorView(), "Front Door").performClick(); // the name dials too
        ActivityController<CallActivity> call = open(main);
        waitState(call.get(), R.string.LiveFeed_State_Disconnected);
        // The only call in this test is entry 0; the offline device never answers it.
        assertFalse(StandIns.state().getJSONArray("Calls").getJSONObject(0).getBoolean("Answered"));
        assertNull(NotifiApp.currentCall);
        // Hanging up still posts a call log, which records the failed call.
        assertFalse(hangUp(call).getBoolean("IsMakecallSuccess"));
    }
}
