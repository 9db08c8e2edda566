/*
 * Wraps the pickerview time builder as an hour-and-minute picker. The constructor configures the
 * builder with the starting time. The library's selection callback flows through onTimeChange to
 * any listener set by setTimeChangeListener, and a selection made with no listener set is dropped.
 * show builds a fresh picker from the builder on each call.
 */
package com.braredex.notifisystem.Component.Timepicker;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.TimePickerView;
import com.braredex.notifisystem.R;

import java.util.Calendar;
import java.util.Date;

public class HeathCoTimpickerImpl implements IHeathCoTimepicker {
    TimePickerView.Builder timePickerView;
    public HeathCoTimpickerImpl(Context context, int hour, int minute, boolean is24Hour) {
        Calendar now,selectedDate;
        // now and selectedDate refer to the same Calendar instance.
        selectedDate = now = Calendar.getInstance();
        // Year, month and day are set to 0. This is harmless here because the picker only shows
        // the hour and minute columns.
        selectedDate.set(0,0,0,hour,minute);
        // The deprecated Date getters read the hour in 0–23 and the minute in the default time
        // zone.
        timePickerView = new TimePickerView.Builder(context,(Date date, View v) -> onTimeChange(date.getHours(),date.getMinutes()) );

        // The flags follow the order year, month, day, hour, minute, second.
        timePickerView.setType(new boolean[]{false, false, false, true, true, false}); // 只顯示 時 分
        timePickerView.setCancelText(context.getString(R.string.Cancel_Text));//取消按鈕文字
        timePickerView.setSubmitText(context.getString(R.string.Done_Text));//確認按鈕文字
        timePickerView.setOutSideCancelable(true);//點選外部時取消顯示
        timePickerView.isCyclic(true);//是否循環滾動
        timePickerView.setDate(selectedDate);
        timePickerView.setLabel("", "", "", "", "", "");

    }

    private OnTimeChangeListener listener;

    @Override
    public void setTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    private void onTimeChange(int hour,int minute){
        if(listener != null) listener.OnTimeChange(hour,minute);
    }

    @Override
    public void show() {
        // Each call builds a new picker view from the shared builder.
        timePickerView.build().show();
    }
}
