/*
 * Tests push notifications from start to finish against the cloud that StandIns.cloud() starts. A
 * test first triggers a device event through StandIns.call. pushFor then polls StandIns.state()
 * until a matching push for the seed account is recorded. deliver broadcasts that message as the
 * push service would and picks the posted notification by its text, and tap fires the
 * notification's content intent and returns the screen it starts. setUp runs before each test, so
 * every test begins logged in, with the device list on screen and no started activities still
 * queued.
 */
package com.braredex.notifisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.EventsTabFragment;
import com.braredex.notifisystem.SipRepository.CallActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Pushes the cloud stand-in sends, delivered as the push service would, shown and tapped. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The Robolectric application: it sends the push broadcasts, and its shadow records the
     * notifications and started activities that the helpers inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Logs the seed user in through the login screen; the app then starts logged in and hands pushes to MyHandler. */
    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh cloud, so the Pushes and Calls arrays it checks hold only what
        // that test caused.
        StandIns.cloud();
        MainActivity.StaticData.GetPhoneData(app);
        // LogOut runs before logIn, so no session from an earlier test carries over into this one.
        MainActivity.StaticData.LogOut();
        main = StandIns.logIn("seed@example.com");
        // Tests find rows and tap them by name, so they need the list loaded with the seed user's
        // devices first.
        StandIns.waitFor("the device list", 10000, () -> find(main.getWindow().getDecorView(), "Front Door") != null);
        // Clearing the queue means the first getNextStartedActivity in tap returns the screen the
        // notification opened, not the main screen that login started.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Waits for the push the cloud stand-in sends the seed user with this tag. */
    private static String pushFor(String tag) throws Exception {
        // A one-slot array lets the polling lambda hand its result back, since a lambda can only
        // capture effectively final locals.
        String[] found = new String[1];
        StandIns.waitFor("a " + tag + " push", 10000, () -> {
            try {
                // The whole Pushes array is scanned on every poll. A later match overwrites an
                // earlier one, so with two pushes of the same tag the one later in the array wins.
                JSONArray pushes = StandIns.state().getJSONArray("Pushes");
                for (int i = 0; i < pushes.length(); i++) {
                    JSONObject p = pushes.getJSONObject(i);
                    if (p.getString("Account").equals("seed@example.com") && p.getString("Message").startsWith(tag))
                        found[0] = p.getString("Message");
                }
                return found[0] != null;
            } catch (Exception e) {
                // JSON errors are rethrown as an unchecked AssertionError so they can leave the
                // lambda and fail the test instead of being swallowed.
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    /** Delivers the push as the push service does and returns the notification the user sees. */
    private Notification deliver(String message, String text) {
        // The intent is limited to the app's package and category, so only the app's own receiver
        // gets it, with the text in the "message" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("message", message));
        // The receiver and the notification it posts run on the main looper, which advances only
        // when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        // A notification matches only when its EXTRA_TEXT equals the text exactly. String.valueOf
        // turns a missing text into "null", which matches nothing, so such notifications are
        // skipped rather than throwing.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        throw new AssertionError("no notification reading " + text);
    }

    /** Taps the notification and returns the first screen started afterwards. */
    private Intent tap(Notification n) throws Exception {
        // This sends the notification's PendingIntent just as a tap in the notification shade
        // would.
        n.contentIntent.send();
        Intent[] started = new Intent[1];
        // The assignment inside the condition stores the started intent while it is tested for
        // null.
        StandIns.waitFor("a screen", 10000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The shown TextView reading exactly this text, or null. */
    private static View find(View v, String text) {
        // Depth-first, children in order, so the first visible match wins. A hidden view can still
        // match through its shown children, but never itself.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void bellPushOpensTheLiveViewOfTheRingingDoorbell() throws Exception {
        // The device posts a Doorbell event, and the cloud turns it into a push whose message
        // starts with the [bell] tag.
        StandIns.call("POST", "/stub/device/02a0b1c2d3e4/event", "{\"EventType\":\"Doorbell\"}");
        String push = pushFor("[bell]");
        // The message must carry the rung device's id before the SIP domain, because that part is
        // what identifies which doorbell to call.
        assertTrue(push, push.startsWith("[bell]02a0b1c2d3e4@sip.example;"));
        Notification bell = deliver(push, "Front Door: someone is at the door");
        StandIns.call("POST", "/stub/device/02b0c1d2e3f4/event", "{\"EventType\":\"Alert\"}");
        deliver(pushFor("[asry]"), "Hallway Alert: Front Door Sensor triggered");   // a later push keeps its own tap
        // The bell notification is tapped only after the alert push has been delivered.
        Intent call = tap(bell);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The call screen is built from the exact intent the tap produced, so it sees the extras
        // the notification put there.
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, call).setup();
        TextView name = screen.get().findViewById(R.id.activity_call_notifisystem_name2);
        StandIns.waitFor("the doorbell's name on the call screen", 10000, () -> name.getText().toString().equals("Front Door"));
        // The cloud must record exactly one call, to the doorbell's id, and mark it answered. A
        // second call or a call to the other device fails this.
        StandIns.waitFor("the call at the doorbell", 10000, () -> {
            try {
                JSONArray calls = StandIns.state().getJSONArray("Calls");
                return calls.length() == 1 && calls.getJSONObject(0).getString("Device").startsWith("02a0b1c2d3e4")
                        && calls.getJSONObject(0).getBoolean("Answered");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The call screen is destroyed so its call does not continue into later tests.
        screen.destroy();
    }

    @Test
    public void alertPushOpensTheEventsTab() throws Exception {
        // An Alert event on the hub device produces a push tagged [asry].
        StandIns.call("POST", "/stub/device/02b0c1d2e3f4/event", "{\"EventType\":\"Alert\"}");
        Notification n = deliver(pushFor("[asry]"), "Hallway Alert: Front Door Sensor triggered");
        Intent opened = tap(n);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Tab position 1 is the events tab, and the check below confirms the fragment it shows.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.fragment_data_tabs)).getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_data_tab_layout) instanceof EventsTabFragment);
        main.finish();                                                            // the app's screen is closed: the tap still opens it
        // Calling performDestroy through reflection runs the destroy callbacks of the finished
        // screen, so the second tap really finds no main screen alive.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performDestroy");
        assertEquals(MainActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    /** [dele] while the factory reset the user confirmed waits for its result: the list is fetched again; tapping opens MainActivity. */
    @Test
    public void deletePushDuringAFactoryResetRefreshesTheList() throws Exception {
        // find returns the name's TextView, and walking up its parents reaches the row view that
        // holds that device's settings button.
        View row = find(main.getWindow().getDecorView(), "Hallway Alert");
        while (row.findViewById(R.id.group_setting) == null) row = (View) row.getParent();
        row.findViewById(R.id.group_setting).performClick();
        // StandIns.next returns the settings screen that the click started from main.
        Activity settings = StandIns.next(main);
        settings.findViewById(R.id.setting_advance).performClick();
        // The advanced page appears only after the main looper runs the page switch, so the reset
        // button can be found only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.setting_adavanced_factory_reset).performClick();
        // Confirming the dialog starts the factory reset, which then waits for the cloud's [dele]
        // push.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Notification n = deliver(pushFor("[dele]"), "Hallway Alert has been reset and removed from your account.");
        String success = app.getString(R.string.Success_Text);
        // The reset's success dialog appears only after the push has arrived while the reset was
        // waiting.
        StandIns.waitFor("the success message", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // After the success dialog, the app starts MainActivity to reload the list.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The list was fetched again: the reset device has gone, while the other device is still
        // there.
        assertNull(find(main.getWindow().getDecorView(), "Hallway Alert"));
        assertNotNull(find(main.getWindow().getDecorView(), "Front Door"));
        assertEquals(MainActivity.class.getName(), tap(n).getComponent().getClassName());
    }
}
