/*
 * Opens every screen and every page the screens switch to, the way the app itself reaches them,
 * and waits until each one shows its key view. sees is the common check: it waits for a fragment
 * of the expected class in a container, searching nested child fragment managers through
 * fragmentIn and find, together with a shown key view. open builds the activity that the last
 * action started, with its own controller. PAGES and KEYS map each settings page to its fragment
 * class and key view. A second test drives the mute-time picker and reads the chosen time back
 * from the settings page.
 */
package com.braredex.notifisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback.page.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.*;
import com.braredex.notifisystem.Fragment.Callback.IAuthActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.Fragment.Event.*;
import com.braredex.notifisystem.Fragment.Legal.*;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.*;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccountSettings.*;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.*;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.accessorySync.*;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings.*;
import com.braredex.notifisystem.Fragment.Server.ServerFragment;
import com.braredex.notifisystem.SipRepository.CallActivity;
import com.braredex.notifisystem.SipRepository.MotionActivity;

import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Every screen of the manifest and every page the screens switch to shows its views, reached
 * as the app reaches them. The option-wheel and time-picker stand-ins hand the user's
 * choice to the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Each test starts with a fresh cloud and the app logged out, so login and the device counts
     * are predictable.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.cloud();
        MainActivity.StaticData.GetPhoneData(RuntimeEnvironment.getApplication());
        MainActivity.StaticData.LogOut();
    }

    @Test
    public void everyScreenAndPageShowsItsViews() throws Exception {
        // Sign-in screen: its three pages and the server screen (sign-up's document links: SessionJobsTest).
        AuthActivity auth = (AuthActivity) StandIns.launch();
        // switchPage drives the sign-in screen's own page switch. Each call is followed by sees,
        // because the fragment change does not happen at once.
        auth.switchPage(IAuthActivityCallback.page.signupPage);
        sees(auth, R.id.authFragmentLayout, SignupFragment.class, R.id.registerBtn);
        auth.switchPage(IAuthActivityCallback.page.forgotPage);
        sees(auth, R.id.authFragmentLayout, ForgotFragment.class, R.id.forgot_btn);
        auth.switchPage(IAuthActivityCallback.page.loginPage);
        sees(auth, R.id.authFragmentLayout, LoginFragment.class, R.id.loginBtn);
        // develop_area starts a separate LegalActivity that hosts the server page, which open then
        // builds.
        auth.findViewById(R.id.develop_area).performClick();
        sees(open(auth).get(), LegalActivity.frame_id, ServerFragment.class, R.id.server_us);

        // Main screen: the device list tab, then the events tab and each event page.
        MainActivity main = logIn(auth);
        deviceList(main);
        // DataFragment.dataFragment is a static field that holds the current tab host, and it is
        // set only once the main screen is up.
        DataFragment.dataFragment.switchTablayout(DataFragment.EventListPage);
        sees(main, R.id.event_framelayout, EventSystemListFragment.class, R.id.event_notifi_system_list);
        row(main.findViewById(R.id.event_notifi_system_list), 1).performClick();   // the alert hub
        sees(main, R.id.event_framelayout, EventAlertFragment.class, R.id.event_alert_framelayout);
        // The alert page nests AlertItemFragment in its own frame, so sees finds it only through
        // find's search of child fragment managers.
        sees(main, R.id.event_alert_framelayout, AlertItemFragment.class, R.id.eventlist);
        DataFragment.dataFragment.switchTablayout(DataFragment.EventListPage);
        sees(main, R.id.event_framelayout, EventSystemListFragment.class, R.id.event_notifi_system_list);
        row(main.findViewById(R.id.event_notifi_system_list), 0).performClick();   // the doorbell
        sees(main, R.id.event_framelayout, EventListFragment.class, R.id.event_list_listview_layout);
        ListView events = main.findViewById(R.id.event_list_listview_layout);
        // Rows are built through the adapter, so the event list must have at least one entry
        // before row 0 is requested.
        StandIns.waitFor("the event list", 20000, () -> events.getAdapter() != null && events.getAdapter().getCount() > 0);
        // row builds a fresh view from the adapter, and clicking its button runs the listener the
        // adapter attached.
        row(events, 0).findViewById(R.id.event_item_view_btn).performClick();
        sees(main, R.id.event_framelayout, EventImageFragment.class, R.id.event_image_view);
        main.findViewById(R.id.save_gray_btn).performClick();
        sees(main, R.id.event_framelayout, EventSaveFragment.class, R.id.event_save_btn);
        // Switching back to the device list tab gives the later sections a loaded list to click.
        DataFragment.dataFragment.switchTablayout(DataFragment.NotifiSystemListPage);
        ExpandableListView list = deviceList(main);

        // Settings of each device, through the settings screen's own page switch.
        IMainActivityCallback.page[] video = {FeatureSettings, Camera, VideoSize, MotionDetection, Notifications,
                MuteSettings, AccountSettings, AccountSettings_updateEmail, AccountSettings_updatePassword,
                AdavancedSettings, RenameSystemSettings, ManageMultipeUsers, AddUsers, ChimeSelections, SettingPage};
        // The alert hub's pages differ from the doorbell's, so each device gets its own order.
        // Both orders end on SettingPage.
        IMainActivityCallback.page[] alert = {AdavancedSettings, AddNotifiAccessory, nameNewAccessory,
                nameNewAccessorySuccess, FeatureSettings, SettingPage};
        // The identity check pages == video picks the device whose settings button is pressed, so
        // each array is paired with its device.
        for (IMainActivityCallback.page[] pages : new IMainActivityCallback.page[][]{video, alert}) {
            group(list, pages == video ? "Front Door" : "Hallway Alert").findViewById(R.id.group_setting).performClick();
            NotifiSettingsActivity settings = (NotifiSettingsActivity) open(main).get();
            sees(settings, R.id.frame_layout_notifi_set, NotifiSystemSettingFragment.class, R.id.setting_feature);
            for (IMainActivityCallback.page p : pages) {
                settings.switchPage(p);
                // A page missing from KEYS makes KEYS.get return null, which throws
                // NullPointerException when unboxed into sees' int parameter. Any page added to
                // the arrays needs an entry in the table below.
                sees(settings, R.id.frame_layout_notifi_set, PAGES.get(p), KEYS.get(p));
            }
        }

        // Accessory screen from the alert's first accessory, and its rename page.
        int hub = index(list, "Hallway Alert");
        // The adapter builds child 0 of the hub group fresh, and clicking it starts the accessory
        // screen.
        list.getExpandableListAdapter().getChildView(hub, 0, false, null, list).performClick();
        AccessoryActivity accessory = (AccessoryActivity) open(main).get();
        sees(accessory, R.id.frame_layout_notifi_set, AccessorySettingFragment.class, R.id.setting_Sounds);
        accessory.findViewById(R.id.setting_accessory_rename).performClick();
        sees(accessory, R.id.frame_layout_notifi_set, RenameAccessoryFragment.class, R.id.accessoryNameEdt);
        // Back pops the rename page, and sees confirms the accessory settings page has returned.
        accessory.onBackPressed();
        sees(accessory, R.id.frame_layout_notifi_set, AccessorySettingFragment.class, R.id.setting_Sounds);

        // Add-device wizard from the list's footer, through each of its pages (not Updata: nothing
        // switches to it, and it polls the cloud until a migrated device turns up).
        ListAdapter rows = list.getAdapter();
        // The list adapter's last flat row is the footer that holds the add-device button, so it
        // is built from the adapter here.
        rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.addNotifiSystemBtn).performClick();
        NotifiInitActivity init = (NotifiInitActivity) open(main).get();
        sees(init, R.id.initDeviceFramelayout, initDeviceOverviewFragment.class, R.id.overviewContent);
        Object[][] steps = {{IinitDeviceActivityCallback.page.connectToNetwork, initDeviceCTNFragment.class, R.id.ctn_btn},
                {IinitDeviceActivityCallback.page.wifiList, initDeviceWifilistFragment.class, R.id.wifilist_listview},
                {IinitDeviceActivityCallback.page.password, initDevicePasswordFragment.class, R.id.password_continue},
                {IinitDeviceActivityCallback.page.nameNotifiSystem, initDeviceNamedFragment.class, R.id.name_continue},
                {IinitDeviceActivityCallback.page.Result, initDeviceResultFragment.class, R.id.result_btn_next}};
        // The Wi-Fi list is handed in before the wizard reaches the wifiList page, so that page
        // has one row to show and check.
        init.setWiFiListFromNotifiSystem(new ArrayList<>(List.of(new WifiInfo("HomeNet", 80, false))));
        // Steps run in wizard order, and each one checks its page's fragment and key view.
        for (Object[] step : steps) {
            init.switchPage((IinitDeviceActivityCallback.page) step[0]);
            sees(init, R.id.initDeviceFramelayout, (Class<?>) step[1], (Integer) step[2]);
            if (step[0] == IinitDeviceActivityCallback.page.wifiList) assertEquals("HomeNet",
                    ((TextView) row(init.findViewById(R.id.wifilist_listview), 0).findViewById(R.id.wifi_ssid)).getText().toString());
        }

        // About: the legal menu, the document list and its three documents, feedback.
        main.findViewById(R.id.aboutBtn).performClick();
        LegalActivity legal = (LegalActivity) open(main).get();
        sees(legal, LegalActivity.frame_id, LegalNavFragment.class, R.id.Legal_info_btn);
        legal.findViewById(R.id.Legal_info_btn).performClick();
        // Each document row opens its PDF page, and Back returns to the document list before the
        // next row is clicked.
        for (int doc : new int[]{R.id.privacy_policy, R.id.terms_of_use, R.id.premium_service_agreement}) {
            sees(legal, LegalActivity.frame_id, LegalTypeFragment.class, doc);
            legal.findViewById(doc).performClick();
            sees(legal, LegalActivity.frame_id, LegalPdfFragment.class, R.id.pdf_view);
            legal.onBackPressed();
        }
        // A second Back leaves the document list and returns to the legal menu, where feedback is
        // reached.
        legal.onBackPressed();
        sees(legal, LegalActivity.frame_id, LegalNavFragment.class, R.id.feedback_btn);
        legal.findViewById(R.id.feedback_btn).performClick();
        sees(legal, LegalActivity.frame_id, FeedbackFragment.class, R.id.feedback_content_column);

        // Live view and the motion-zone screen as NotifiApp opens them, one after the other.
        String sip = null;
        // The last NotifiVideo in the data supplies the SIP account. If there is none, sip stays
        // null and is passed on as null.
        for (INotifiSystem d : MainActivity.StaticData.getDatas())
            if (d instanceof NotifiVideo) sip = ((NotifiVideo) d).getSipAccount();
        // MainActivity.app is a static field, and each make…Call starts a screen from main, which
        // open then builds.
        MainActivity.app.makeLivefeedCall(sip);
        ActivityController<Activity> call = open(main);
        assertTrue(call.get() instanceof CallActivity);
        assertTrue(call.get().findViewById(R.id.pushToTalkBtn).isShown());
        // The call screen is torn down before the motion call starts, so the two screens do not
        // overlap.
        call.pause().stop().destroy();
        MainActivity.app.makeMotionCall(sip);
        ActivityController<Activity> zone = open(main);
        assertTrue(zone.get() instanceof MotionActivity);
        assertTrue(zone.get().findViewById(R.id.selected_area).isShown());
        zone.pause().stop().destroy();

        // The two notices, opened by the plain intents their callers build. (NotificationReceiverextends,
        // not in the manifest and started by nothing, shows activity_main, whose list page casts its host
        // to MainActivity, so it cannot host that layout.)
        assertTrue(Robolectric.buildActivity(FirmwareUpdateActivity.class, new Intent(main, FirmwareUpdateActivity.class))
                .setup().get().findViewById(R.id.firmware_button).isShown());
        // These screens are built directly with explicit intents and checked by one visible button
        // each.
        assertTrue(Robolectric.buildActivity(DownloadNewAppActivity.class, new Intent(main, DownloadNewAppActivity.class))
                .setup().get().findViewById(R.id.download_new_app_btn).isShown());
    }

    @Test
    public void timePickerHandsTheChosenTimeToTheSettingsPage() throws Exception {
        // launch returns the sign-in screen because setUp logged out.
        MainActivity main = logIn((AuthActivity) StandIns.launch());
        ExpandableListView list = deviceList(main);

        // The doorbell's weekday mute start, set with the time picker of a 24-hour phone (the
        // settings tests set times with the option wheels of a 12-hour phone); the page shows it.
        group(list, "Front Door").findViewById(R.id.group_setting).performClick();
        NotifiSettingsActivity settings = (NotifiSettingsActivity) open(main).get();
        settings.switchPage(MuteSettings);
        sees(settings, R.id.frame_layout_notifi_set, MuteSettingsFragment.class, R.id.setting_mute_weekday);
        settings.findViewById(R.id.setting_mute_weekday).performClick();
        TextView start = settings.findViewById(R.id.setting_mute_start_weekday);
        assertTrue(start.isShown());
        // The phone's clock format is set to 24-hour before the picker opens, so the dialog is
        // built for a 24-hour phone.
        android.provider.Settings.System.putString(settings.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
        start.performClick();
        AlertDialog clock = ShadowAlertDialog.getLatestAlertDialog();
        // The first TimePicker in the dialog's view tree is the one the app's listener reads.
        TimePicker time = views(clock.getWindow().getDecorView(), TimePicker.class).get(0);
        time.setHour(9);
        time.setMinute(15);
        // OK hands the picker's 9:15 to the app's listener. The page shows it in its own format,
        // "09:15 AM", whatever the phone's format is.
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:15 AM", start.getText().toString());
        // The choice must be queued as a pending settings change, not only shown on screen.
        assertTrue(MainActivity.currentSetting.hasTransactions());
    }

    /**
     * Both maps are keyed by settings page and filled together from one table, so a page listed
     * there has both a class and a key.
     */
    static final Map<IMainActivityCallback.page, Class<?>> PAGES = new HashMap<>();
    static final Map<IMainActivityCallback.page, Integer> KEYS = new HashMap<>();
    static {
        Object[][] t = {{FeatureSettings, FeatureSettingsFragment.class, R.id.camera_feature},
                {Camera, CameraFragment.class, R.id.camera_frame},
                {VideoSize, VideoSizeFragment.class, R.id.camera_video_item_01},
                {MotionDetection, MotionDetectionFragment.class, R.id.camera_motion_detection_high},
                {Notifications, NotificationsFragment.class, R.id.notification_setting_push_notification},
                {MuteSettings, MuteSettingsFragment.class, R.id.setting_mute_weekday},
                {AccountSettings, AccountSettingsFragment.class, R.id.setting_password_update},
                {AccountSettings_updateEmail, AccountSettingsUpdateEmailFragment.class, R.id.new_email_edt},
                {AccountSettings_updatePassword, AccountSettingsUpdatePasswordFragment.class, R.id.reset_password_edt_new},
                {AdavancedSettings, AdavanceSettingFragment.class, R.id.setting_adavanced_factory_reset},
                {RenameSystemSettings, RenameFragment.class, R.id.reNameEdt},
                {ManageMultipeUsers, ManageMultiUsersFragment.class, R.id.add_viewers},
                {AddUsers, AddUsersFragment.class, R.id.invite_email},
                {ChimeSelections, ChimeSelectionsFragment.class, R.id.setting_chime_mechanical},
                {AddNotifiAccessory, AddNotifiAccessoryFragment.class, R.id.setting_add_accessory_btn},
                {nameNewAccessory, nameNewAccessoryFragment.class, R.id.nameAccessoryEdtTxt},
                {nameNewAccessorySuccess, nameNewAccessorySuccessFragment.class, R.id.nextBtn},
                {SettingPage, NotifiSystemSettingFragment.class, R.id.setting_feature}};
        // Rows are {page, fragment class, key view id}. The casts fail at class load if a row's
        // order is wrong.
        for (Object[] r : t) {
            PAGES.put((IMainActivityCallback.page) r[0], (Class<?>) r[1]);
            KEYS.put((IMainActivityCallback.page) r[0], (Integer) r[2]);
        }
    }

    /** The position of the device row with the given name in the device list. */
    static int index(ExpandableListView list, String name) {
        // Each group view is built fresh to read its name. contentEquals compares the CharSequence
        // without converting the name first.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            if (name.contentEquals(((TextView) group(list, i).findViewById(R.id.group_name)).getText())) return i;
        // A missing name fails the test here, so callers never see -1.
        throw new AssertionError("no row " + name);
    }

    static View group(ExpandableListView list, int i) {
        // The adapter builds a new view, not the list's on-screen child, so clicks reach the
        // listeners the adapter sets.
        return list.getExpandableListAdapter().getGroupView(i, false, null, list);
    }

    static View group(ExpandableListView list, String name) {
        return group(list, index(list, name));
    }

    /** Logs in as the seed user on the sign-in screen and opens the main screen it leads to. */
    static MainActivity logIn(AuthActivity auth) throws Exception {
        ((EditText) auth.findViewById(R.id.emailEdt)).setText("seed@example.com");
        ((EditText) auth.findViewById(R.id.passwordEdt)).setText("Passw0rd!");
        // Login is pressed with a real down and up touch pair, not performClick, so the button
        // handles it as a finger press.
        tap(auth.findViewById(R.id.loginBtn));
        // The sign-in screen finishes when login succeeds, and only then has the main screen been
        // started.
        StandIns.waitFor("login", 20000, auth::isFinishing);
        return (MainActivity) open(auth).get();
    }

    /** The main screen's device list, once it shows the seed user's two devices. */
    static ExpandableListView deviceList(MainActivity main) throws InterruptedException {
        sees(main, R.id.fragment_data_tab_layout, NotifiSystemFragment.class, R.id.notifisystemlistview);
        ExpandableListView list = main.findViewById(R.id.notifisystemlistview);
        // Exactly two groups are expected, the seed user's two devices. Any other count makes the
        // wait time out.
        StandIns.waitFor("the device list", 20000, () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 2);
        return list;
    }

    /** The views of the given type under a view, in layout order. */
    static <T> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A matching view is added without searching its children, so a match nested inside
        // another match is not returned.
        if (type.isInstance(v)) found.add(type.cast(v));
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    /** The activity the given one started last, built as the system would, with its controller. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, so the built screen is on screen when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits until the container holds a page of the given type with its key view on screen. */
    static void sees(Activity a, int container, Class<?> type, int key) throws InterruptedException {
        // Both the fragment class and a shown key view are needed, because the old page's views
        // can linger until the switch completes.
        StandIns.waitFor(type.getSimpleName() + " with its key view", 10000, () -> type.isInstance(fragmentIn(a, container))
                && a.findViewById(key) != null && a.findViewById(key).isShown());
    }

    static Object fragmentIn(Activity a, int container) {
        // Support-library screens are searched through nested fragment managers, while other
        // screens look only at their framework fragment manager.
        return a instanceof FragmentActivity ? find(((FragmentActivity) a).getSupportFragmentManager(), container)
                : a.getFragmentManager().findFragmentById(container);
    }

    static Fragment find(FragmentManager fm, int container) {
        Fragment f = fm.findFragmentById(container);
        // Only added fragments' child managers are searched, depth first, and the loop stops at
        // the first fragment found.
        for (int i = 0; f == null && i < fm.getFragments().size(); i++)
            if (fm.getFragments().get(i).isAdded()) f = find(fm.getFragments().get(i).getChildFragmentManager(), container);
        return f;
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static void tap(View v) {
        // Both events share the same downTime t, and the up comes 50 ms later at point (1,1),
        // inside the view, so the view sees a short complete press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
