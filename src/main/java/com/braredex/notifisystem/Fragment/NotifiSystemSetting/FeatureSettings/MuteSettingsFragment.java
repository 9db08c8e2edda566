/*
 * Edits the doorbell mute schedule on the settings screen. The screen has a two-hour mute switch,
 * weekday and weekend switches that show or hide their schedule panels, five Monday–Friday toggle
 * buttons, Saturday and Sunday checkboxes, and start/stop times for the weekday and weekend
 * ranges. onCreateView binds the views, then initTimeRange fetches a DoorbellMute from
 * MainActivity.currentSetting and copies its two four-slot ranges into muteSettingTimerange. Every
 * later edit writes to both that mirror and the DoorbellMute, hands the object back through
 * SetDoorbellMute and redraws the labels via onTimeChange. Nothing is checked while editing; the
 * host's save button runs CheckSEtimeOK and then commitTransactions.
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
import android.widget.CheckBox;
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
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.DoorbellMute;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the five weekday buttons and as checked-change listener for the
 * Saturday and Sunday boxes; the three switches use the separate lambda fields near the end
 * instead.
 */
public class MuteSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Constant false, so onTimeChange always formats labels in 12-hour form with an AM/PM suffix,
     * whichever picker MainActivity.StaticData.is24() selects.
     */
    public static final boolean isUser24Hour = false;


    /**
     * Local copy of the weekday and weekend ranges, used for the labels and as picker start
     * values; each number sits at index 0 of a one-element array, with hours 0–23 as the pickers
     * write them.
     */
    class MuteSettingTimerange
    {
        int[] hourStartAtWeekday =  new int[]{0};
        int[] minuteStartAtWeekday =  new int[]{0};

        int[] hourStopAtWeekday =  new int[]{0};
        int[] minuteStopAtWeekday =  new int[]{0};

        int[] hourStartAtWeekend =  new int[]{0};
        int[] minuteStartAtWeekend =  new int[]{0};

        int[] hourStopAtWeekend =  new int[]{0};
        int[] minuteStopAtWeekend =  new int[]{0};
    }

    /**
     * Monday to Friday in index order 0–4, matching Doorbell1_5[0..4] in onClick and
     * initTimeRange.
     */
    private Button[] notification_day = new Button[5];
    /**
     * Shared working copy of the mute settings, assigned in initTimeRange; every listener mutates
     * it and passes it to SetDoorbellMute, so they rely on it being set before the user can
     * interact.
     */
    DoorbellMute mDoorbellMute;
    CheckBox  week_saturday, week_sunday;
    TextView setting_mute_start_weekday, setting_mute_stop_weekday, setting_mute_start_weekend, setting_mute_end_weekend;

    private ConstraintLayout setting_mute_layout, setting_mute_timer_two_hours_layout;
    ConstraintLayout notification_setting_scheduled_week_layout, notification_setting_stop_notifications_layout, setting_mute_weekend_layout;
    private Switch setting_mute_timer_two_hours, setting_mute_weekday, setting_mute_weekend;
    final MuteSettingTimerange muteSettingTimerange =  new MuteSettingTimerange();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mute_settings, container, false);

        notification_day[0] = (Button) view.findViewById(R.id.mute_setting_week_monday);
        notification_day[1] = (Button) view.findViewById(R.id.mute_setting_week_tuesday);
        notification_day[2] = (Button) view.findViewById(R.id.mute_setting_week_wednesday);
        notification_day[3] = (Button) view.findViewById(R.id.mute_setting_week_thursday);
        notification_day[4] = (Button) view.findViewById(R.id.mute_setting_week_friday);

        setting_mute_layout = view.findViewById(R.id.setting_mute_layout);
        setting_mute_timer_two_hours_layout = view.findViewById(R.id.setting_mute_timer_two_hours_layout);
        setting_mute_timer_two_hours = view.findViewById(R.id.setting_mute_timer_two_hours);
        // setChecked runs before the listener is attached, so loading the saved state does not
        // call SetDoorbellMute.
        setting_mute_timer_two_hours.setChecked(MainActivity.currentSetting.getDoorbellMute2Hour());
        setting_mute_timer_two_hours.setOnCheckedChangeListener(two_hoursOnChange);

        setting_mute_weekday = view.findViewById(R.id.setting_mute_weekday);
        setting_mute_weekday.setChecked(MainActivity.currentSetting.getDoorbellMuteWeekday());
        setting_mute_weekday.setOnCheckedChangeListener(weekdayOnChange);

        setting_mute_weekend = view.findViewById(R.id.setting_mute_weekend);
        setting_mute_weekend.setChecked(MainActivity.currentSetting.getDoorbellMuteWeekend());
        setting_mute_weekend.setOnCheckedChangeListener(weekendOnChange);

        setting_mute_layout = view.findViewById(R.id.setting_mute_layout);
        setting_mute_timer_two_hours_layout = view.findViewById(R.id.setting_mute_timer_two_hours_layout);
        setting_mute_timer_two_hours = view.findViewById(R.id.setting_mute_timer_two_hours);
        notification_setting_scheduled_week_layout = view.findViewById(R.id.notification_setting_scheduled_week_layout);
        notification_setting_stop_notifications_layout = view.findViewById(R.id.notification_setting_stop_notifications_layout);
        setting_mute_weekend_layout = view.findViewById(R.id.setting_mute_weekend_layout);

        // Panels start with the same rule the weekday and weekend listeners apply later: shown
        // while the flag is on, GONE otherwise.
        notification_setting_scheduled_week_layout.setVisibility(MainActivity.currentSetting.getDoorbellMuteWeekday() ? View.VISIBLE : View.GONE);
        setting_mute_weekend_layout.setVisibility(MainActivity.currentSetting.getDoorbellMuteWeekend() ? View.VISIBLE : View.GONE);

        week_saturday = view.findViewById(R.id.setting_mute_Saturday);
        week_saturday.setOnCheckedChangeListener(this);
        week_sunday = view.findViewById(R.id.setting_mute_sunday);
        week_sunday.setOnCheckedChangeListener(this);

        // Must follow the listener registration above, since initTimeRange calls setChecked on
        // week_saturday and week_sunday; if a stored value differs from the box, onCheckedChanged
        // fires and calls SetDoorbellMute.
        initTimeRange(view);
        initSaveClick();
        // Runs only after all initial setChecked calls, so any SetDoorbellMute triggered during
        // setup comes before this reset rather than after it.
        MainActivity.currentSetting.resetTransactions();
        // toggleLoading(false) runs on a new background thread; it reads mListener, which onAttach
        // sets and onDetach clears.
        new Thread(() -> mListener.toggleLoading(false)).start();

        // Only a NotifiSettingsActivity host gets the Cancel text; any other host is just logged.
        if (getActivity() instanceof NotifiSettingsActivity)
            ((NotifiSettingsActivity)getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        else
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:"+getClass().getName());

        return view;
    }

    void initTimeRange(View view)
    {

        setting_mute_start_weekday  = view.findViewById(R.id.setting_mute_start_weekday);
        setting_mute_start_weekday.setOnClickListener(v -> onclickStartMuteSettingsAtWeekday());

        setting_mute_stop_weekday = view.findViewById(R.id.setting_mute_stop_weekday);
        setting_mute_stop_weekday.setOnClickListener(v -> onclickStopMuteSettingsAtWeekday());

        setting_mute_start_weekend = view.findViewById(R.id.setting_mute_start_weekend);
        setting_mute_start_weekend.setOnClickListener(v -> onclickStartMuteSettingsAtWeekend());

        setting_mute_end_weekend  = view.findViewById(R.id.setting_mute_end_weekend);
        setting_mute_end_weekend.setOnClickListener(v -> onclickStopMuteSettingsAtWeekend());

        // Fetched once per view creation; each range is laid out as start hour, start minute, stop
        // hour, stop minute, with Doorbell1_5Range for weekdays and Doorbell6_0Range for the
        // weekend.
        mDoorbellMute = MainActivity.currentSetting.GetDoorbellMute();



        muteSettingTimerange.hourStartAtWeekday[0] = mDoorbellMute.Doorbell1_5Range[0];
        muteSettingTimerange.minuteStartAtWeekday[0] = mDoorbellMute.Doorbell1_5Range[1];
        muteSettingTimerange.hourStopAtWeekday[0] = mDoorbellMute.Doorbell1_5Range[2];
        muteSettingTimerange.minuteStopAtWeekday[0] = mDoorbellMute.Doorbell1_5Range[3];

        muteSettingTimerange.hourStartAtWeekend[0] = mDoorbellMute.Doorbell6_0Range[0];
        muteSettingTimerange.minuteStartAtWeekend[0] = mDoorbellMute.Doorbell6_0Range[1];
        muteSettingTimerange.hourStopAtWeekend[0] = mDoorbellMute.Doorbell6_0Range[2];
        muteSettingTimerange.minuteStopAtWeekend[0] = mDoorbellMute.Doorbell6_0Range[3];

        // Doorbell6_0 index 0 is Saturday and index 1 is Sunday, as onCheckedChanged uses them.
        week_saturday.setChecked(mDoorbellMute.Doorbell6_0[0]);
        week_sunday.setChecked(mDoorbellMute.Doorbell6_0[1]);
        for(int i = 0;  i < notification_day.length; i++)
        {
            // Each button's color encodes its flag: blunBtnEnable when muted on that day,
            // blunBtnDisable otherwise; onClick keeps this in step on every toggle.
            notification_day[i].setOnClickListener(this);
            notification_day[i].setBackgroundColor(ContextCompat.getColor(getContext(), mDoorbellMute.Doorbell1_5[i] ? R.color.blunBtnEnable : R.color.blunBtnDisable));
        }

        // Draws the four labels from the mirror just filled.
        onTimeChange();
    }

    void initSaveClick()
    {
        // The host is cast to NotifiSettingsActivity because its activity_title_saveBtn_settings2
        // button carries the save action.
        NotifiSettingsActivity activity =  (NotifiSettingsActivity)getActivity();

        View.OnClickListener ocl = v -> {

             // Validation happens only here at save time, since the pickers accept any start/stop
             // pair; on failure an OK-only dialog is posted to the UI thread and nothing is
             // committed.
             if(!MainActivity.currentSetting.CheckSEtimeOK()) {
                 activity.runOnUiThread(() -> {
                     IHeathCoDialog dialog =  new HeathCoDialogImpl(activity);
                     dialog.setMessage(getString(R.string.TimeSectionFailure_Msg_text));
                     dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                     }, false);
                     dialog.show();
                 });
                 return;
             }
             // Reached only when CheckSEtimeOK passes; the host activity is passed along to the
             // commit.
             MainActivity.currentSetting.commitTransactions(activity);
        };

        activity.activity_title_saveBtn_settings2.setOnClickListener(ocl);
    }

    /**
     * Turns the three wheel positions from onclick12 into a 24-hour time. p1 is 0 for AM or 1 for
     * PM, p2 indexes the labels 1–12, and p3 is the minute. The hour formula maps label 12 to 0
     * before adding 12 for PM: PM "12" gives p2=11, (11+1)%12=0, 12+0=12 (noon); AM "12" gives 0;
     * PM "3" gives p2=2, 3, 15. type selects which of the four range pairs to overwrite; an
     * unknown type changes nothing but still stores and redraws.
     */
    void onclickSelect(int p1, int p2, int p3, String type) {
        //返回的分别是三个级别的选中位置
        if (type.equals("StartAtWeekday")) {
            muteSettingTimerange.hourStartAtWeekday[0] = (p1*12 + (p2+1)%12)%24;
            muteSettingTimerange.minuteStartAtWeekday[0] = p3;
            mDoorbellMute.Doorbell1_5Range[0] = muteSettingTimerange.hourStartAtWeekday[0];
            mDoorbellMute.Doorbell1_5Range[1] = muteSettingTimerange.minuteStartAtWeekday[0];
        }
        else if(type.equals("StopAtWeekday"))
        {
            muteSettingTimerange.hourStopAtWeekday[0] = (p1*12 + (p2+1)%12)%24;
            muteSettingTimerange.minuteStopAtWeekday[0] = p3;
            mDoorbellMute.Doorbell1_5Range[2] =  muteSettingTimerange.hourStopAtWeekday[0];
            mDoorbellMute.Doorbell1_5Range[3] = muteSettingTimerange.minuteStopAtWeekday[0];
        }
        else if (type.equals("StartAtWeekend")) {
            muteSettingTimerange.hourStartAtWeekend[0] = (p1*12 + (p2+1)%12)%24;
            muteSettingTimerange.minuteStartAtWeekend[0] = p3;
            mDoorbellMute.Doorbell6_0Range[0] = muteSettingTimerange.hourStartAtWeekend[0];
            mDoorbellMute.Doorbell6_0Range[1] = muteSettingTimerange.minuteStartAtWeekend[0];
        }
        else if(type.equals("StopAtWeekend"))
        {
            muteSettingTimerange.hourStopAtWeekend[0] = (p1*12 + (p2+1)%12)%24;
            muteSettingTimerange.minuteStopAtWeekend[0] = p3;
            mDoorbellMute.Doorbell6_0Range[2] = muteSettingTimerange.hourStopAtWeekend[0];
            mDoorbellMute.Doorbell6_0Range[3] = muteSettingTimerange.minuteStopAtWeekend[0];
        }
        // Runs for every type, so the DoorbellMute is handed back and the labels are redrawn after
        // each selection.
        MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
        onTimeChange();

    }
    /**
     * Opens a three-wheel AM/PM, hour and minute picker for 12-hour mode, preselected from a
     * 24-hour hour and minute, and routes the choice to onclickSelect with mtype naming the range.
     */
    void onclick12( final int hourOfDay, int m, String mtype  ) {
        List<String> amPmList = new ArrayList<>();
        List<String> options_n1 = new ArrayList<>();
        List<String> options_n2 = new ArrayList<>();

        amPmList.add(getString(R.string.AM_Text));
        amPmList.add(getString(R.string.PM_Text));

        // Hour labels run 1 to 12, so each wheel index equals its label minus one, which the hour
        // formula in onclickSelect relies on.
        for(int i = 1; i <= 12; i++)
            options_n1.add(""+i);
        for(int i = 0; i < 60; i++)
            options_n2.add(""+i);

        // mListener is cast to Context because onAttach stored the attaching context there; it is
        // null once the fragment is detached.
        OptionsPickerView opv = new OptionsPickerView.Builder((Context) mListener, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int p1, int p2, int p3, View v) {
                //返回的分别是三个级别的选中位置
                onclickSelect(p1, p2, p3, mtype);
            }
        }).setOutSideCancelable(true)
                .isCenterLabel(true)
                .setSubmitText(getString(R.string.Done_Text))//确定按钮文字
                .setCancelText(" ")
                .setTitleText("")
                .setLabels(" ", " ", " ")
                .isCenterLabel(false)
                .setCyclic(false, true, true)
                .setSelectOptions(hourOfDay/12 == 0 ? 0 : 1, hourOfDay % 12 == 0 ? 11 : hourOfDay % 12 - 1, m)
                .isDialog(false)
                .build();
        // The preselected positions invert onclickSelect: hour 15 gives wheel 1 (PM) and index
        // 15%12-1=2 ("3"); hour 0 gives AM and index 11 ("12"); the minute index equals the minute
        // because options_n2 lists 0–59.
        opv.setNPicker(amPmList, options_n1, options_n2);

        opv.show();
    }


    /**
     * Shows the same time-range failure text as the save check, posted to the UI thread, with OK
     * dismissing the dialog.
     */
    void  ShowMessage()
    {
        getActivity().runOnUiThread(() -> {
            IHeathCoDialog dialog =  new HeathCoDialogImpl(getContext());
            dialog.setMessage(getContext().getString(R.string.TimeSectionFailure_Msg_text));
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss, false);
            dialog.show();
        });
    }

    /**
     * Left-pads to two characters for the labels: 7 gives "07", 12 gives "12".
     */
    private String padTwoDigits(int val) {
        if (val < 10) {
            return "0" + val;
        }
        return "" + val;
    }

    /**
     * Rebuilds all four labels as "hh:mm AM/PM" from the mirror. With isUser24Hour false, hours 0
     * and 12 show as 12 and all others as hour % 12, and hour/12 picks AM for 0–11 and PM for
     * 12–23. So 0:05 shows "12:05 AM", 13:30 shows "01:30 PM" and 12:00 shows "12:00 PM".
     */
    void onTimeChange()
    {

        setting_mute_start_weekday.setText(String.format("%s:%s %s",
                padTwoDigits(isUser24Hour ? muteSettingTimerange.hourStartAtWeekday[0] : (muteSettingTimerange.hourStartAtWeekday[0] == 0 || muteSettingTimerange.hourStartAtWeekday[0] == 12 ? 12 : muteSettingTimerange.hourStartAtWeekday[0] % 12 )),
                padTwoDigits(muteSettingTimerange.minuteStartAtWeekday[0]),
                isUser24Hour ? "" : (muteSettingTimerange.hourStartAtWeekday[0]/12 == 0 ?  getString(R.string.AM_Text) : getString(R.string.PM_Text)))
        );

        setting_mute_stop_weekday.setText(String.format("%s:%s %s",
                padTwoDigits(isUser24Hour ? muteSettingTimerange.hourStopAtWeekday[0] : (muteSettingTimerange.hourStopAtWeekday[0] == 0 || muteSettingTimerange.hourStopAtWeekday[0] == 12 ? 12 : muteSettingTimerange.hourStopAtWeekday[0] % 12 )),
                padTwoDigits(muteSettingTimerange.minuteStopAtWeekday[0]),
                isUser24Hour ? "" : (muteSettingTimerange.hourStopAtWeekday[0]/12 == 0 ?  getString(R.string.AM_Text) : getString(R.string.PM_Text)))
        );

        setting_mute_start_weekend.setText(String.format("%s:%s %s",
                padTwoDigits(isUser24Hour ? muteSettingTimerange.hourStartAtWeekend[0] : (muteSettingTimerange.hourStartAtWeekend[0] == 0 || muteSettingTimerange.hourStartAtWeekend[0] == 12 ? 12 : muteSettingTimerange.hourStartAtWeekend[0] % 12)),
                padTwoDigits(muteSettingTimerange.minuteStartAtWeekend[0]),
                 isUser24Hour ? "" : (muteSettingTimerange.hourStartAtWeekend[0]/12 == 0 ?  getString(R.string.AM_Text) : getString(R.string.PM_Text)))
        );

        setting_mute_end_weekend.setText(String.format("%s:%s %s",
                padTwoDigits(isUser24Hour ? muteSettingTimerange.hourStopAtWeekend[0] : (muteSettingTimerange.hourStopAtWeekend[0] == 0 || muteSettingTimerange.hourStopAtWeekend[0] == 12 ? 12 : muteSettingTimerange.hourStopAtWeekend[0] % 12)),
                padTwoDigits(muteSettingTimerange.minuteStopAtWeekend[0]),
                isUser24Hour ? "" : (muteSettingTimerange.hourStopAtWeekend[0]/12 == 0 ?  getString(R.string.AM_Text) : getString(R.string.PM_Text)))
        );
    }

    /**
     * MainActivity.StaticData.is24() picks the input style: a HeathCoTimpickerImpl seeded from the
     * mirror, or onclick12 seeded from mDoorbellMute. Both sources hold the same values because
     * every edit writes both.
     */
    void onclickStartMuteSettingsAtWeekday()
    {

        if(MainActivity.StaticData.is24()) {
            IHeathCoTimepicker timepicker = new HeathCoTimpickerImpl(getContext(), muteSettingTimerange.hourStartAtWeekday[0], muteSettingTimerange.minuteStartAtWeekday[0], false);
            // The callback logs the weekday range before and after the edit, and stores the new
            // start in the mirror and in Doorbell1_5Range slots 0 and 1 before handing the object
            // back.
            timepicker.setTimeChangeListener((hour, minute) -> {
                Log.d("1-5s", String.format("%d:%d", muteSettingTimerange.hourStartAtWeekday[0], muteSettingTimerange.minuteStartAtWeekday[0] ));
                Log.d("1-5s", String.format("%d:%d", muteSettingTimerange.hourStopAtWeekday[0], muteSettingTimerange.minuteStopAtWeekday[0] ));
                muteSettingTimerange.hourStartAtWeekday[0] = hour;
                muteSettingTimerange.minuteStartAtWeekday[0] = minute;
                mDoorbellMute.Doorbell1_5Range[0] = muteSettingTimerange.hourStartAtWeekday[0];
                mDoorbellMute.Doorbell1_5Range[1] = muteSettingTimerange.minuteStartAtWeekday[0];
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                Log.d("1-5s", String.format("%d:%d", muteSettingTimerange.hourStartAtWeekday[0], muteSettingTimerange.minuteStartAtWeekday[0] ));
                Log.d("1-5s", String.format("%d:%d", muteSettingTimerange.hourStopAtWeekday[0], muteSettingTimerange.minuteStopAtWeekday[0] ));
                onTimeChange();
            });
            timepicker.show();
        }
        else
            onclick12(mDoorbellMute.Doorbell1_5Range[0], mDoorbellMute.Doorbell1_5Range[1], "StartAtWeekday");
    }

    /**
     * Same flow as the weekday start, but for Doorbell1_5Range slots 2 and 3 and the
     * "StopAtWeekday" type in 12-hour mode.
     */
    void onclickStopMuteSettingsAtWeekday()
    {

        if(MainActivity.StaticData.is24()){
            IHeathCoTimepicker timepicker = new HeathCoTimpickerImpl(getContext(), muteSettingTimerange.hourStopAtWeekday[0], muteSettingTimerange.minuteStopAtWeekday[0], false);
            timepicker.setTimeChangeListener((hour, minute) -> {

                Log.d("1-5e", String.format("%d:%d", muteSettingTimerange.hourStartAtWeekday[0], muteSettingTimerange.minuteStartAtWeekday[0] ));
                Log.d("1-5e", String.format("%d:%d", muteSettingTimerange.hourStopAtWeekday[0], muteSettingTimerange.minuteStopAtWeekday[0] ));
                muteSettingTimerange.hourStopAtWeekday[0] = hour;
                muteSettingTimerange.minuteStopAtWeekday[0] = minute;
                Log.d("1-5e", String.format("%d:%d", muteSettingTimerange.hourStartAtWeekday[0], muteSettingTimerange.minuteStartAtWeekday[0] ));
                Log.d("1-5e", String.format("%d:%d", muteSettingTimerange.hourStopAtWeekday[0], muteSettingTimerange.minuteStopAtWeekday[0] ));
                mDoorbellMute.Doorbell1_5Range[2] = muteSettingTimerange.hourStopAtWeekday[0];
                mDoorbellMute.Doorbell1_5Range[3] = muteSettingTimerange.minuteStopAtWeekday[0];
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                Log.d("TimePicker", String.format("%d:%d", muteSettingTimerange.hourStopAtWeekday[0], muteSettingTimerange.minuteStopAtWeekday[0]));
                onTimeChange();

            });
            timepicker.show();
        }
        else
            onclick12(mDoorbellMute.Doorbell1_5Range[2], mDoorbellMute.Doorbell1_5Range[3], "StopAtWeekday");
    }

    /**
     * Weekend start: writes Doorbell6_0Range slots 0 and 1, or uses type "StartAtWeekend" in
     * 12-hour mode.
     */
    void onclickStartMuteSettingsAtWeekend()
    {
        if(MainActivity.StaticData.is24()) {
            IHeathCoTimepicker timepicker = new HeathCoTimpickerImpl(getContext(), muteSettingTimerange.hourStartAtWeekend[0], muteSettingTimerange.minuteStartAtWeekend[0], false);
            timepicker.setTimeChangeListener((hour, minute) -> {
                muteSettingTimerange.hourStartAtWeekend[0] = hour;
                muteSettingTimerange.minuteStartAtWeekend[0] = minute;
                mDoorbellMute.Doorbell6_0Range[0] = muteSettingTimerange.hourStartAtWeekend[0];
                mDoorbellMute.Doorbell6_0Range[1] = muteSettingTimerange.minuteStartAtWeekend[0];
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                Log.d("TimePicker", String.format("%d:%d", muteSettingTimerange.hourStartAtWeekend[0], muteSettingTimerange.minuteStartAtWeekend[0]));
                onTimeChange();
            });
            timepicker.show();

        }
        else
            onclick12(mDoorbellMute.Doorbell6_0Range[0], mDoorbellMute.Doorbell6_0Range[1], "StartAtWeekend");
    }

    /**
     * Weekend stop: writes Doorbell6_0Range slots 2 and 3, or uses type "StopAtWeekend". The
     * callback writes hour and minute directly, which equal the mirror values it has just set.
     */
    void onclickStopMuteSettingsAtWeekend()
    {

        if(MainActivity.StaticData.is24()) {
            IHeathCoTimepicker timepicker = new HeathCoTimpickerImpl(getContext(), muteSettingTimerange.hourStopAtWeekend[0], muteSettingTimerange.minuteStopAtWeekend[0], false);
            timepicker.setTimeChangeListener((hour, minute) -> {
                muteSettingTimerange.hourStopAtWeekend[0] = hour;
                muteSettingTimerange.minuteStopAtWeekend[0] = minute;
                Log.d("TimePicker", String.format("%d:%d", muteSettingTimerange.hourStopAtWeekend[0], muteSettingTimerange.minuteStopAtWeekend[0]));
                mDoorbellMute.Doorbell6_0Range[2] = hour;
                mDoorbellMute.Doorbell6_0Range[3] = minute;
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                onTimeChange();
            });
            timepicker.show();

        }
        else
            onclick12(mDoorbellMute.Doorbell6_0Range[2], mDoorbellMute.Doorbell6_0Range[3], "StopAtWeekend");
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IMainActivityCallback, and any other context ends with a
        // RuntimeException. The stored reference also serves as the Context for the onclick12
        // picker.
        if (context instanceof IMainActivityCallback) {
            mListener = (IMainActivityCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IMainActivityCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears mListener so the fragment keeps no reference to a detached host; any later use of it
     * sees null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * Each weekday button flips its own Doorbell1_5 flag, stores the object and recolors itself,
     * so two taps restore the original state; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id)
        {
            case R.id.mute_setting_week_monday:
                mDoorbellMute.Doorbell1_5[0] = !mDoorbellMute.Doorbell1_5[0];
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                notification_day[0].setBackgroundColor(ContextCompat.getColor(getContext(), mDoorbellMute.Doorbell1_5[0] ? R.color.blunBtnEnable : R.color.blunBtnDisable));
                break;

            case R.id.mute_setting_week_tuesday:
                mDoorbellMute.Doorbell1_5[1] = !mDoorbellMute.Doorbell1_5[1];
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
               notification_day[1].setBackgroundColor(ContextCompat.getColor(getContext(), mDoorbellMute.Doorbell1_5[1] ? R.color.blunBtnEnable : R.color.blunBtnDisable));
                break;

            case R.id.mute_setting_week_wednesday:
                mDoorbellMute.Doorbell1_5[2] = !mDoorbellMute.Doorbell1_5[2];
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                notification_day[2].setBackgroundColor(ContextCompat.getColor(getContext(), mDoorbellMute.Doorbell1_5[2] ? R.color.blunBtnEnable : R.color.blunBtnDisable));
                break;

            case R.id.mute_setting_week_thursday:
                mDoorbellMute.Doorbell1_5[3] = !mDoorbellMute.Doorbell1_5[3];
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                notification_day[3].setBackgroundColor(ContextCompat.getColor(getContext(), mDoorbellMute.Doorbell1_5[3] ? R.color.blunBtnEnable : R.color.blunBtnDisable));
                break;

            case R.id.mute_setting_week_friday:
                mDoorbellMute.Doorbell1_5[4] = !mDoorbellMute.Doorbell1_5[4];
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                notification_day[4].setBackgroundColor(ContextCompat.getColor(getContext(), mDoorbellMute.Doorbell1_5[4] ? R.color.blunBtnEnable : R.color.blunBtnDisable));
                break;

            default:
                break;
        }
    }

    /**
     * Writes the box's new state to Doorbell6_0 (0 Saturday, 1 Sunday) and stores it. The
     * following setChecked passes the value the box already holds, and CompoundButton.setChecked
     * does nothing for an unchanged state, so it does not re-enter this method.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id)
        {
            case R.id.setting_mute_Saturday:
                mDoorbellMute.Doorbell6_0[0] = isChecked;
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                week_saturday.setChecked(mDoorbellMute.Doorbell6_0[0]);
                break;
            case R.id.setting_mute_sunday:
                mDoorbellMute.Doorbell6_0[1] = isChecked;
                MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
                week_sunday.setChecked(mDoorbellMute.Doorbell6_0[1]);
                break;
            default:
                break;
        }
    }


    /**
     * Only records the two-hour flag; it shows or hides no panel.
     */
    CompoundButton.OnCheckedChangeListener  two_hoursOnChange = (compoundButton, b) -> {
        mDoorbellMute.DoorbellMute2Hour = b;
        MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
    };

    /**
     * Stores the weekday flag and shows the weekday schedule panel only while it is on.
     */
    CompoundButton.OnCheckedChangeListener weekdayOnChange = (compoundButton, b) -> {
        mDoorbellMute.DoorbellMuteWeekday = b;
        MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
        notification_setting_scheduled_week_layout.setVisibility(b ? View.VISIBLE : View.GONE);
    };

    /**
     * Stores the weekend flag and shows the weekend schedule panel only while it is on.
     */
    CompoundButton.OnCheckedChangeListener weekendOnChange = (compoundButton, b) -> {
        mDoorbellMute.DoorbellMuteWeekend = b;
        MainActivity.currentSetting.SetDoorbellMute(mDoorbellMute);
        setting_mute_weekend_layout.setVisibility(b ? View.VISIBLE : View.GONE);
    };

    /**
     * Returns true only when the stop time is strictly later than the start. For example, 8:30 to
     * 8:45 gives true and equal times give false. 9:00 to 8:59 gives false because the hour
     * comparison decides first.
     */
    boolean isBig(int StartH, int startM, int StopH, int stopM)
    {
        if(StopH > StartH) return true;
        else if( StopH == StartH ) return stopM > startM;
        else return false;
    }
    /**
     * Host callback set in onAttach and cleared in onDetach; used for the loading toggle and as
     * the picker's Context.
     */
    private IMainActivityCallback mListener;


}
