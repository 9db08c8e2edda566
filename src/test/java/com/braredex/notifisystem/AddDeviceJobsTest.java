/*
 * Robolectric tests that click through MainActivity and NotifiInitActivity's add-device pages,
 * then check the cloud's JSON state and the shadow WifiManager. The helpers run in sequence.
 * deviceList logs in and waits for the list. connect reports the device's access point as the
 * current Wi-Fi and presses connect. choose picks a network and enters its password. name names a
 * new device. Each test keeps a StandIns.device session open in try-with-resources, and
 * appThreadsEnd waits until the app's set-up threads have stopped.
 */
package com.braredex.notifisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.initDeviceCTNFragment;
import com.braredex.notifisystem.Fragment.initDeviceNamedFragment;
import com.braredex.notifisystem.Fragment.initDevicePasswordFragment;
import com.braredex.notifisystem.Fragment.initDeviceResultFragment;
import com.braredex.notifisystem.Fragment.initDeviceWifilistFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding a device over its own Wi-Fi and changing an owned device's Wi-Fi (jobs 18-19), with the device set-up stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    /**
     * NEW_MAC has no Devices entry until set-up binds it. VIDEO_MAC is already owned by the
     * logged-in user, displayed as "Front Door".
     */
    static final String NEW_MAC = "02c0d1e2f3a4", VIDEO_MAC = "02a0b1c2d3e4";
    // four networks (two GetScannedWifiSSID groups), one SSID with a comma: the app must parse them back whole
    static final String SSIDS = "HomeNet,90,1;Neighbour 5G,55,1;Cafe Free,30,0;Attic, upstairs,20,1";

    @Before
    public void setUp() throws Exception {
        StandIns.cloud();
        MainActivity.StaticData.GetPhoneData(RuntimeEnvironment.getApplication());
        // Every test begins logged out; deviceList then logs in through StandIns.logIn.
        MainActivity.StaticData.LogOut();
        // Granted before each test, so the fine-location check passes without a prompt on the
        // set-up pages.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void appThreadsEnd() throws InterruptedException {   // the set-up pages poll the cloud on their own threads
        // Done when no live thread has a stack frame from a class whose name contains
        // ".initDevice" or ".SocketConnect". It fails after 30 s.
        StandIns.waitFor("the set-up threads to end", 30000, () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(st -> Arrays.stream(st).anyMatch(f -> f.getClassName().contains(".initDevice") || f.getClassName().contains(".SocketConnect"))));
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static JSONObject device(String mac) throws Exception {
        JSONArray ds = StandIns.state().getJSONArray("Devices");
        // Linear scan of Devices by SipSearchKey. It returns null when the MAC is absent, which
        // the failure test relies on.
        for (int i = 0; i < ds.length(); i++) if (mac.equals(ds.getJSONObject(i).getString("SipSearchKey"))) return ds.getJSONObject(i);
        return null;
    }

    /** The video device once changed its Wi-Fi (the cloud keeps a WiFiChangeLog that the change page compares against). */
    static void earlierWifiChange() throws Exception {
        // Leaves the cloud with an earlier Wi-Fi change for VIDEO_MAC on HomeNet, so a later
        // failed change adds to an existing WiFiChangeLog.
        StandIns.call("POST", "/stub/device/setup", "{\"CloudId\":\"seed@example.com\",\"Mac\":\"" + VIDEO_MAC
                + "\",\"SSID\":\"HomeNet\",\"Type\":\"Notifi Video\",\"ChangeWifi\":true}");
    }

    /** From the app's start, logged in as the seed user, the device list once it shows the given number of devices. */
    static MainActivity deviceList(int devices) throws Exception {
        MainActivity main = StandIns.logIn("seed@example.com");
        // Waits for exactly that count: the seed user starts with 2 devices.
        StandIns.waitFor("the device list", 20000, () -> names(main).size() == devices);
        return main;
    }

    static List<String> names(MainActivity main) {
        ExpandableListView list = main.findViewById(R.id.notifisystemlistview);
        // A missing list or adapter gives an empty result instead of throwing, so waitFor keeps
        // polling while the screen builds.
        ExpandableListAdapter a = list == null ? null : list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; a != null && i < a.getGroupCount(); i++)
            names.add(((TextView) a.getGroupView(i, false, null, list).findViewById(R.id.group_name)).getText().toString());
        return names;
    }

    static android.app.Fragment page(NotifiInitActivity init) {
        // The current set-up page is whichever fragment occupies initDeviceFramelayout.
        return init.getFragmentManager().findFragmentById(R.id.initDeviceFramelayout);
    }

    static void waitForPage(NotifiInitActivity init, Class<?> type, long millis) throws InterruptedException {
        // Requires the view too, because a fragment that has just been swapped in may not be
        // inflated yet.
        StandIns.waitFor(type.getSimpleName(), millis, () -> type.isInstance(page(init)) && page(init).getView() != null);
    }

    static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog still showing counts, so an earlier dismissed dialog cannot satisfy a
        // later wait.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Device list → add → overview (confirm the device's Wi-Fi) → connect: the add-device screen once connect was pressed. */
    static NotifiInitActivity connect(MainActivity main) throws Exception {
        WifiInfo onDevice = ShadowWifiInfo.newInstance();          // the phone has joined the device's own access point
        shadowOf(onDevice).setSSID("NotifiVideo_1234");
        shadowOf(wifi()).setConnectionInfo(onDevice);
        main.findViewById(R.id.notifisystemlistview).findViewById(R.id.addNotifiSystemBtn).performClick();
        NotifiInitActivity init = StandIns.next(main);
        // The overview prompt appears asynchronously, so the test waits for its exact message
        // before pressing OK.
        StandIns.waitFor("the overview prompt", 5000, () -> init.getString(R.string.AddDeviceOverview_InnerText_Msg_text).equals(latestMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForPage(init, initDeviceCTNFragment.class, 5000);
        init.findViewById(R.id.ctn_btn).performClick();
        // Connecting runs off the click, so the progress view is up as soon as connect is pressed.
        assertTrue(init.progressView.isShowing());
        return init;
    }

    /** Wi-Fi list → tap the network → password page → type the password and continue. */
    static void choose(NotifiInitActivity init, String ssid, String password) throws Exception {
        waitForPage(init, initDeviceWifilistFragment.class, 20000);
        ListView list = init.findViewById(R.id.wifilist_listview);
        ListAdapter a = list.getAdapter();
        List<String> rows = new ArrayList<>();
        View row = null;
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            rows.add(((TextView) v.findViewById(R.id.wifi_ssid)).getText().toString());
            if (ssid.equals(rows.get(i))) row = v;
        }
        // All four rows must appear in SSIDS order, with "Attic, upstairs" kept as one name.
        assertEquals(Arrays.asList("HomeNet", "Neighbour 5G", "Cafe Free", "Attic, upstairs"), rows);
        // row stays null, and this click throws, when ssid is not one of the four listed networks.
        row.performClick();
        waitForPage(init, initDevicePasswordFragment.class, 5000);
        // The password page's title must name the network that was tapped.
        assertTrue(((TextView) init.findViewById(R.id.device_named_title)).getText().toString().contains(ssid));
        ((EditText) init.findViewById(R.id.wifi_password_input)).setText(password);
        init.findViewById(R.id.password_continue).performClick();
    }

    /** The name page: type the name and continue (set-up of a new device). */
    static void name(NotifiInitActivity init, String name) throws Exception {
        waitForPage(init, initDeviceNamedFragment.class, 5000);
        ((EditText) init.findViewById(R.id.wifi_name_input)).setText(name);
        init.findViewById(R.id.name_continue).performClick();
    }

    /** The phone was pointed back at the chosen home network through WifiManager. */
    static boolean rejoined(String ssid) {
        android.util.Pair<Integer, Boolean> enabled = shadowOf(wifi()).getLastEnabledNetwork();
        for (WifiConfiguration c : wifi().getConfiguredNetworks())
            if (c.SSID.equals("\"" + ssid + "\"") && enabled != null && enabled.first == c.networkId) return true;
        return false;
    }

    @Test
    public void newDeviceIsSetUpThroughEveryPageAndThenListed() throws Exception {
        // The device accepts only H0me!net for HomeNet, which is the password chosen below, so
        // joining succeeds.
        try (AutoCloseable device = StandIns.device("--mac", NEW_MAC, "--ssids", SSIDS, "--wifi-password", "HomeNet=H0me!net")) {
            MainActivity main = deviceList(2);
            NotifiInitActivity init = connect(main);
            choose(init, "HomeNet", "H0me!net");
            name(init, "Back Door Cam");
            waitForPage(init, initDeviceResultFragment.class, 40000);
            // The progress view is hidden once the result page is up.
            assertFalse(init.progressView.isShowing());
            assertTrue(rejoined("HomeNet"));
            JSONObject bound = device(NEW_MAC);
            // The cloud bound the new MAC to the seed user with the typed name and chosen SSID.
            assertEquals("seed@example.com", bound.getString("Owner"));
            assertEquals("Back Door Cam", bound.getString("DeviceDisplayName"));
            assertEquals("HomeNet", bound.getString("SSID"));
            init.findViewById(R.id.result_btn_next).performClick();
            MainActivity list = StandIns.next(init);
            StandIns.waitFor("the new device in the list", 20000, () -> names(list).contains("Back Door Cam"));
            // The list grows from the 2 seeded devices to 3.
            assertEquals(3, names(list).size());
        }
    }

    @Test
    public void ownedDeviceChangesItsWifi() throws Exception {
        try (AutoCloseable device = StandIns.device("--mac", VIDEO_MAC, "--ssids", SSIDS, "--wifi-password", "Neighbour 5G=N3ighb0ur!")) {
            NotifiInitActivity init = connect(deviceList(2));
            choose(init, "Neighbour 5G", "N3ighb0ur!");                // an owned device skips the name page
            waitForPage(init, initDeviceResultFragment.class, 40000);
            assertTrue(rejoined("Neighbour 5G"));
            JSONObject video = device(VIDEO_MAC);
            assertEquals("Neighbour 5G", video.getString("SSID"));
            assertEquals("1=1", video.getString("WiFiChangeLog"));
            // The display name is unchanged, because an owned device never reaches the name page.
            assertEquals("Front Door", video.getString("DeviceDisplayName"));
        }
    }

    @Test
    public void wrongWifiPasswordEndsOnTheFailureDialog() throws Exception {
        earlierWifiChange();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.AddDeviceEnd_NotifiSystemFail_text);
        // One MainActivity serves both device sessions below.
        MainActivity main = deviceList(2);
        // a new device cannot join, so the cloud never binds it: the 60 s set-up timeout ends on the failure dialog
        try (AutoCloseable device = StandIns.device("--mac", NEW_MAC, "--ssids", SSIDS, "--wifi-password", "HomeNet=H0me!net")) {
            NotifiInitActivity init = connect(main);
            // "not-it" differs from the device's HomeNet password, so the device cannot join.
            choose(init, "HomeNet", "not-it");
            name(init, "Back Door Cam");
            StandIns.waitFor("the phone to rejoin", 20000, () -> rejoined("HomeNet"));
            StandIns.waitFor("the set-up timeout", 10000, () -> {
                // Each poll advances the main looper by 61 s, which runs the delayed timeout work
                // without waiting in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
                return failed.equals(latestMessage());
            });
            // The failure leaves the name page in place rather than moving to the result page.
            assertTrue(page(init) instanceof initDeviceNamedFragment);
            assertFalse(init.progressView.isShowing());
            // The device is still absent from the cloud.
            assertNull(device(NEW_MAC));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The first session's threads must end before the second device session starts, so the
            // two sessions do not overlap.
            appThreadsEnd();
        }
        // an owned device reports the failed change to the cloud (WiFiChangeLog "=0"): the failure dialog at once
        try (AutoCloseable device = StandIns.device("--mac", VIDEO_MAC, "--ssids", SSIDS, "--wifi-password", "Neighbour 5G=N3ighb0ur!")) {
            NotifiInitActivity init = connect(main);
            choose(init, "Neighbour 5G", "not-it");
            // No looper advance is needed here, since the owned device's failure is reported
            // without the timeout.
            StandIns.waitFor("the failure dialog", 40000, () -> failed.equals(latestMessage()));
            assertTrue(page(init) instanceof initDevicePasswordFragment);
            assertFalse(init.progressView.isShowing());
            // The SSID keeps the HomeNet value set by earlierWifiChange.
            assertEquals("HomeNet", device(VIDEO_MAC).getString("SSID"));
            assertEquals("2=0", device(VIDEO_MAC).getString("WiFiChangeLog"));
        }
    }

    @Test
    public void unreachableDeviceStaysOnTheConnectPage() throws Exception {
        NotifiInitActivity init = connect(deviceList(2));           // no device stand-in runs
        // With nothing answering, the attempts end with the progress view hidden and the connect
        // page still current.
        StandIns.waitFor("the connection attempts to end", 30000, () -> !init.progressView.isShowing());
        assertTrue(page(init) instanceof initDeviceCTNFragment);
    }
}
