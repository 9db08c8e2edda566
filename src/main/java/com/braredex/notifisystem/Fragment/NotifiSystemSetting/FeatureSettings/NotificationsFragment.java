/*
 * Shows and edits the notification settings: a push switch, two mutually exclusive switches for
 * always-on and scheduled mode, seven weekday toggles, start and stop times, and an email switch.
 * onCreateView builds thData from MainActivity.currentSetting's notification setting and binds
 * every view to it. Each later change edits thData and writes it back with SetNotificationSetting.
 * Times live in thData.DailySchedule as start hour, start minute, stop hour and stop minute, and
 * also in the NotificationSettingTimerange mirror, and the labels show them in 12-hour form. The
 * host must implement IMainActivityCallback and be a NotifiSettingsActivity, whose save button
 * this fragment takes over to check and commit the pending changes.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Component.Timepicker.HeathCoTimpickerImpl;
import com.braredex.notifisystem.Component.Timepicker.IHeathCoTimepicker;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotificationSetting;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings - Notifications
 */
public class NotificationsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach from the attaching context and cleared in onDetach. It is also cast to
     * Context when the wheel pickers are built, which holds because onAttach stores the context
     * object itself here.
     */
    private IMainActivityCallback mListener;
    /**
     * Working copy of the notification setting. Every listener edits it and then hands it to
     * MainActivity.currentSetting.SetNotificationSetting.
     */
    NotificationSetting thData;
    ConstraintLayout setting_notification_item_01;
    ConstraintLayout notification_setting_push_notification_layout;
    ConstraintLayout notification_setting_always_layout;
    ConstraintLayout notification_setting_scheduled_layout;
    Switch pushNotificationSwitch;
    Switch alwaysSwitch;
    Switch scheduleSwitch;
    /**
     * Visible only in scheduled mode; onCreateView and scheduleOnChange switch it.
     */
    ConstraintLayout notification_setting_scheduled_week_layout;
    ConstraintLayout notification_setting_start_notifications_layout;
    ConstraintLayout notification_setting_stop_notifications_layout;
    /**
     * Shown when scheduled mode is off and hidden when it is on; only scheduleOnChange changes it.
     */
    ConstraintLayout notification_setting_email_layout;

    Switch notification_setting_email;
    TextView notification_setting_start_notifications;
    TextView notification_setting_stop_notifications;
    Button notification_setting_week_sunday;
    Button notification_setting_week_monday;
    Button notification_setting_week_tuesday;
    Button notification_setting_week_wednesday;
    Button notification_setting_week_thursday;
    Button notification_setting_week_friday;
    Button notification_setting_week_saturday;

    private static final boolean isUser24Hour =false;
    TextView startNotifications;
    TextView stopNotifications;
    /**
     * Mirror of the four DailySchedule values, filled in onCreateView and updated by the pickers.
     * onTimeChange formats the labels from this mirror, not from thData.
     */
    final NotificationSettingTimerange notificationSettingTimerange = new NotificationSettingTimerange();

    /**
     * Turning push off redraws the time labels first. After the flag is stored, the weekday
     * buttons are recolored because they show as enabled only while push is on.
     */
    CompoundButton.OnCheckedChangeListener pushNotificationOnChange = (compoundButton, checked) -> {
        if (!checked)
        {
            onTimeChange();
        }
        thData.SendPushFlag = checked;
        MainActivity.currentSetting.SetNotificationSetting(thData);
        DayByDayFlagColor();
    };
    /**
     * Keeps the two mode switches opposite. setChecked on the schedule switch fires
     * scheduleOnChange only when its state actually changes, so the pair settles after one bounce
     * instead of looping.
     */
    CompoundButton.OnCheckedChangeListener AlwaysOnChange = (compoundButton, isChecked) -> {

        thData.AlwaysOnFlag = isChecked;
        if (isChecked) {
            onTimeChange();
        }
        scheduleSwitch.setChecked(!isChecked);
        MainActivity.currentSetting.SetNotificationSetting(thData);
    };
    CompoundButton.OnCheckedChangeListener SendEmailFlagOnChange = (compoundButton, isChecked) -> {
        thData.SendEmailFlag = isChecked;
        MainActivity.currentSetting.SetNotificationSetting(thData);
    };
    /**
     * Both branches set AlwaysOnFlag to the opposite of the schedule state. Example: turning
     * schedule on sets the flag false and unchecks always. AlwaysOnChange then sets the flag false
     * again and calls setChecked(true) on this already-checked switch, which fires nothing.
     * Finally the week layout shows and the email layout hides.
     */
    CompoundButton.OnCheckedChangeListener scheduleOnChange = (compoundButton, isChecked) -> {
        if (!isChecked) {
            thData.AlwaysOnFlag = !isChecked;
            onTimeChange();
            // The always switch is flipped only when it matches this one, so a switch that is
            // already opposite does not run its listener again.
            if (alwaysSwitch.isChecked() == isChecked)
                alwaysSwitch.setChecked(!isChecked);
            MainActivity.currentSetting.SetNotificationSetting(thData);
            notification_setting_scheduled_week_layout.setVisibility(View.GONE);
            notification_setting_email_layout.setVisibility(View.VISIBLE);
        } else {
            thData.AlwaysOnFlag = !isChecked;
            if (alwaysSwitch.isChecked() == isChecked)
                alwaysSwitch.setChecked(!isChecked);
            MainActivity.currentSetting.SetNotificationSetting(thData);
            notification_setting_scheduled_week_layout.setVisibility(View.VISIBLE);
            notification_setting_email_layout.setVisibility(View.GONE);
        }
    };

    public NotificationsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Editing starts from a new NotificationSetting built from the current one, so changes
        // reach currentSetting only through SetNotificationSetting.
        thData = new NotificationSetting(MainActivity.currentSetting.GetNotificationSetting());

        setting_notification_item_01 =v.findViewById(R.id.setting_notification_item_01);
        notification_setting_push_notification_layout =v.findViewById(R.id.notification_setting_push_notification_layout);
        notification_setting_always_layout =v.findViewById(R.id.notification_setting_always_layout);
        notification_setting_scheduled_layout =v.findViewById(R.id.notification_setting_scheduled_layout);
        notification_setting_scheduled_week_layout =v.findViewById(R.id.notification_setting_scheduled_week_layout);
        notification_setting_start_notifications_layout =v.findViewById(R.id.notification_setting_start_notifications_layout);
        notification_setting_stop_notifications_layout =v.findViewById(R.id.notification_setting_stop_notifications_layout);
        notification_setting_email_layout =v.findViewById(R.id.notification_setting_email_layout);

        pushNotificationSwitch = (Switch) v.findViewById(R.id.notification_setting_push_notification);
        pushNotificationSwitch.setChecked(thData.SendPushFlag);

        // The mode listeners are attached before the stored AlwaysOnFlag is applied. Applying it
        // runs them wherever a switch state changes, and they then set the email layout's
        // visibility and write thData back.
        alwaysSwitch = (Switch) v.findViewById(R.id.notification_setting_always);
        alwaysSwitch.setOnCheckedChangeListener(AlwaysOnChange);
        scheduleSwitch = (Switch) v.findViewById(R.id.notification_setting_scheduled);
        scheduleSwitch.setOnCheckedChangeListener(scheduleOnChange);

        alwaysSwitch.setChecked(thData.AlwaysOnFlag);
        scheduleSwitch.setChecked(!thData.AlwaysOnFlag);

        // Set directly as well, so the week layout is right even when the setChecked calls above
        // changed no state and fired no listener.
        if(thData.AlwaysOnFlag)
            notification_setting_scheduled_week_layout.setVisibility(View.GONE);
        else
            notification_setting_scheduled_week_layout.setVisibility(View.VISIBLE);

        // Attached only after the stored value is applied, so loading it neither redraws the
        // labels nor writes the setting.
        pushNotificationSwitch.setOnCheckedChangeListener(pushNotificationOnChange);

        notification_setting_start_notifications = (TextView)v.findViewById(R.id.notification_setting_start_notifications);
        // The time labels open a picker only while push is on and scheduled mode is active.
        notification_setting_start_notifications.setOnClickListener(skui -> onclickStartNotification());

        notification_setting_stop_notifications = (TextView)v.findViewById(R.id.notification_setting_stop_notifications);
        notification_setting_stop_notifications.setOnClickListener(skui -> onclickStopNotification());

        notification_setting_week_sunday = (Button)v.findViewById(R.id.notification_setting_week_sunday);
        // All seven weekday buttons route to onClick, which tells them apart by view id.
        notification_setting_week_sunday.setOnClickListener(this);
        notification_setting_week_monday = (Button)v.findViewById(R.id.notification_setting_week_monday);
        notification_setting_week_monday.setOnClickListener(this);
        notification_setting_week_tuesday = (Button)v.findViewById(R.id.notification_setting_week_tuesday);
        notification_setting_week_tuesday.setOnClickListener(this);
        notification_setting_week_wednesday = (Button)v.findViewById(R.id.notification_setting_week_wednesday);
        notification_setting_week_wednesday.setOnClickListener(this);
        notification_setting_week_thursday = (Button)v.findViewById(R.id.notification_setting_week_thursday);
        notification_setting_week_thursday.setOnClickListener(this);
        notification_setting_week_friday = (Button)v.findViewById(R.id.notification_setting_week_friday);
        notification_setting_week_friday.setOnClickListener(this);
        notification_setting_week_saturday = (Button)v.findViewById(R.id.notification_setting_week_saturday);
        notification_setting_week_saturday.setOnClickListener(this);


        // DailySchedule must hold at least four entries: start hour, start minute, stop hour, stop
        // minute, with hours 0-23 as the pickers write them.
        notificationSettingTimerange.hourStart[0] =  thData.DailySchedule[0];
        notificationSettingTimerange.minuteStart[0] = thData.DailySchedule[1];
        notificationSettingTimerange.hourStop[0] =  thData.DailySchedule[2];
        notificationSettingTimerange.minuteStop[0] = thData.DailySchedule[3];
        try{
            if(notification_setting_start_notifications!=null){
                // 12-hour display: hours 0 and 12 show as 12, other hours as hour mod 12, and
                // hour/12 picks AM or PM. Example: 13:05 gives 01:05 PM and 0:30 gives 12:30 AM.
                notification_setting_start_notifications.setText(String.format("%s:%s %s", padTwoDigits(notificationSettingTimerange.hourStart[0] == 0 || notificationSettingTimerange.hourStart[0] == 12 ? 12 : notificationSettingTimerange.hourStart[0] % 12), padTwoDigits(notificationSettingTimerange.minuteStart[0]), notificationSettingTimerange.hourStart[0] / 12 == 0 ? getString(R.string.AM_Text) : getString(R.string.PM_Text)));
            }
            if(notification_setting_stop_notifications!=null) {
                notification_setting_stop_notifications.setText(String.format("%s:%s %s", padTwoDigits(notificationSettingTimerange.hourStop[0] == 0 || notificationSettingTimerange.hourStop[0] == 12 ? 12 : notificationSettingTimerange.hourStop[0] % 12), padTwoDigits(notificationSettingTimerange.minuteStop[0]), notificationSettingTimerange.hourStop[0] / 12 == 0 ? getString(R.string.AM_Text) : getString(R.string.PM_Text)));
            }
        }
        catch (NullPointerException nullPointerException)
        {
            // If formatting throws NullPointerException, each bound label falls back to 12:00
            // followed directly by the AM text, with no space between them.
            if (notification_setting_start_notifications != null)
            {
                String showText = "12:00" + getString(R.string.AM_Text);
                notification_setting_start_notifications.setText(showText);
            }
            if (notification_setting_stop_notifications != null)
            {
                String showText = "12:00" + getString(R.string.AM_Text);
                notification_setting_stop_notifications.setText(showText);
            }
        }

        notification_setting_email = (Switch) v.findViewById(R.id.notification_setting_email);
        notification_setting_email.setChecked(thData.SendEmailFlag);
        // As with push, the listener is attached after the stored value is applied, so loading it
        // writes nothing.
        notification_setting_email.setOnCheckedChangeListener(SendEmailFlagOnChange);

        // Takes over the host's save button for this page.
        initSaveClick();
        DayByDayFlagColor();
        // Runs after all the initial setChecked calls above, some of which call
        // SetNotificationSetting through the mode listeners.
        MainActivity.currentSetting.resetTransactions();
        // Needs mListener, which onAttach sets before the view is created. The toggle runs on a
        // new thread.
        new Thread(() -> mListener.toggleLoading(false)).start();

        // Only a NotifiSettingsActivity host gets its left title text set to Cancel; for any other
        // host the class name is just logged.
        if(getActivity() instanceof NotifiSettingsActivity){
            NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
            activity.setTitleLeftText(NotifiSettingsActivity.Cancel);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + this.getClass().getName());
        }
        return v;
    }

    /**
     * Opens a start-time picker only when push is on and the mode is scheduled. With
     * StaticData.is24() true it uses HeathCoTimpickerImpl seeded from the mirror. Its result
     * updates the mirror and DailySchedule[0] and [1], writes the setting and redraws both labels.
     * Otherwise the three-wheel picker opens.
     */
    void onclickStartNotification() {
        if (thData.SendPushFlag && !thData.AlwaysOnFlag) {
            if (MainActivity.StaticData.is24()) {
                IHeathCoTimepicker heathCoTimepicker = new HeathCoTimpickerImpl(getContext(), notificationSettingTimerange.hourStart[0],notificationSettingTimerange.minuteStart[0], false);
                heathCoTimepicker.setTimeChangeListener((hour, minuteInterval) -> {
                    notificationSettingTimerange.hourStart[0] = hour;
                    notificationSettingTimerange.minuteStart[0] = minuteInterval;
                    Log.d("TimePicker", String.format("%d:%d", notificationSettingTimerange.hourStart[0], notificationSettingTimerange.minuteStart[0]));
                    thData.DailySchedule[0] = hour;
                    thData.DailySchedule[1] = minuteInterval;
                    MainActivity.currentSetting.SetNotificationSetting(thData);
                    // Redraws both labels from the mirror values updated just above.
                    this.onTimeChange();
                });
                heathCoTimepicker.show();
            } else {
                //Time picker
                onclickStartNotification2();
            }
        }
    }
    /**
     * Log tag for the wheel picker selections.
     */
    private static final String ELECTRONIC_CHECK = "ElectronicCheck";
    /**
     * | Converts the AM/PM, hour and minute wheels to a 0-23 start hour and minute
     */
    private OptionsPickerView.OnOptionsSelectListener startNotificationOnOptionsSelectListener = (option1, option2, option3, v) -> {
        // option1 is 0 for AM and 1 for PM, and option2 indexes the labels 1 to 12, so
        // (option2+1)%12 turns 12 into 0. Examples: PM with label 3 (option2 2) gives 15, PM with
        // 12 gives 12, and AM with 12 gives 0.
        thData.DailySchedule[0] = (option1*12+(option2+1)%12)%24;
        thData.DailySchedule[1]= option3;
        notificationSettingTimerange.hourStart[0] = thData.DailySchedule[0];
        notificationSettingTimerange.minuteStart[0] = thData.DailySchedule[1];
        // Same 12-hour format as onTimeChange, built from the new DailySchedule values.
        notification_setting_start_notifications.setText(String.format("%s:%s %s", padTwoDigits(
                thData.DailySchedule[0] == 0 ||thData.DailySchedule[0] == 12?12:thData.DailySchedule[0]%12),padTwoDigits(thData.DailySchedule[1]), thData.DailySchedule[0]/12==0?getString(R.string.AM_Text):getString(R.string.PM_Text)));
        MainActivity.currentSetting.SetNotificationSetting(thData);
        Log.d(ELECTRONIC_CHECK, "options1=" + option1 + "/option2=" + option2 + "/option3=" + option3);
    };

    /**
     * | Time picker
     */
    void onclickStartNotification2()
    {
            // The wheels are seeded from DailySchedule rather than from the mirror.
            int hour = thData.DailySchedule[0];
            int minute = thData.DailySchedule[1];

            List<String> startNotificationsOptions1Items = new ArrayList<>();
            List<String> startNotificationsOptions2Items = new ArrayList<>();
            List<String> startNotificationsOptions3Items = new ArrayList<>();

            startNotificationsOptions1Items.add(getString(R.string.AM_Text));
            startNotificationsOptions1Items.add(getString(R.string.PM_Text));

            // Hour labels run 1 to 12 and minute labels 0 to 59, so a minute value is also its own
            // wheel index.
            for (int i=1;i<=12;i++)
                startNotificationsOptions2Items.add( i+"");
            for(int j=0;j<60;j++)
                startNotificationsOptions3Items.add(j + "");

            // The AM/PM wheel does not wrap, but the hour and minute wheels do. The preselection
            // inverts the listener's formula: hour 15 selects PM and index 2 (label 3), and hour 0
            // selects AM and index 11 (label 12).
            OptionsPickerView pvOptions = new OptionsPickerView.Builder((Context) mListener, startNotificationOnOptionsSelectListener)
                    .setOutSideCancelable(true)
                    .isCenterLabel(true)
                    .setSubmitText(getString(R.string.Done_Text))
                    .setCancelText(" ")
                    .setTitleText("")
                    .setLabels(" ", " ", " ")
                    .isCenterLabel(false) //Whether to only display the text of the selected item center
                    .setCyclic(false, true, true)
                    .setSelectOptions(hour/12==0?0:1, hour%12==0?11:hour%12-1, minute )
                    .isDialog(false)
                    .build();

            // Three independent wheels; on Done the listener receives the three selected indices.
            pvOptions.setNPicker(startNotificationsOptions1Items,startNotificationsOptions2Items,startNotificationsOptions3Items);
            pvOptions.show();
    }

    /**
     * Builds a fresh NotificationSetting with all three flags false, the schedule taken from the
     * mirror and an empty weekday array. It shares its name with the thData field, which Java
     * allows because methods and fields live in separate namespaces.
     */
    NotificationSetting thData()
    {
        NotificationSetting result = new NotificationSetting();
        result.SendPushFlag = false;
        result.AlwaysOnFlag = false;
        result.SendEmailFlag = false;
        result.DailySchedule = new int[]{notificationSettingTimerange.hourStart[0], notificationSettingTimerange.minuteStart[0], notificationSettingTimerange.hourStop[0], notificationSettingTimerange.minuteStop[0]};
        result.DayByDayFlag = new boolean[0];
        return result;
    }
    /**
     * Stop-time counterpart of onclickStartNotification. It uses the same push-on, scheduled-mode
     * condition and writes DailySchedule[2] and [3].
     */
    void onclickStopNotification() {
        if (thData.SendPushFlag && !thData.AlwaysOnFlag) {
                if (MainActivity.StaticData.is24()){
                    IHeathCoTimepicker heathCoTimepicker = new HeathCoTimpickerImpl(getContext(), notificationSettingTimerange.hourStop[0],notificationSettingTimerange.minuteStop[0], false);
                    heathCoTimepicker.setTimeChangeListener((hour, minuteInterval) -> {
                        notificationSettingTimerange.hourStop[0] = hour;
                        notificationSettingTimerange.minuteStop[0] = minuteInterval;
                        thData.DailySchedule[2] = notificationSettingTimerange.hourStop[0];
                        thData.DailySchedule[3] = notificationSettingTimerange.minuteStop[0];

                        Log.d("TimePicker", String.format("%d:%d", notificationSettingTimerange.hourStop[0], notificationSettingTimerange.minuteStop[0]));
                        MainActivity.currentSetting.SetNotificationSetting(thData);

                        // The qualified this reaches the fragment from inside the lambda; it calls
                        // the same onTimeChange as the start picker.
                        NotificationsFragment.this.onTimeChange();
                    });

                    heathCoTimepicker.show();

                } else
                    //Time picker
                    onclickEndNotification2();
        }

    }

    /*
    | Pads single digits with a leading zero, e.g. 9 -> 09
    */
    private String padTwoDigits(int num) {
        // Only values below 10 get a leading zero. Values of 10 and above pass through unchanged,
        // so 45 stays 45.
        if (num < 10) {
            return "0" + num;
        } else {
            return num + "";
        }
    }
    void ShowMessage()
    {
        // The dialog is built on the UI thread, so callers on other threads can use this method.
        // getActivity must still be non-null, so the fragment has to be attached. OK dismisses the
        // dialog.
        getActivity().runOnUiThread(() -> {
            IHeathCoDialog builder = new HeathCoDialogImpl(getContext());
            builder.setMessage(getContext().getString(R.string.TimeSectionFailure_Msg_text));
            builder.setOnClickListerner(IHeathCoDialog.ButtonType.OK, builder::dismiss,false);
            builder.show();
        });
    }
    /**
     * Each value sits at index 0 of a one-element array and starts at 0. The fragment's single
     * instance mirrors DailySchedule for label formatting.
     */
    class NotificationSettingTimerange{

        int[] hourStart = new int[]{0};
        int[] minuteStart = new int[]{0};

        int[] hourStop = new int[]{0};
        int[] minuteStop = new int[]{0};
    }

    boolean isBig(int hourBase, int minuteBase,int hourTarget, int minuteTarget)
    {
        // True only when the target time is strictly later than the base within one day; hours are
        // compared first and minutes only on equal hours. Examples: 8:30 to 8:31 is true, 8:30 to
        // 8:30 is false, and 9:00 to 8:59 is false.
        if(hourTarget>hourBase)
            return true;
        else if(hourTarget==hourBase)
            if(minuteTarget>minuteBase)
                return true;
            else
                return false;
        else
            return false;
    }

    /**
     * | Time change
     */
    void onTimeChange()
    {
        // Reformats both labels from the mirror with the same 12-hour rule as onCreateView. On
        // NullPointerException it shows 12:00 plus the AM text, resets DailySchedule to four zeros
        // and writes that back, so the stored schedule matches the fallback text.
        try {
            if(notification_setting_start_notifications!=null) {
                notification_setting_start_notifications.setText(String.format("%s:%s %s", padTwoDigits(notificationSettingTimerange.hourStart[0] == 0|| notificationSettingTimerange.hourStart[0] == 12?12 : notificationSettingTimerange.hourStart[0] % 12), padTwoDigits(notificationSettingTimerange.minuteStart[0]), notificationSettingTimerange.hourStart[0] / 12 == 0 ? getString(R.string.AM_Text) : getString(R.string.PM_Text)));
            }
            if(notification_setting_stop_notifications!=null) {
                notification_setting_stop_notifications.setText(String.format("%s:%s %s", padTwoDigits(notificationSettingTimerange.hourStop[0] == 0|| notificationSettingTimerange.hourStop[0] == 12?12 : notificationSettingTimerange.hourStop[0] % 12), padTwoDigits(notificationSettingTimerange.minuteStop[0]), notificationSettingTimerange.hourStop[0] / 12 == 0 ? getString(R.string.AM_Text) : getString(R.string.PM_Text)));
            }
        }
        catch (NullPointerException nullPointerException)
        {
            if(notification_setting_start_notifications!=null) {
                String showText = "12:00" + getString(R.string.AM_Text);
                notification_setting_start_notifications.setText(showText);
            }
            if(notification_setting_stop_notifications!=null) {
                String showText = "12:00" + getString(R.string.AM_Text);
                notification_setting_stop_notifications.setText(showText);
            }
            thData.DailySchedule = new int[]{0,0,0,0};
            MainActivity.currentSetting.SetNotificationSetting(thData);
        }
    }
    /**
     * | Change button color
     */
    private void DayByDayFlagColor(){
        // Indexes 0 to 6 map Sunday to Saturday, and the array must hold seven entries. A day
        // shows the enable color only when its flag and SendPushFlag are both true, so turning
        // push off greys every day. A null array leaves the colors as they are, and a
        // NullPointerException is printed and swallowed.
        try {
            if(thData.DayByDayFlag!=null) {
                if (thData.DayByDayFlag[0]&&thData.SendPushFlag)
                    notification_setting_week_sunday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnEnable));
                else
                    notification_setting_week_sunday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnDisable));
                if (thData.DayByDayFlag[1]&&thData.SendPushFlag)
                    notification_setting_week_monday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnEnable));
                else
                    notification_setting_week_monday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnDisable));
                if (thData.DayByDayFlag[2]&&thData.SendPushFlag)
                    notification_setting_week_tuesday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnEnable));
                else
                    notification_setting_week_tuesday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnDisable));
                if (thData.DayByDayFlag[3]&&thData.SendPushFlag)
                    notification_setting_week_wednesday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnEnable));
                else
                    notification_setting_week_wednesday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnDisable));
                if (thData.DayByDayFlag[4]&&thData.SendPushFlag)
                    notification_setting_week_thursday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnEnable));
                else
                    notification_setting_week_thursday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnDisable));

                if (thData.DayByDayFlag[5]&&thData.SendPushFlag)
                    notification_setting_week_friday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnEnable));
                else
                    notification_setting_week_friday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnDisable));

                if (thData.DayByDayFlag[6]&&thData.SendPushFlag)
                    notification_setting_week_saturday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnEnable));
                else
                    notification_setting_week_saturday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnDisable));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement IMainActivityCallback fails at once with a
        // RuntimeException naming the context.
        if(context instanceof IMainActivityCallback)
            mListener = (IMainActivityCallback)context;
        else
            throw new RuntimeException(context.toString() + " must implement IMainActivityCallback");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach mListener stays null until the next onAttach.
        mListener = null;
    }
    /**
     * Replaces the click listener of the host's save button, so the host must be a
     * NotifiSettingsActivity or the cast throws ClassCastException. On click, CheckSEtimeOK gates
     * the commit: if it passes, commitTransactions receives the activity. Otherwise a dialog shows
     * the time-section failure message, and its OK action does nothing further.
     */
    void initSaveClick(){
        Log.d("SaveClick","initSaveClick Notification");
        View.OnClickListener saveClick = skip -> {
            Log.d("SaveClick",  "click Save button Notification");
            NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
            if(MainActivity.currentSetting.CheckSEtimeOK()){
                MainActivity.currentSetting.commitTransactions(activity);
            }
            else{
                activity.runOnUiThread(() -> {
                    HeathCoDialogImpl builder = new HeathCoDialogImpl(activity);
                    builder.setMessage(NotificationsFragment.this.getString(R.string.TimeSectionFailure_Msg_text));
                    builder.setOnClickListerner(IHeathCoDialog.ButtonType.OK,  () -> {}, false);
                    builder.show();
                });
            }
        };
        ((NotifiSettingsActivity)getActivity()).activity_title_saveBtn_settings2.setOnClickListener(saveClick);
    }
    @Override
    public void onClick(View view) {
        // Each weekday button flips its own DayByDayFlag entry only while push is on, but the
        // setting is written and the colors redrawn in every case. Example: with push off, tapping
        // Monday leaves DayByDayFlag[1] unchanged but still calls SetNotificationSetting.
        switch (view.getId()) {
            case R.id.notification_setting_week_sunday:
                if (thData.SendPushFlag) {
                    thData.DayByDayFlag[0] = !thData.DayByDayFlag[0];
                }
                MainActivity.currentSetting.SetNotificationSetting(thData);
                DayByDayFlagColor();
                break;
            case R.id.notification_setting_week_monday:
                if (thData.SendPushFlag) {
                    thData.DayByDayFlag[1] = !thData.DayByDayFlag[1];
                }
                MainActivity.currentSetting.SetNotificationSetting(thData);
                DayByDayFlagColor();
                break;
            case R.id.notification_setting_week_tuesday:
                if (thData.SendPushFlag) {
                    thData.DayByDayFlag[2] = !thData.DayByDayFlag[2];
                }
                MainActivity.currentSetting.SetNotificationSetting(thData);
                DayByDayFlagColor();
                break;
            case R.id.notification_setting_week_wednesday:
                if (thData.SendPushFlag) {
                    thData.DayByDayFlag[3] = !thData.DayByDayFlag[3];
                }
                MainActivity.currentSetting.SetNotificationSetting(thData);
                DayByDayFlagColor();
                break;
            case R.id.notification_setting_week_thursday:
                if (thData.SendPushFlag) {
                    thData.DayByDayFlag[4] = !thData.DayByDayFlag[4];
                }
                MainActivity.currentSetting.SetNotificationSetting(thData);
                DayByDayFlagColor();
                break;
            case R.id.notification_setting_week_friday:
                if (thData.SendPushFlag) {
                    thData.DayByDayFlag[5] = !thData.DayByDayFlag[5];
                }
                MainActivity.currentSetting.SetNotificationSetting(thData);
                DayByDayFlagColor();
                break;
            case R.id.notification_setting_week_saturday:
                if (thData.SendPushFlag) {
                    thData.DayByDayFlag[6] = !thData.DayByDayFlag[6];
                }
                MainActivity.currentSetting.SetNotificationSetting(thData);
                DayByDayFlagColor();
                break;
        }
    }

    /**
     * | Time picker
     */
    void onclickEndNotification2()
    {
        // Stop-time counterpart of onclickStartNotification2, seeded from DailySchedule[2] and
        // [3]. Its listener writes those indices and the stop label.
        int hour = thData.DailySchedule[2];
        int minute = thData.DailySchedule[3];

        List<String> stopNotificationsOptions1Items = new ArrayList<>();
        List<String> stopNotificationsOptions2Items = new ArrayList<>();
        List<String> stopNotificationsOptions3Items = new ArrayList<>();

        stopNotificationsOptions1Items.add(getString(R.string.AM_Text));
        stopNotificationsOptions1Items.add(getString(R.string.PM_Text));

        for (int i=1;i<=12;i++)
            stopNotificationsOptions2Items.add( i+"");
        for(int j=0;j<60;j++)
            stopNotificationsOptions3Items.add(j + "");

        // Uses the same wheel setup, preselection and index mapping as the start picker.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder((Context) mListener, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                {
                    // Converts the AM/PM, hour and minute wheels to a 0-23 stop hour and minute
                    thData.DailySchedule[2] = (option1*12+(option2+1)%12)%24;
                    thData.DailySchedule[3]= option3;
                    notificationSettingTimerange.hourStop[0] = thData.DailySchedule[2];
                    notificationSettingTimerange.minuteStop[0] = thData.DailySchedule[3];
                    // Same 12-hour formatting as the start label; for example, stop hour 0 with
                    // minute 5 shows 12:05 AM.
                    notification_setting_stop_notifications.setText(String.format("%s:%s %s", padTwoDigits(
                            thData.DailySchedule[2] == 0 ||thData.DailySchedule[2] == 12?12:thData.DailySchedule[2]%12),padTwoDigits(thData.DailySchedule[3]), thData.DailySchedule[2]/12==0?getString(R.string.AM_Text):getString(R.string.PM_Text)));
                    MainActivity.currentSetting.SetNotificationSetting(thData);
                    Log.d(ELECTRONIC_CHECK, "options1=" + option1 + "/option2=" + option2 + "/option3=" + option3);
                }
            }
        })
                .setOutSideCancelable(true)
                .isCenterLabel(true)
                .setSubmitText(getString(R.string.Done_Text))
                .setCancelText(" ")
                .setTitleText("")
                .setLabels(" ", " ", " ")
                .isCenterLabel(false) //Whether to only display the text of the selected item center
                .setCyclic(false, true, true)
                .setSelectOptions(hour/12==0?0:1, hour%12==0?11:hour%12-1, minute )
                .isDialog(false)
                .build();

        pvOptions.setNPicker(stopNotificationsOptions1Items,stopNotificationsOptions2Items,stopNotificationsOptions3Items);
        pvOptions.show();
    }
}
