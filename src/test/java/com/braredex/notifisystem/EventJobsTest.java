/*
 * Exercises the Events tab under Robolectric against the cloud StandIns starts. Each test logs in
 * as the seed account, selects tab 1 and taps a system by name. It then checks the event list, the
 * event viewer, the save screen or a delete, both on screen and in the cloud's JSON state. The
 * main field holds the logged-in activity that every view helper reads, so eventsPage has to run
 * before rows, row, text or shown. Video events belong to device 101 and Alert events to device
 * 102.
 */
package com.braredex.notifisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** Events: from the app's start, Events tab → a system → its events; and the save screen. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    /**
     * View ids of the video event list and its time text, which most lookups use.
     */
    static final int LIST = R.id.event_list_listview_layout, TIME = R.id.event_item_time;
    /**
     * Set by eventsPage, and read by every helper that finds views.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets the cloud and the static login left by earlier tests, so each test logs in from
        // the start.
        StandIns.cloud();
        MainActivity.StaticData.GetPhoneData(RuntimeEnvironment.getApplication());
        MainActivity.StaticData.LogOut();
    }

    /** Logs in as the seed user and taps the Events tab, which lists the given number of systems. */
    void eventsPage(int systems) throws Exception {
        main = StandIns.logIn("seed@example.com");
        // Only the system list's presence is awaited, because the tabs need the main layout first.
        // Tab index 1 is Events.
        StandIns.waitFor("the system list", 20000, () -> main.findViewById(R.id.notifisystemlistview) != null);
        ((TabLayout) main.findViewById(R.id.fragment_data_tabs)).getTabAt(1).select();
        StandIns.waitFor("the events page", 10000, () -> rows(R.id.event_notifi_system_list) == systems);
    }

    /** The events page, then a tap on the named system. */
    void openEvents(String system, int systems) throws Exception {
        eventsPage(systems);
        row(R.id.event_notifi_system_list, R.id.event_notifi_system_displayName, system).performClick();
    }

    /** Video system "Front Door" → its doorbell events, waiting for the given number of rows. */
    void openFrontDoor(int rows) throws Exception {
        // The seed account has two systems, so the events page lists 2.
        openEvents("Front Door", 2);
        StandIns.waitFor("the event rows", 10000, () -> rows(LIST) == rows);
    }

    /**
     * Gives -1 when the list is missing or hidden, which keeps it apart from 0 for a shown but
     * empty list.
     */
    int rows(int list) {
        ViewGroup l = main.findViewById(list);
        return l == null || !l.isShown() ? -1 : l.getChildCount();
    }

    /**
     * Matches the exact text and throws AssertionError when nothing matches, so a missing row
     * fails the test instead of returning null.
     */
    View row(int list, int textId, String text) {
        ViewGroup l = main.findViewById(list);
        for (int i = 0; i < l.getChildCount(); i++)
            if (((TextView) l.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) return l.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    void confirmDelete(View row, int deleteBtn, String toast) throws Exception {
        row.findViewById(deleteBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this event?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Holds the time of the previous poll. A gap of 1000 ms or more between polls fails the
        // test with the measured time, read as the UI thread being held during the delete.
        long[] last = {System.currentTimeMillis()};
        StandIns.waitFor("the toast " + toast, 15000, () -> {
            long now = System.currentTimeMillis();
            assertTrue("the UI thread was held for " + (now - last[0]) + " ms", now - last[0] < 1000);
            last[0] = now;
            return toast.equals(ShadowToast.getTextOfLatestToast());
        });
        // After the toast, both the confirm dialog and the progress view must have been dismissed.
        assertFalse(dialog.isShowing());
        assertFalse(main.progressView.isShowing());
    }

    /**
     * Finds the device by DeviceId in fresh cloud state and returns its Events array, or fails if
     * the id is absent.
     */
    JSONArray cloudEvents(int device) throws Exception {
        JSONArray ds = StandIns.state().getJSONArray("Devices");
        for (int i = 0; i < ds.length(); i++)
            if (ds.getJSONObject(i).getInt("DeviceId") == device) return ds.getJSONObject(i).getJSONArray("Events");
        throw new AssertionError("no device " + device);
    }

    JSONObject cloudEvent(int device, int id) throws Exception {
        JSONArray es = cloudEvents(device);
        for (int i = 0; i < es.length(); i++) if (es.getJSONObject(i).getInt("DeviceEventId") == id) return es.getJSONObject(i);
        return null;
    }

    /**
     * Wraps every exception as AssertionError so the call fits in a waitFor lambda. A deleted
     * event, being null, fails too.
     */
    boolean readInCloud(int id) {
        try {
            return cloudEvent(101, id).getBoolean("ReadState");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Null until the ImageView holds a BitmapDrawable, so waits can poll for a loaded picture.
     */
    Bitmap shown(int imageView) {
        ImageView v = main.findViewById(imageView);
        return v != null && v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** Opens the unread doorbell event 5003 and waits for its walk-up picture. */
    void viewNewestDoorbell() throws Exception {
        openFrontDoor(2);
        row(LIST, TIME, "06:47 PM - 12/16/26").findViewById(R.id.event_item_view_btn).performClick();
        StandIns.waitFor("the event picture", 10000, () -> shown(R.id.event_image_view) != null);
    }

    @Test
    public void videoEventsAreListedByTypeWithTheirReadState() throws Exception {
        openFrontDoor(2);
        assertEquals("Front Door", ((TextView) main.findViewById(R.id.event_list_top_title)).getText().toString());
        ViewGroup list = main.findViewById(LIST);
        // Read events show their time and name in the blunBtnDisable colour.
        int grey = main.getColor(R.color.blunBtnDisable);
        assertEquals("06:47 PM - 12/16/26", text(list.getChildAt(0), TIME));   // newest first, unread
        assertTrue(color(list.getChildAt(0), TIME) != grey);
        assertEquals("08:12 AM - 12/15/26", text(list.getChildAt(1), TIME));   // read in the seed: grey
        assertEquals(grey, color(list.getChildAt(1), TIME));
        assertEquals(grey, color(list.getChildAt(1), R.id.event_item_displayname));
        // The motion filter swaps the list to motion events; the seed has one of them.
        main.findViewById(R.id.event_list_filter_motion).performClick();
        StandIns.waitFor("the motion rows", 10000, () -> rows(LIST) == 1);
        assertEquals("01:05 PM - 12/16/26", text(list.getChildAt(0), TIME));
    }

    @Test
    public void openingAnEventMarksItReadAndShowsItsPictureFromTheCloud() throws Exception {
        viewNewestDoorbell();
        assertEquals("Front Door", ((TextView) main.findViewById(R.id.event_video_title)).getText().toString());
        assertEquals("06:47 PM - 12/16/26", ((TextView) main.findViewById(R.id.event_video_time)).getText().toString());
        Bitmap picture = shown(R.id.event_image_view);
        // sameAs compares size and pixels with the picture decoded from the event's ImageFile2Url
        // in the cloud.
        try (InputStream in = new URL(cloudEvent(101, 5003).getString("ImageFile2Url")).openStream()) {
            Bitmap walkUp = BitmapFactory.decodeStream(in);
            assertTrue("the walk-up picture of the event", picture.sameAs(walkUp));
        }
        // The read mark reaches the cloud asynchronously, so it is awaited. Event 5002 must stay
        // unread, showing only the opened event was marked.
        StandIns.waitFor("the cloud to hold event 5003 read", 10000, () -> readInCloud(5003));
        assertFalse(readInCloud(5002));
        main.findViewById(R.id.event_video_back).performClick();   // the list reloads: both rows now read
        StandIns.waitFor("the reloaded rows", 10000, () -> rows(LIST) == 2);
        ViewGroup list = main.findViewById(LIST);
        assertEquals(main.getColor(R.color.blunBtnDisable), color(list.getChildAt(0), TIME));
    }

    @Test
    public void savingTheEventPicturesWritesThemToThePhone() throws Exception {
        viewNewestDoorbell();
        main.findViewById(R.id.save_gray_btn).performClick();
        StandIns.waitFor("both pictures on the save screen", 10000,
                () -> shown(R.id.event_save_image1) != null && shown(R.id.event_save_image2) != null);
        main.findViewById(R.id.event_save_btn).performClick();
        StandIns.waitFor("the save result", 10000, () -> ((TextView) main.findViewById(R.id.event_save_result)).length() > 0);
        assertEquals("Picture saved", ((TextView) main.findViewById(R.id.event_save_result)).getText().toString());
        // Each picture is written to public DCIM as Event_<device>_<event>_<n>.jpg, n being 1 and
        // 2, and both decode at 320 by 180.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        for (int n = 1; n <= 2; n++) {
            Bitmap saved = BitmapFactory.decodeFile(new File(dcim, "Event_101_5003_" + n + ".jpg").getPath());
            assertEquals(320, saved.getWidth());
            assertEquals(180, saved.getHeight());
        }
    }

    @Test
    public void deletingAnEventRemovesItsRowAndTheCloudCopy() throws Exception {
        openFrontDoor(2);
        confirmDelete(row(LIST, TIME, "06:47 PM - 12/16/26"), R.id.event_delete_btn, "Success");
        StandIns.waitFor("one row left", 10000, () -> rows(LIST) == 1);
        assertEquals("08:12 AM - 12/15/26", text(((ViewGroup) main.findViewById(LIST)).getChildAt(0), TIME));
        // The cloud still holds two events for device 101, although the doorbell list shows one,
        // because it also holds the motion event.
        assertEquals(null, cloudEvent(101, 5003));
        assertEquals(2, cloudEvents(101).length());
    }

    @Test
    public void aDeleteTheCloudRefusesKeepsTheRowAndSaysItFailed() throws Exception {
        openFrontDoor(2);
        // Another phone deleted the event meanwhile: the cloud now answers 404 for it.
        assertTrue(MainActivity.mCloudRepository.DeleteEvent(MainActivity.StaticData.getAToken(), 101, 5003));
        // The refused delete gives a "Failed" toast and the row stays; the cloud count is
        // unchanged.
        confirmDelete(row(LIST, TIME, "06:47 PM - 12/16/26"), R.id.event_delete_btn, "Failed");
        assertEquals(2, rows(LIST));
        assertEquals(2, cloudEvents(101).length());
    }

    @Test
    public void aDeleteTheCloudRefusesInTheAlertListKeepsTheRowAndSaysItFailed() throws Exception {
        // The Alert list uses its own view ids, delete button and toast texts.
        openEvents("Hallway Alert", 2);
        StandIns.waitFor("the alert rows", 10000, () -> rows(R.id.eventlist) == 2);
        assertTrue(MainActivity.mCloudRepository.DeleteEvent(MainActivity.StaticData.getAToken(), 102, 5005));
        // The first alert row is the Garage Shake Sensor event, which the cloud has already
        // dropped.
        confirmDelete(((ViewGroup) main.findViewById(R.id.eventlist)).getChildAt(0), R.id.event_alert_delete_btn, "Failed to delete");
        assertEquals(2, rows(R.id.eventlist));
    }

    @Test
    public void aSystemWithoutEventsShowsAnEmptyList() throws Exception {
        // Registers a third Video system with no events through the cloud's setup path before
        // login, so the events page lists 3.
        StandIns.call("POST", "/stub/device/setup", "{\"CloudId\":\"seed@example.com\",\"Mac\":\"02c0d1e2f3a4\","
                + "\"Name\":\"Back Door\",\"SSID\":\"HomeNet\",\"Type\":\"Notifi Video\"}");
        openEvents("Back Door", 3);
        // Waits only until the list is shown, since an empty list never reaches a positive count.
        StandIns.waitFor("the event list", 10000, () -> rows(LIST) >= 0);
        assertEquals("Back Door", ((TextView) main.findViewById(R.id.event_list_top_title)).getText().toString());
        assertEquals(0, rows(LIST));
        assertFalse(main.findViewById(R.id.event_list_loading_bar).isShown());
    }

    @Test
    public void alertEventsAreListedAndOneIsDeleted() throws Exception {
        openEvents("Hallway Alert", 2);
        StandIns.waitFor("the alert rows", 10000, () -> rows(R.id.eventlist) == 2);
        assertEquals("Hallway Alert", ((TextView) main.findViewById(R.id.event_list_top_title)).getText().toString());
        ViewGroup list = main.findViewById(R.id.eventlist);
        assertEquals("Garage Shake Sensor", text(list.getChildAt(0), R.id.event_alert_displayname));
        // Alert rows show a full date and 24-hour time, unlike the video rows.
        assertEquals("2026/12/16 21:14:55", text(list.getChildAt(0), R.id.event_alert_time));
        assertEquals("Front Door Sensor", text(list.getChildAt(1), R.id.event_alert_displayname));
        confirmDelete(list.getChildAt(0), R.id.event_alert_delete_btn, "Successfully deleted.");
        StandIns.waitFor("one alert row left", 10000, () -> rows(R.id.eventlist) == 1);
        list = main.findViewById(R.id.eventlist);
        assertEquals("Front Door Sensor", text(list.getChildAt(0), R.id.event_alert_displayname));
        JSONArray left = cloudEvents(102);
        assertEquals(1, left.length());
        assertEquals("Front Door Sensor", left.getJSONObject(0).getString("EventSource"));
    }

    @Test
    public void theServiceBadgeOpensTheUpgradePageWithAPaymentTokenAndTheUnpaidDeviceStaysAtItsLevel() throws Exception {
        eventsPage(2);
        // The badge sits on the system row and reads "Upgrade" for the Standard service.
        View badge = row(R.id.event_notifi_system_list, R.id.event_notifi_system_displayName, "Front Door").findViewById(R.id.vip_text);
        assertEquals("Upgrade", ((TextView) badge).getText().toString());
        badge.performClick();
        StandIns.waitFor("the browser", 10000, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent browser = shadowOf(main).getNextStartedActivity();
        // The click makes the cloud issue a payment token for device 101 that the page URL
        // carries. Nothing is paid, so the device keeps ServiceType Standard.
        JSONObject payment = StandIns.state().getJSONArray("PaymentTokens").getJSONObject(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vendor.example/elite/premium?token=" + payment.getString("Token"), browser.getDataString());
        assertEquals(101, payment.getInt("DeviceId"));
        assertFalse(payment.getBoolean("Paid"));
        JSONObject device = StandIns.state().getJSONArray("Devices").getJSONObject(0);
        assertEquals("Standard", device.getString("ServiceType"));
        assertEquals("Upgrade", device.getString("ServiceOption"));
    }
}
