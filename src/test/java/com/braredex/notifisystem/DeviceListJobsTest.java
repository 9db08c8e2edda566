/*
 * Runs the main device list end to end under Robolectric against the cloud that StandIns starts,
 * and checks both what the screen shows and what the cloud's JSON state records. Each test logs in
 * through the login screen and finds rows by their visible name. It clicks row buttons, answers
 * the AlertDialogs that follow, then reads the cloud's devices and commands to confirm the effect.
 * setUp resets the cloud and the static login state, so every test starts from the seed account
 * with its two systems, a Video named Front Door and an Alert named Hallway Alert. A guest account
 * sees only the shared Video.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    /**
     * SipSearchKey values of the seeded Video and Alert. device() and the /stub/device paths use
     * them to address each one.
     */
    static final String VIDEO = "02a0b1c2d3e4", ALERT = "02b0c1d2e3f4";

    @Before
    public void setUp() throws Exception {
        // StaticData is static and outlives a single test in the same process. LogOut clears any
        // session a previous test left, so the login below starts from the login screen.
        StandIns.cloud();
        MainActivity.StaticData.GetPhoneData(RuntimeEnvironment.getApplication());
        MainActivity.StaticData.LogOut();
    }

    /** Logs in through the login screen and returns the device list once its rows are in. */
    static MainActivity login(String email) throws Exception {
        MainActivity main = StandIns.logIn(email);
        // The seed account has two systems, so more than one child means both group rows are laid
        // out, not just the first.
        StandIns.waitFor("the device list", 20000, () -> {
            ExpandableListView list = main.findViewById(R.id.notifisystemlistview);
            return list != null && list.getChildCount() > 1;
        });
        return main;
    }

    /** The row on screen with the given name, or null. */
    static View row(Activity main, String name) {
        // Scans only the children currently laid out. A row scrolled off screen, or a list missing
        // from the layout, gives null. Group rows hold their name in group_name and accessory rows
        // in accessary_name, so both are tried.
        ExpandableListView list = main.findViewById(R.id.notifisystemlistview);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.group_name);
            if (t == null) t = list.getChildAt(i).findViewById(R.id.accessary_name);
            // contentEquals compares the shown CharSequence by its characters, so styled text
            // still matches a plain name.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    static boolean muted(View row) {
        // Counts as muted only when the button's background is a ColorDrawable of exactly #1b508c.
        // Any other drawable or colour reads as unmuted.
        return row.findViewById(R.id.muteBtn).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.findViewById(R.id.muteBtn).getBackground()).getColor() == Color.parseColor("#1b508c");
    }

    /** Waits for a shown dialog whose message holds the text, and returns it. */
    static AlertDialog dialog(String text, long millis) throws InterruptedException {
        // One-element array lets the lambda hand the dialog out, because a lambda can only capture
        // effectively final locals.
        AlertDialog[] d = new AlertDialog[1];
        StandIns.waitFor("a dialog saying " + text, millis, () -> {
            d[0] = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest AlertDialog is looked at, so an older dialog with the same text no
            // longer matches once a newer one is shown. String.valueOf turns a null message into
            // "null" instead of throwing.
            return d[0] != null && d[0].isShowing() && String.valueOf(shadowOf(d[0]).getMessage()).contains(text);
        });
        return d[0];
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs the work the click posted, such as dismissing the dialog and
        // starting the next step, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject device(String mac) throws Exception {
        // Reads the cloud state fresh on every call and returns the first device whose
        // SipSearchKey equals the key, or null.
        JSONArray ds = StandIns.state().getJSONArray("Devices");
        for (int i = 0; i < ds.length(); i++) if (ds.getJSONObject(i).getString("SipSearchKey").equals(mac)) return ds.getJSONObject(i);
        return null;
    }

    /**
     * Counts the cloud's commands whose CommandLine equals the line exactly. For example, one
     * Alert mute gives 1 for "cr1;".
     */
    static int sent(String line) throws Exception {
        JSONArray cs = StandIns.state().getJSONArray("Commands");
        int n = 0;
        for (int i = 0; i < cs.length(); i++) if (cs.getJSONObject(i).getString("CommandLine").equals(line)) n++;
        return n;
    }

    /** A full pull on the list: the widget shows its spinner and, its animation done, calls the app's listener. */
    static void swipeDown(Activity main) {
        // setRefreshing(true) only shows the spinner and does not call the listener. So the
        // listener is read from the widget's private mListener field and invoked directly, as a
        // finished drag would.
        SwipeRefreshLayout swipe = main.findViewById(R.id.fragment_data_SwipeRefreshLayout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void firstLoadAndSwipeRefreshShowMasterAndGuestRows() throws Exception {
        MainActivity main = login("seed@example.com");
        View video = row(main, "Front Door"), alert = row(main, "Hallway Alert");
        assertNotNull(video);
        assertNotNull(alert);
        assertNotNull(alert.findViewById(R.id.notifi_alert_triangle));
        assertEquals(View.VISIBLE, video.findViewById(R.id.muteBtn).getVisibility());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The icon files are named after the two seeded device ids, 101 and 102. A non-zero length
        // means the download has been written.
        StandIns.waitFor("icons downloaded", 10000, () -> new File(files, "_101_S_default").length() > 0
                && new File(files, "_102_S_default").length() > 0);

        // Marking the Video offline only in the cloud leaves the screen unchanged until the list
        // reloads, which the swipe triggers.
        StandIns.call("POST", "/stub/device/" + VIDEO + "/online", "false");
        swipeDown(main);
        StandIns.waitFor("the offline row greyed", 10000, () -> row(main, "Front Door") != null
                && ((TextView) row(main, "Front Door").findViewById(R.id.group_name)).getCurrentTextColor() == Color.GRAY);
        // The offline row keeps no mute click listener. The Alert, still online, keeps its normal
        // text colour.
        assertFalse(row(main, "Front Door").findViewById(R.id.muteBtn).hasOnClickListeners());
        assertNotEquals(Color.GRAY, ((TextView) row(main, "Hallway Alert").findViewById(R.id.group_name)).getCurrentTextColor());
        // The greyed row still shows the downloaded icon. It is 96 px wide with colour 0xff2a6fdb
        // at (40, 40), the pixel the cloud serves for its default video icon.
        Bitmap icon = ((BitmapDrawable) ((ImageView) row(main, "Front Door").findViewById(R.id.group_icon)).getDrawable()).getBitmap();
        assertEquals(96, icon.getWidth());                                        // the cloud's default video icon
        assertEquals(0xff2a6fdb, icon.getPixel(40, 40));

        // For the guest, the Video is shared and the Alert is not. The shared row hides mute and
        // settings but keeps the delete button.
        MainActivity.StaticData.LogOut();
        MainActivity guest = login("guest@example.com");
        View shared = row(guest, "Front Door");
        assertNotNull(shared);
        assertNull(row(guest, "Hallway Alert"));
        assertEquals(View.INVISIBLE, shared.findViewById(R.id.muteBtn).getVisibility());
        assertEquals(View.INVISIBLE, shared.findViewById(R.id.group_setting).getVisibility());
        assertEquals(View.VISIBLE, shared.findViewById(R.id.delete_group_swipeBtn).getVisibility());
    }

    @Test
    public void muteAndUnmuteFromTheRow() throws Exception {
        MainActivity main = login("seed@example.com");
        String ask = main.getString(R.string.CheckMuteSwitch_Msg_text), saved = main.getString(R.string.SettingSuccess_Msg_text);
        // Each pass taps the row button, confirms, acknowledges the success dialog, then waits for
        // the row colour and checks Setting.Mute in the cloud. true taps muteBtn; false taps
        // muteBtn2.
        for (boolean on : new boolean[]{true, false}) {              // Video: SIP MESSAGE cr1 then cr0
            row(main, "Front Door").findViewById(on ? R.id.muteBtn : R.id.muteBtn2).performClick();
            press(dialog(ask, 2000), DialogInterface.BUTTON_POSITIVE);
            press(dialog(saved, 10000), DialogInterface.BUTTON_POSITIVE);
            StandIns.waitFor("the row showing mute " + on, 10000, () -> row(main, "Front Door") != null && muted(row(main, "Front Door")) == on);
            assertEquals(on, device(VIDEO).getJSONObject("Setting").getBoolean("Mute"));
        }
        row(main, "Hallway Alert").findViewById(R.id.muteBtn).performClick();   // Alert: IssueCommand / QuestResult
        press(dialog(ask, 2000), DialogInterface.BUTTON_POSITIVE);
        // The Alert's answer comes back through the cloud, so the success dialog gets 15 s rather
        // than the Video's 10 s.
        press(dialog(saved, 15000), DialogInterface.BUTTON_POSITIVE);
        StandIns.waitFor("the alert row muted", 10000, () -> row(main, "Hallway Alert") != null && muted(row(main, "Hallway Alert")));
        assertTrue(device(ALERT).getJSONObject("Setting").getBoolean("Mute"));
        assertEquals(1, sent("cr1;"));                                           // only the Alert went through the cloud
    }

    @Test
    public void removeDeviceAsMasterAndAsGuest() throws Exception {
        MainActivity main = login("seed@example.com");
        // Master removal of the Alert. The confirm text is the CheckDeleteDelice string with the
        // device name filled in. The cloud keeps the device record but sets its RelationshipType
        // to "None".
        row(main, "Hallway Alert").findViewById(R.id.delete_group_swipeBtn).performClick();
        press(dialog(main.getString(R.string.CheckDeleteDelice_Msg_text, "Hallway Alert"), 2000), DialogInterface.BUTTON_POSITIVE);
        press(dialog("Notifi Alert deleted.", 10000), DialogInterface.BUTTON_POSITIVE);
        StandIns.waitFor("the alert row gone", 10000, () -> row(main, "Hallway Alert") == null && row(main, "Front Door") != null);
        assertEquals("None", device(ALERT).getString("RelationshipType"));

        MainActivity.StaticData.LogOut();
        // Guest removal of the shared Video drops only the guest link: Guests empties while the
        // Owner stays the seed account.
        MainActivity guest = login("guest@example.com");
        row(guest, "Front Door").findViewById(R.id.delete_group_swipeBtn).performClick();
        press(dialog("Front Door", 2000), DialogInterface.BUTTON_POSITIVE);
        press(dialog("Notifi Video deleted.", 10000), DialogInterface.BUTTON_POSITIVE);
        StandIns.waitFor("the shared row gone", 10000, () -> row(guest, "Front Door") == null);
        assertEquals(0, device(VIDEO).getJSONArray("Guests").length());
        assertEquals("seed@example.com", device(VIDEO).getString("Owner"));
    }

    @Test
    public void removeOfADeviceNoLongerOwnedIsRefused() throws Exception {
        MainActivity main = login("seed@example.com");
        // Removed meanwhile from another phone of the same account: this list still shows it.
        assertTrue(MainActivity.mCloudRepository.PrimaryCancelDevice(MainActivity.StaticData.getAToken(), "DKalert0001"));
        // The list still shows the Alert the cloud already dropped. The app's delete is refused,
        // the failure dialog appears, and the reloaded list no longer has the row.
        row(main, "Hallway Alert").findViewById(R.id.delete_group_swipeBtn).performClick();
        press(dialog("Hallway Alert", 2000), DialogInterface.BUTTON_POSITIVE);
        press(dialog("Could not delete Notifi Alert.", 10000), DialogInterface.BUTTON_POSITIVE);
        StandIns.waitFor("the list refreshed", 10000, () -> row(main, "Hallway Alert") == null && row(main, "Front Door") != null);
    }

    @Test
    public void muteOfADeviceThatDoesNotAnswerReportsFailure() throws Exception {
        MainActivity main = login("seed@example.com");
        String ask = main.getString(R.string.CheckMuteSwitch_Msg_text);
        StandIns.call("POST", "/stub/device/" + VIDEO + "/online", "false");   // gone after the list was loaded
        // The row still offers mute because it was built while the Video was online.
        row(main, "Front Door").findViewById(R.id.muteBtn).performClick();
        press(dialog(ask, 2000), DialogInterface.BUTTON_POSITIVE);
        press(dialog("Mute timed out.", 25000), DialogInterface.BUTTON_POSITIVE);  // no SIP answer: the cloud is asked after 15 s
        // After the timeout the list reloads, and the now offline Video row has lost its mute
        // listener.
        StandIns.waitFor("the list reloaded", 10000, () -> row(main, "Front Door") != null
                && !row(main, "Front Door").findViewById(R.id.muteBtn).hasOnClickListeners());
        // The offline Alert fails through the cloud instead, with the Setting_ErrorCode_0004 text
        // within 15 s.
        StandIns.call("POST", "/stub/device/" + ALERT + "/online", "false");
        row(main, "Hallway Alert").findViewById(R.id.muteBtn).performClick();
        press(dialog(ask, 2000), DialogInterface.BUTTON_POSITIVE);
        press(dialog(main.getString(R.string.Setting_ErrorCode_0004), 15000), DialogInterface.BUTTON_POSITIVE);
        // Neither failed attempt changed Setting.Mute in the cloud.
        assertFalse(device(VIDEO).getJSONObject("Setting").getBoolean("Mute"));
        assertFalse(device(ALERT).getJSONObject("Setting").getBoolean("Mute"));
    }

    /**
     * Looks up an accessory of the Alert by AccessoryKey, and gives null once it has been deleted.
     */
    static JSONObject accessory(String key) throws Exception {
        JSONArray as = device(ALERT).getJSONArray("Accessories");
        for (int i = 0; i < as.length(); i++) if (as.getJSONObject(i).getString("AccessoryKey").equals(key)) return as.getJSONObject(i);
        return null;
    }

    /** Picks tune 5 in the sounds list and answers Play or Save; the result dialog's OK opens the device list. */
    static void tune(Activity acc, int button) throws Exception {
        // The sounds picker is the ListView inside the latest AlertDialog. performItemClick with
        // position and id both 5 picks its sixth entry before the chosen button is pressed.
        acc.findViewById(R.id.setting_Sounds).performClick();
        ListView sounds = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        sounds.performItemClick(null, 5, 5);
        press(dialog(acc.getString(R.string.AccessorySounds_CheckPrompt_Wheel_text), 2000), button);
        press(dialog(acc.getString(R.string.SettingSuccess_Msg_text), 15000), DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity consumes the MainActivity start that each tune ends with, so a
        // later call only sees starts that came after.
        assertEquals(MainActivity.class.getName(), shadowOf(acc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accessoryScreenPlaysAndSetsTuneRenamesChangesIconAndDeletes() throws Exception {
        MainActivity main = login("seed@example.com");
        // Tapping the Alert row expands it, and its accessories appear as rows that row() finds
        // through accessary_name.
        row(main, "Hallway Alert").findViewById(R.id.notifi_alert_view_item).performClick();
        StandIns.waitFor("the accessory rows", 5000, () -> row(main, "Front Door Sensor") != null && row(main, "Garage Shake Sensor") != null);
        row(main, "Front Door Sensor").performClick();
        AccessoryActivity acc = StandIns.next(main);
        TextView title = acc.findViewById(R.id.activity_title_settings2);
        assertEquals("Front Door Sensor", title.getText().toString());

        tune(acc, DialogInterface.BUTTON_NEGATIVE);                      // Play
        // Play records the accessory key and list position, joined by a colon, in the Alert's
        // Extra.
        assertEquals("A1B2C3D4:5", device(ALERT).getJSONObject("Extra").getString("LastPlayedTune"));
        tune(acc, DialogInterface.BUTTON_NEUTRAL);                       // Save
        assertEquals(10, accessory("A1B2C3D4").getInt("AccessoryTune")); // the cloud's index of list tune 5

        // Rename: the click shows the name field once the looper idles. Save writes AccessoryName
        // to the cloud. Waiting for setting_Sounds again checks that the settings layout came back
        // after the edit.
        acc.findViewById(R.id.setting_accessory_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) acc.findViewById(R.id.accessoryNameEdt)).setText("Back Door Sensor");
        acc.findViewById(R.id.activity_title_saveBtn_settings2).performClick();
        press(dialog(acc.getString(R.string.SettingSuccess_Msg_text), 10000), DialogInterface.BUTTON_POSITIVE);
        StandIns.waitFor("the new name shown", 5000, () -> "Back Door Sensor".contentEquals(
                ((TextView) acc.findViewById(R.id.activity_title_settings2)).getText()) && acc.findViewById(R.id.setting_Sounds) != null);
        assertEquals("Back Door Sensor", accessory("A1B2C3D4").getString("AccessoryName"));

        // Item 1 of the source dialog asks for a picture with ACTION_GET_CONTENT. Returning a
        // gallery Uri as the result starts the upload, which ends in a "Success" toast and
        // IsDefaultIcon set to false.
        Uri picture = StandIns.galleryPicture();
        acc.findViewById(R.id.setting_accessory_upload).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(acc).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(acc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        StandIns.waitFor("the upload result", 10000, () -> "Success".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(accessory("A1B2C3D4").getBoolean("IsDefaultIcon"));

        // Delete leaves the Alert with one accessory and sends exactly one pt command for key
        // A1B2C3D4 through the cloud.
        acc.findViewById(R.id.setting_delete).performClick();
        press(dialog(acc.getString(R.string.CheckDeleteAccessory_Msg_text), 2000), DialogInterface.BUTTON_POSITIVE);
        press(dialog(acc.getString(R.string.SettingSuccess_Msg_text), 15000), DialogInterface.BUTTON_POSITIVE);
        assertNull(accessory("A1B2C3D4"));
        assertEquals(1, device(ALERT).getJSONArray("Accessories").length());
        assertEquals(1, sent("ptA1B2C3D4:05"));
    }

    @Test
    public void loginOffersTheFirmwareOfADeviceThatIsBehindAndOkUpgradesIt() throws Exception {
        StandIns.call("POST", "/stub/device/" + VIDEO + "/status", "{\"FwVersion\":\"3.6.0\"}");   // the Alert stays current
        // Counts logins so far. getShownDialogs keeps every dialog shown in the test, so after n
        // logins exactly n identical offers must be there, and none for the Alert.
        int logins = 0;
        // Cancel first: the second login offers the upgrade again, so Cancel sent the device nothing.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            MainActivity.StaticData.LogOut();
            MainActivity main = login("seed@example.com");
            assertNotNull(row(main, "Front Door").findViewById(R.id.group_setting));         // behind, yet a normal row
            String ask = main.getString(R.string.UpgradeAvailableFor_Msg_text);
            press(dialog(ask + "Front Door", 5000), button);
            List<String> offers = new ArrayList<>();
            for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(ask))
                    offers.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            assertEquals(Collections.nCopies(++logins, ask + "Front Door"), offers);
            // Cancel starts no activity. OK starts FirmwareUpdateActivity, after which the cloud
            // flags FirmwareUpgrade and the version moves off 3.6.0.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                assertNull(next);
            } else {
                assertEquals(FirmwareUpdateActivity.class.getName(), next.getComponent().getClassName());
                StandIns.waitFor("the upgrade running", 10000, () -> {
                    // Any error while reading the state counts as "not yet" so the wait keeps
                    // polling.
                    try { return device(VIDEO).getBoolean("FirmwareUpgrade"); } catch (Exception e) { return false; }
                });
                assertNotEquals("3.6.0", device(VIDEO).getJSONObject("DeviceStatus").getString("NotifiFwVersion"));
            }
        }
    }

    @Test
    public void migrationPromptsIssueTy0FollowProgressAndEndOnDownloadNewApp() throws Exception {
        // Both systems get an indicator value and a cut-off date. The login prompt that follows
        // can be declined, while the prompt reached from the Alert's settings button has no
        // Cancel.
        StandIns.call("POST", "/stub/device/" + VIDEO + "/status", "{\"TuyaIndicator\":2,\"NotifiCutOff\":\"2027/06/30\"}");
        StandIns.call("POST", "/stub/device/" + ALERT + "/status", "{\"TuyaIndicator\":3,\"NotifiCutOff\":\"2027/06/30\"}");
        MainActivity main = login("seed@example.com");
        AlertDialog persuade = dialog(main.getString(R.string.to2032_Persuade_text_1, "2027/06/30"), 5000);
        assertTrue(persuade.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());          // "Not now"
        press(persuade, DialogInterface.BUTTON_POSITIVE);                                     // "Update"
        AlertDialog confirm = dialog(main.getString(R.string.to2032_Persuade_text_2, "2027/06/30"), 2000);
        assertTrue(confirm.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());           // may still cancel
        press(confirm, DialogInterface.BUTTON_POSITIVE);                                      // "Continue": Video

        row(main, "Hallway Alert").findViewById(R.id.group_setting).performClick();           // forced row
        AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(force != confirm && force.isShowing());
        assertFalse(force.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());            // no way out
        press(force, DialogInterface.BUTTON_POSITIVE);                                        // "Continue": Alert

        List<Intent> started = new ArrayList<>();
        // Both flows run together. Each poll drains every started intent so neither start is lost,
        // and up to 45 s is allowed for the two to arrive.
        StandIns.waitFor("both flows ending on the new-app screen", 45000, () -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) started.add(i);
            return started.size() >= 2;
        });
        for (Intent i : started) assertEquals(DownloadNewAppActivity.class.getName(), i.getComponent().getClassName());
        // Both systems end at indicator 5, with one ty0 command sent for each.
        assertEquals(5, device(VIDEO).getInt("TuyaIndicator"));
        assertEquals(5, device(ALERT).getInt("TuyaIndicator"));
        assertEquals(2, sent("ty0"));
        // Builds the new-app screen from the first captured intent. Its button must open the
        // DownloadNewApp_StoreUrl string with ACTION_VIEW.
        DownloadNewAppActivity store = Robolectric.buildActivity(DownloadNewAppActivity.class, started.get(0)).setup().get();
        store.findViewById(R.id.download_new_app_btn).performClick();
        Intent view = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store.getString(R.string.DownloadNewApp_StoreUrl), view.getDataString());
    }
}
