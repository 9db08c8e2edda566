package com.braredex.notifisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braredex.notifisystem.SipRepository.MotionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Device settings jobs (NotifiSettingsActivity), each opened from the settings button of a device row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final String VIDEO = "02a0b1c2d3e4", ALERT = "02b0c1d2e3f4";
    /**
     * The logged-in main screen; every settings screen is started from it, and row searches its
     * list.
     */
    private MainActivity main;
    /**
     * The dialog that dialog() last returned, kept so the next call waits for a different one; it
     * is cleared before each test.
     */
    private AlertDialog seen;

    @Before
    public void setUp() throws Exception {
        StandIns.cloud();
        MainActivity.StaticData.GetPhoneData(RuntimeEnvironment.getApplication());
        // Clears any login held in the static data, so logIn below always starts from a logged-out
        // state.
        MainActivity.StaticData.LogOut();
        seen = null;
        main = StandIns.logIn("seed@example.com");
    }

    /** The row of the named device in the device list. */
    private View row(String name) {
        // Only the child views the list has laid out are searched, not every adapter group, so a
        // row that is not on screen reads as missing.
        ExpandableListView list = main.findViewById(R.id.notifisystemlistview);
        // The null check covers a main screen whose list is not inflated yet; the loop then never
        // runs and null is returned.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.group_name);
            // contentEquals compares the CharSequence directly, so a styled text with the same
            // characters still matches.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        // A null result is what open's waitFor keeps polling on until the list has drawn the row.
        return null;
    }

    /** Taps the settings button of the named device and waits until its settings have loaded. */
    private NotifiSettingsActivity open(String name) throws Exception {
        // Waits up to 15 s, because the device list fills in after login.
        StandIns.waitFor("row " + name, 15000, () -> row(name) != null);
        // row is looked up again instead of being kept from the wait, since the list may rebuild
        // its child views in between.
        row(name).findViewById(R.id.group_setting).performClick();
        // StandIns.next takes the activity that main started, which is expected to be the settings
        // screen.
        NotifiSettingsActivity s = StandIns.next(main);
        // The null check keeps a screen that has not created its indicator yet from counting as
        // loaded; only a created and then hidden indicator ends the wait.
        StandIns.waitFor("settings of " + name, 15000, () -> s.progressView != null && !s.progressView.isShowing());
        return s;
    }

    /** Taps a view of the settings screen and lets the page switch happen. */
    private static void click(NotifiSettingsActivity s, int id) {
        // The click handler may post the page switch rather than run it inline.
        s.findViewById(id).performClick();
        // Idling the main looper runs that posted work, so the next findViewById sees the new
        // page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next dialog the app shows and returns it. */
    private AlertDialog dialog(long millis) throws Exception {
        // Polls rather than checking once, because the app shows its dialogs after background work
        // finishes.
        StandIns.waitFor("a dialog", millis, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The identity test against seen skips the dialog already handed out, and isShowing
            // skips one that has been dismissed.
            return d != null && d != seen && d.isShowing();
        });
        // The latest dialog is read again here. If a newer one appeared after the wait ended, that
        // newer one is returned.
        seen = ShadowAlertDialog.getLatestAlertDialog();
        return seen;
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a missing message into "null", so an equality check fails with a
        // readable value instead of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static void press(AlertDialog d, int which) {
        // The button is looked up by DialogInterface constant; a dialog without that button gives
        // null and the click throws.
        d.getButton(which).performClick();
        // Idling lets the button's handler run its follow-up, such as finishing the screen or
        // showing the next dialog, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Save and answers the result dialog; returns its message. */
    private String save(NotifiSettingsActivity s, long millis) throws Exception {
        // The Save button is a field of the screen rather than a view looked up by id.
        s.activity_title_saveBtn_settings2.performClick();
        AlertDialog d = dialog(millis);
        String m = message(d);
        // The message is read before the dialog is dismissed. Callers can then check what the
        // screen does after the positive button, such as finishing.
        press(d, DialogInterface.BUTTON_POSITIVE);
        return m;
    }

    /** What the cloud stand-in holds for the device with this MAC. */
    private static JSONObject device(String mac) throws Exception {
        org.json.JSONArray all = StandIns.state().getJSONArray("Devices");
        for (int i = 0; i < all.length(); i++)
            if (mac.equals(all.getJSONObject(i).getString("SipSearchKey"))) return all.getJSONObject(i);
        // A missing device is a test failure here, whereas account returns null so a test can
        // assert that an account is gone.
        throw new AssertionError("no device " + mac);
    }

    private String ok() {
        // The app's own success text; save results and other dialogs are compared against it.
        return main.getString(R.string.SettingSuccess_Msg_text);
    }

    private static String text(Activity a, int id) {
        // Casts to TextView; an id whose view is not a TextView throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        // Works for any CompoundButton, such as the switches and radio choices these tests read.
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /** Turns the wheels of the picker the app shows to the given positions and confirms. */
    private void pick(int... values) throws Exception {
        // Waits up to 5 s, because the picker dialog opens on the same tap that the caller made
        // just before.
        AlertDialog d = dialog(5000);
        List<NumberPicker> wheels = new ArrayList<>();
        // Collects the pickers in the depth-first order that wheels visits them.
        wheels(d.getWindow().getDecorView(), wheels);
        // The i-th value goes to the i-th picker found: pick(0, 7, 30) sets three wheels, and
        // passing more values than there are wheels throws IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        // The positive button applies the wheel values the same way a user's confirm would.
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Pre-order walk. A NumberPicker is itself a ViewGroup, but the else branch stops descent at a
     * match, so its inner children are never added.
     */
    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }

    /** The screen started next is the app's start, which now hands over to the login screen. */
    private static void assertLoginScreenNext(Activity from) throws Exception {
        // The activity that the settings screen started next must be the main screen, which is
        // already finishing.
        MainActivity start = StandIns.next(from);
        assertTrue(start.isFinishing());
        // The activity started by that finishing main screen must be the login screen.
        assertEquals(AuthActivity.class, StandIns.next(start).getClass());
    }

    /** How often the loading indicator of the screen has been shown. */
    private static long shown(NotifiSettingsActivity s) {
        // Counts each show of this screen's own indicator by identity. A caller compares counts
        // taken before and after a tap, so an earlier load cannot satisfy the wait.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d == s.progressView).count();
    }

    /** Where the account's notification schedule for the Video device is held. */
    private static JSONObject notifiSetting() throws Exception {
        // The schedule is stored per device under NotifiSettings, keyed by the account's e-mail.
        return device(VIDEO).getJSONObject("NotifiSettings").getJSONObject("seed@example.com");
    }

    private static JSONObject account(String email) throws Exception {
        org.json.JSONArray all = StandIns.state().getJSONArray("Accounts");
        for (int i = 0; i < all.length(); i++)
            if (email.equals(all.getJSONObject(i).getString("Email"))) return all.getJSONObject(i);
        // Null when no account has this e-mail, as after an e-mail change removes the old one.
        return null;
    }

    @Test
    public void openingSettingsLoadsDeviceAndNotificationSettings() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        assertEquals("Front Door", text(s, R.id.activity_title_settings2));
        // The camera page is reached only through the Feature page.
        click(s, R.id.setting_feature);
        click(s, R.id.camera_feature);
        // A substring check is used, so only the ":15" part of the frame-rate label is pinned.
        assertTrue(text(s, R.id.camera_frame_txt).contains(":15"));                  // DeviceSetting FrameRate 15
        assertEquals("640 x 360", text(s, R.id.camera_video_size_value));
        assertEquals(s.getString(R.string.Medium_text), text(s, R.id.camera_motion_detection_value));
        // Back returns to the page holding the Notification entry.
        click(s, R.id.activity_title_back);
        click(s, R.id.Notification_feature);
        assertTrue(checked(s, R.id.notification_setting_always));                    // GetNotifiSetting: always on, 0:00-24:00
        // The stop time of the always-on 0:00 to 24:00 schedule is expected to read "00:00 PM".
        assertEquals("00:00 PM", text(s, R.id.notification_setting_stop_notifications));
    }

    @Test
    public void speakerVolumeIsSavedAndShownAgain() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_feature);
        ((SeekBar) s.findViewById(R.id.speakerVolume_feature_seekbar)).setProgress(100);
        // Twenty seconds covers the round trip to the device before the result dialog appears.
        assertEquals(ok(), save(s, 20000));
        // A successful save closes the screen, so the value must be checked by opening the
        // settings again.
        assertTrue(s.isFinishing());
        assertEquals(100, device(VIDEO).getJSONObject("Setting").getInt("SpeakerVolume"));
        s = open("Front Door");
        click(s, R.id.setting_feature);
        assertEquals(100, ((SeekBar) s.findViewById(R.id.speakerVolume_feature_seekbar)).getProgress());
    }

    /** Front Door's settings, then Feature, then Camera. */
    private NotifiSettingsActivity camera() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_feature);
        click(s, R.id.camera_feature);
        return s;
    }

    /** A frame rate or video size moved away and back again is what the device keeps. */
    @Test
    public void cameraSettingsMovedBackAreNotChanged() throws Exception {
        // Turning auto adjust off is itself a change, so the first save below still reports
        // success.
        NotifiSettingsActivity s = camera();
        click(s, R.id.camera_auto_adjust);                                              // off: frame rate and size open up
        SeekBar frame = s.findViewById(R.id.camera_frame);
        frame.setProgress(55);                                                          // 16 fps
        // Moving the frame rate back to its loaded value leaves no frame-rate change to send.
        frame.setProgress(50);                                                          // back to 15
        assertEquals(ok(), save(s, 20000));
        // A fresh screen is needed because the save above closed this one.
        s = camera();
        click(s, R.id.camera_video_size);
        click(s, R.id.camera_video_item_01);                                            // 1280 x 720
        click(s, R.id.camera_video_item_02);                                            // back to 640 x 360
        // With the size moved back too, nothing is left to send and the app reports no change
        // instead of success.
        assertEquals(s.getString(R.string.NoChange_Transaction_text), save(s, 20000));
        JSONObject set = device(VIDEO).getJSONObject("Setting");
        // The three values are joined into one string, so a failure shows all of them at once:
        // auto adjust false from the first save, frame rate 15 and size 1 unchanged.
        assertEquals("false 15 1", set.getBoolean("AutoAdjust") + " " + set.getInt("FrameRate") + " " + set.getInt("VideoSize"));
    }

    @Test
    public void cameraSettingsAreSavedAndShownAgain() throws Exception {
        // Each change is saved on its own screen, since every successful save closes the screen.
        NotifiSettingsActivity s = camera();
        click(s, R.id.camera_auto_adjust);                                              // off: frame rate and quality open up
        ((SeekBar) s.findViewById(R.id.camera_frame)).setProgress(100);                 // 25 fps
        ((SeekBar) s.findViewById(R.id.camera_video_quality)).setProgress(100);         // high
        assertEquals(ok(), save(s, 20000));
        s = camera();
        click(s, R.id.camera_video_size);
        click(s, R.id.camera_video_item_03);
        assertEquals(ok(), save(s, 20000));
        s = camera();
        click(s, R.id.camera_motion_detection);
        click(s, R.id.camera_motion_detection_high);
        assertEquals(ok(), save(s, 20000));
        JSONObject set = device(VIDEO).getJSONObject("Setting");
        // The stored numbers are not the control positions: quality set to 100 is stored as 0,
        // size item 03 as 2, and high sensitivity as 0.
        assertEquals("false 25 0 2 0", set.getBoolean("AutoAdjust") + " " + set.getInt("FrameRate") + " " + set.getInt("VideoQuality")
                + " " + set.getInt("VideoSize") + " " + set.getInt("MotionDetectionSensitivity"));
        s = camera();
        // Reopening shows auto adjust still off, so frame rate and quality stay editable.
        assertTrue(!checked(s, R.id.camera_auto_adjust));
        assertTrue(text(s, R.id.camera_frame_txt).contains(":25"));
        assertTrue(text(s, R.id.camera_video_quality_txt).endsWith(s.getString(R.string.High_text)));
        assertEquals("320 x 180", text(s, R.id.camera_video_size_value));
        assertEquals(s.getString(R.string.High_text), text(s, R.id.camera_motion_detection_value));
    }

    @Test
    public void motionZoneOpensTheMotionScreen() throws Exception {
        // The permissions are granted before the tap, so the path that starts the motion screen is
        // the one under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_feature);
        click(s, R.id.camera_feature);
        click(s, R.id.camera_motion_detection_zones);
        StandIns.waitFor("the motion screen", 10000, () -> {
            // The intent is peeked on main, not on the settings screen, and is not consumed by the
            // check.
            Intent i = shadowOf(main).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(MotionActivity.class.getName());
        });
        // The motion screen's static parent reference is expected to point at this settings
        // screen.
        assertEquals(s, MotionActivity.parentActicity);
    }

    @Test
    public void notificationScheduleIsSavedAndShownAgain() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_feature);
        click(s, R.id.Notification_feature);
        // Choosing scheduled is what makes the day and time choices count.
        click(s, R.id.notification_setting_scheduled);
        click(s, R.id.notification_setting_week_monday);
        click(s, R.id.notification_setting_start_notifications);
        // Three wheels set the start time; the existing comment gives the resulting time.
        pick(0, 7, 30);                                                                 // 8:30 AM
        click(s, R.id.notification_setting_stop_notifications);
        pick(1, 4, 0);                                                                  // 5:00 PM
        // Tokens are expired just before saving, so success depends on the save logging in again
        // and retrying.
        StandIns.call("POST", "/stub/expire-tokens", "seed@example.com");              // the save logs in again and retries
        assertEquals(ok(), save(s, 20000));
        JSONObject n = notifiSetting();
        // DayByDayFlag index 1 is the Monday just ticked, and 5:00 PM is stored as hour 17 in the
        // daily schedule.
        assertEquals("false true [8,30,17,0]", n.getBoolean("AlwaysOnFlag") + " " + n.getJSONArray("DayByDayFlag").getBoolean(1)
                + " " + n.getJSONArray("DailySchedule"));
        s = open("Front Door");
        click(s, R.id.setting_feature);
        click(s, R.id.Notification_feature);
        assertTrue(checked(s, R.id.notification_setting_scheduled));
        // Times read back with a leading zero and an AM/PM suffix.
        assertEquals("08:30 AM", text(s, R.id.notification_setting_start_notifications));
        assertEquals("05:00 PM", text(s, R.id.notification_setting_stop_notifications));
    }

    @Test
    public void doorbellMuteScheduleIsSavedAndShownAgain() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_feature);
        click(s, R.id.MuteSettings_feature);
        click(s, R.id.setting_mute_weekday);                                            // Monday 22:00-23:59 from the device
        click(s, R.id.mute_setting_week_tuesday);
        click(s, R.id.setting_mute_start_weekday);
        // Only the start time is picked; the end time loaded from the device is kept.
        pick(1, 8, 0);                                                                  // 9:00 PM
        assertEquals(ok(), save(s, 20000));
        JSONObject set = device(VIDEO).getJSONObject("Setting");
        assertTrue(set.getBoolean("DoorbellMuteWeekday"));
        // Both ticked days get the same range, written as day:start:end pairs joined by
        // semicolons.
        assertEquals("1:2100:2359;2:2100:2359", set.getString("DoorbellDisabledDuration"));
        s = open("Front Door");
        click(s, R.id.setting_feature);
        click(s, R.id.MuteSettings_feature);
        assertTrue(checked(s, R.id.setting_mute_weekday));
        assertEquals("09:00 PM", text(s, R.id.setting_mute_start_weekday));
        click(s, R.id.mute_setting_week_tuesday);                                       // Tuesday off, and the doorbell stops answering
        // The device is taken offline after Tuesday is unticked and before the save.
        StandIns.call("POST", "/stub/device/" + VIDEO + "/online", "false");
        assertEquals(s.getString(R.string.SetUpDoorbellMuteOfTimeRange_Transaction_text) + s.getString(R.string.failure_Transaction_text),
                save(s, 30000));                                                        // Monday's range still matches, Tuesday's does not
        // The failed save leaves the stored ranges as they were, Tuesday's included.
        assertEquals("1:2100:2359;2:2100:2359", device(VIDEO).getJSONObject("Setting").getString("DoorbellDisabledDuration"));
    }

    @Test
    public void changingTheEmailChecksTheFormThenLogsOut() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_account);
        click(s, R.id.setting_account_update);
        // The current e-mail loads after the page opens, so the test waits for it before typing.
        StandIns.waitFor("current e-mail", 5000, () -> text(s, R.id.nowEmail).equals("seed@example.com"));
        ((EditText) s.findViewById(R.id.new_email_edt)).setText("new@example.com");
        ((EditText) s.findViewById(R.id.verify_email_edt)).setText("neu@example.com");
        click(s, R.id.reset_password_continue);
        AlertDialog d = dialog(5000);
        // The mismatch is caught in the form and answered with the app's failure message.
        assertEquals(s.getString(R.string.SettingAccountUpEmail_UpEmailFailure_Msg_text), message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        ((EditText) s.findViewById(R.id.verify_email_edt)).setText("new@example.com");
        click(s, R.id.reset_password_continue);
        d = dialog(10000);
        assertEquals(s.getString(R.string.Success_Text), message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // A successful change logs the user out and leads to the login screen.
        assertLoginScreenNext(s);
        // The account moves to the new address with no tokens, and the old address is gone.
        assertEquals(0, account("new@example.com").getInt("Tokens"));
        assertEquals(null, account("seed@example.com"));
    }

    @Test
    public void changingThePasswordChecksTheFormThenLogsOut() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_account);
        // The version label is read from the account page, leading space included.
        assertEquals(" v 1.0.1", ((TextView) s.findViewById(R.id.notifi_version_text)).getText().toString());
        click(s, R.id.setting_password_update);
        ((EditText) s.findViewById(R.id.reset_password_edt_new)).setText("N3w!Passw");
        ((EditText) s.findViewById(R.id.reset_password_edt_confirm)).setText("N3w!Passw");
        ((EditText) s.findViewById(R.id.reset_password_edt_current)).setText("Wrong0ne!");
        // A wrong current password is refused in the form.
        click(s, R.id.reset_password_continue);                                          // the current password does not match
        // No alert dialog at all is expected, because none has been shown in this test so far.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The stored password is unchanged, so the refusal happened before anything was sent.
        assertEquals("Passw0rd!", account("seed@example.com").getString("Password"));
        ((EditText) s.findViewById(R.id.reset_password_edt_current)).setText("Passw0rd!");
        click(s, R.id.reset_password_continue);
        AlertDialog d = dialog(10000);
        assertEquals(s.getString(R.string.Success_Text), message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertLoginScreenNext(s);
        JSONObject a = account("seed@example.com");
        // The new password is stored and the account has no tokens after the logout.
        assertEquals("N3w!Passw 0", a.getString("Password") + " " + a.getInt("Tokens"));
    }

    @Test
    public void autoFirmwareAndRememberLoginAreSavedAndShownAgain() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_advance);
        click(s, R.id.setting_adavanced_autoupdate_switch);
        // Both switches are toggled from their loaded state before one save.
        click(s, R.id.setting_adavanced_remeber_switch);
        assertEquals(ok(), save(s, 20000));
        assertTrue(device(VIDEO).getJSONObject("Setting").getBoolean("SetFwAutoUpgrade"));
        s = open("Front Door");
        click(s, R.id.setting_advance);
        assertTrue(checked(s, R.id.setting_adavanced_autoupdate_switch));
        assertTrue(checked(s, R.id.setting_adavanced_remeber_switch));
        // Clearing the token leaves the next start with only what the app stored.
        MainActivity.StaticData.setAToken(null);                                        // a new start has only what was stored
        // The launch is expected to stay on the main screen rather than go to login, so
        // remember-login took effect.
        assertEquals(MainActivity.class, StandIns.launch().getClass());
    }

    @Test
    public void renameAndNewIconAreSavedAndShownAgain() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_advance);
        click(s, R.id.SystemNameBtn);
        ((EditText) s.findViewById(R.id.reNameEdt)).setText("Porch Camera");
        assertEquals(ok(), save(s, 20000));
        assertEquals("Porch Camera", device(VIDEO).getString("DeviceDisplayName"));
        s = open("Front Door");
        click(s, R.id.setting_advance);
        click(s, R.id.SystemNameBtn);
        assertEquals("Porch Camera", text(s, R.id.reNameEdt));
        Uri picture = StandIns.galleryPicture();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(s, R.id.rename_upload_image_btn);
        shadowOf(dialog(5000)).clickOnItem(1);                                          // choose an existing photo
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is taken off the queue, and the same intent is then answered below.
        Intent pickIntent = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        // The result carries the gallery picture's Uri, as a picker app would return it.
        shadowOf(s).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picture));
        // The app first asks whether to upload; confirming starts the upload that the success
        // dialog reports.
        press(dialog(5000), DialogInterface.BUTTON_POSITIVE);                           // upload this picture?
        AlertDialog d = dialog(10000);
        assertEquals(s.getString(R.string.Success_Text), message(d));
        // The device no longer uses its default icon once the upload succeeds.
        assertTrue(!device(VIDEO).getBoolean("IsDefaultIcon"));
    }

    @Test
    public void takePhotoHandsTheCameraAContentUriAndUploadsItsPicture() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_advance);
        click(s, R.id.SystemNameBtn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(s, R.id.rename_upload_image_btn);
        shadowOf(dialog(5000)).clickOnItem(0);                                          // take a photo
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app hands the camera an output address, and that address must be a content Uri.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // The camera app writes its picture behind that address: the provider's file in external storage.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment()))) {
            // A blank 640 by 480 PNG stands for the camera's photo.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty, because the picture is read from the output address and not
        // from the result.
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, new Intent());
        press(dialog(5000), DialogInterface.BUTTON_POSITIVE);                           // upload this picture?
        StandIns.waitFor("the photo as the device's icon", 10000, () -> {
            // Only checked exceptions such as JSON errors are treated as not yet; any other error
            // ends the wait.
            try { return !device(VIDEO).getBoolean("IsDefaultIcon"); } catch (Exception e) { return false; }
        });
    }

    @Test
    public void manageViewersListsUnchecksAndSaves() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_advance);
        click(s, R.id.manageUsersBtn);
        ViewGroup viewers = s.findViewById(R.id.viewers_frame_layout);
        // The seed account's Front Door has exactly one viewer.
        StandIns.waitFor("the viewers", 5000, () -> viewers.getChildCount() == 1);
        TextView guest = (TextView) viewers.getChildAt(0);
        assertEquals("guest@example.com", guest.getText().toString());
        // The right-hand compound drawable, at index 2, marks a viewer as checked.
        assertTrue(guest.getCompoundDrawables()[2] != null);                            // checked
        guest.performClick();
        assertEquals(null, guest.getCompoundDrawables()[2]);
        guest.performClick();
        assertTrue(guest.getCompoundDrawables()[2] != null);
        // Three taps leave the viewer unchecked, so the save removes them.
        guest.performClick();
        assertEquals(ok(), save(s, 20000));
        assertEquals(0, device(VIDEO).getJSONArray("Guests").length());
        NotifiSettingsActivity again = open("Front Door");
        click(again, R.id.setting_advance);
        // The count is taken before the tap, so only a new show and hide of the indicator ends the
        // wait.
        long shown = shown(again);
        click(again, R.id.manageUsersBtn);
        StandIns.waitFor("the viewers loaded", 5000, () -> shown(again) > shown && !again.progressView.isShowing());
        // Idling lets the list finish building from the loaded data before the count.
        shadowOf(Looper.getMainLooper()).idle();
        // The removed viewer is no longer listed.
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.viewers_frame_layout)).getChildCount());
    }

    @Test
    public void addingAViewerInvitesThemAndListsThem() throws Exception {
        NotifiSettingsActivity s = open("Hallway Alert");
        click(s, R.id.setting_advance);
        click(s, R.id.manageUsersBtn);
        click(s, R.id.add_viewers);
        ((EditText) s.findViewById(R.id.invite_email)).setText("guest@example.com");
        // On the invite page the Save button sends the invitation.
        s.activity_title_saveBtn_settings2.performClick();                             // "Send"
        AlertDialog d = dialog(10000);
        assertEquals(s.getString(R.string.Success_Text), message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The invited address becomes the Alert device's first guest.
        assertEquals("guest@example.com", device(ALERT).getJSONArray("Guests").getString(0));
        // Going back reloads the viewer list, which then shows the guest.
        click(s, R.id.activity_title_back);
        ViewGroup viewers = s.findViewById(R.id.viewers_frame_layout);
        StandIns.waitFor("the viewers", 5000, () -> viewers.getChildCount() == 1);
        assertEquals("guest@example.com", ((TextView) viewers.getChildAt(0)).getText().toString());
    }

    @Test
    public void chimeSelectionIsSavedAndShownAgain() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_advance);
        click(s, R.id.ChimeSelectionBtn);
        click(s, R.id.setting_chime_Electronic);
        // No Save tap follows: confirming the picker sends the chime choice, and its result dialog
        // comes directly.
        pick(4);                                                                        // 5 seconds
        AlertDialog d = dialog(20000);
        assertEquals(ok(), message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        JSONObject set = device(VIDEO).getJSONObject("Setting");
        // Electronic is stored as DoorbellType 1, and wheel value 4 as a ChimeSelection of 5.
        assertEquals("1 5", set.getInt("DoorbellType") + " " + set.getInt("ChimeSelection"));
        s = open("Front Door");
        click(s, R.id.setting_advance);
        click(s, R.id.ChimeSelectionBtn);
        List<NumberPicker> wheel = new ArrayList<>();
        wheels(dialog(5000).getWindow().getDecorView(), wheel);                         // electronic: the picker opens on 5 s
        // The reopened picker starts on the stored choice, value 4.
        assertEquals(4, wheel.get(0).getValue());
    }

    @Test
    public void addingAnAccessoryPairsAndNamesIt() throws Exception {
        NotifiSettingsActivity s = open("Hallway Alert");
        click(s, R.id.setting_advance);
        click(s, R.id.addNotifiAccessaoryBtn);
        click(s, R.id.setting_add_accessory_btn);
        // Pairing can take up to 30 s before the naming page appears.
        StandIns.waitFor("the naming page", 30000, () -> s.findViewById(R.id.nameAccessoryEdtTxt) != null);
        // The page names the paired accessory's type before the name is typed.
        StandIns.waitFor("the new accessory's type", 5000, () -> text(s, R.id.textMsg).contains("Door/Window Sensor"));
        ((EditText) s.findViewById(R.id.nameAccessoryEdtTxt)).setText("Back Door Sensor");
        click(s, R.id.nameAccessoryContinue);
        StandIns.waitFor("the success page", 10000, () -> s.findViewById(R.id.nextBtn) != null);
        click(s, R.id.nextBtn);
        // Finishing the success page closes the settings screen.
        assertTrue(s.isFinishing());
        org.json.JSONArray accs = device(ALERT).getJSONArray("Accessories");
        // The new accessory is appended after the two already there.
        assertEquals(3, accs.length());
        assertEquals("Back Door Sensor", accs.getJSONObject(2).getString("AccessoryName"));
        // The first cloud command recorded is expected to be "ac1".
        assertEquals("ac1", StandIns.state().getJSONArray("Commands").getJSONObject(0).getString("CommandLine"));
    }

    @Test
    public void factoryResetRemovesBothDevicesFromTheList() throws Exception {
        // Both devices are reset the same way through the UI; only the result message differs.
        for (String name : new String[]{"Front Door", "Hallway Alert"}) {
            NotifiSettingsActivity s = open(name);
            click(s, R.id.setting_advance);
            click(s, R.id.setting_adavanced_factory_reset);
            press(dialog(5000), DialogInterface.BUTTON_POSITIVE);                       // are you sure?
            AlertDialog d = dialog(30000);
            // Front Door answers with the app's success text, Hallway Alert with the literal
            // "success".
            assertEquals(name.equals("Front Door") ? ok() : "success", message(d));     // by SIP, by the cloud
            press(d, DialogInterface.BUTTON_POSITIVE);
            assertTrue(s.isFinishing());
        }
        // After the resets, neither device is tied to the account any longer.
        assertEquals("None None", device(VIDEO).getString("RelationshipType") + " " + device(ALERT).getString("RelationshipType"));
        org.json.JSONArray cloudCommands = StandIns.state().getJSONArray("Commands");                 // only the Alert's went by the cloud
        // Exactly one command went through the cloud: "rc0" for device id 102.
        assertEquals("1 rc0 102", cloudCommands.length() + " " + cloudCommands.getJSONObject(0).getString("CommandLine")
                + " " + cloudCommands.getJSONObject(0).getInt("DeviceId"));
        // Advancing the main looper by 61 s triggers the list's own timed refresh, instead of
        // reopening the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));              // the list's own refresh
        ExpandableListView list = main.findViewById(R.id.notifisystemlistview);
        StandIns.waitFor("the list without them", 10000, () -> list.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_feature);
        ((SeekBar) s.findViewById(R.id.speakerVolume_feature_seekbar)).setProgress(100);
        click(s, R.id.activity_title_back);
        AlertDialog d = dialog(5000);
        // Leaving with an unsaved change asks first.
        assertEquals(s.getString(R.string.Setting_NoSend_Msg_text), message(d));
        press(d, DialogInterface.BUTTON_NEUTRAL);                                       // Cancel: stay, change kept
        assertEquals(100, ((SeekBar) s.findViewById(R.id.speakerVolume_feature_seekbar)).getProgress());
        click(s, R.id.activity_title_back);
        // Leaving drops the change: no transaction is left, and the device keeps its volume of 75.
        press(dialog(5000), DialogInterface.BUTTON_NEGATIVE);                           // Leave: change dropped
        // Back returns to the page that holds the Feature entry.
        assertTrue(s.findViewById(R.id.setting_feature) != null);
        assertTrue(!MainActivity.currentSetting.hasTransactions());
        assertEquals(75, device(VIDEO).getJSONObject("Setting").getInt("SpeakerVolume"));
    }

    @Test
    public void settingsThatDoNotComeShowTheTimeoutDialog() throws Exception {
        StandIns.waitFor("the list", 15000, () -> row("Front Door") != null);
        // The device is sent "rc0" before its settings are requested.
        StandIns.call("POST", "/stub/device/" + VIDEO + "/message", "rc0");            // reset on the device itself
        NotifiSettingsActivity s = open("Front Door");
        AlertDialog d = dialog(5000);
        // When the settings never arrive, the screen shows this literal message instead of
        // loading.
        assertEquals("Retrieve Settings Timeout", message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Confirming the timeout leads back to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCommandTheOfflineAlertFailsShowsItsErrorCode() throws Exception {
        NotifiSettingsActivity s = open("Hallway Alert");
        click(s, R.id.setting_feature);
        ((SeekBar) s.findViewById(R.id.speakerVolume_feature_seekbar)).setProgress(100);
        // The Alert is taken offline after the change and before the save.
        StandIns.call("POST", "/stub/device/" + ALERT + "/online", "false");
        String m = save(s, 30000);
        // The result message includes the text for error code 0004.
        assertTrue(m, m.contains(s.getString(R.string.Setting_ErrorCode_0004)));
        // The screen stays open after a failed save.
        assertTrue(!s.isFinishing());
        // The cloud command records the result "2as0004;".
        assertEquals("2as0004;", StandIns.state().getJSONArray("Commands").getJSONObject(0).getString("CommandResult"));
        // The Alert keeps its volume of 5.
        assertEquals(5, device(ALERT).getJSONObject("Setting").getInt("SpeakerVolume"));
    }

    @Test
    public void anOfflineVideoThatDoesNotAnswerFailsAfterTheWait() throws Exception {
        NotifiSettingsActivity s = open("Front Door");
        click(s, R.id.setting_feature);
        ((SeekBar) s.findViewById(R.id.speakerVolume_feature_seekbar)).setProgress(100);
        StandIns.call("POST", "/stub/device/" + VIDEO + "/online", "false");
        // The start time is taken so the test can check how long the save waits.
        long t = System.currentTimeMillis();
        String m = save(s, 30000);
        // The failure must come only after at least 14 s.
        assertTrue(System.currentTimeMillis() - t >= 14000);
        // The message is the speaker-volume step's text followed by the failure text.
        assertEquals(s.getString(R.string.SetUpSpeakerVolume_Transaction_text) + s.getString(R.string.failure_Transaction_text), m);
        assertTrue(!s.isFinishing());
    }
}
