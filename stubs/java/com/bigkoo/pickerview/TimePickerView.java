// Stand-in for the third-party wheel "TimePickerView" (com.bigkoo.pickerview), which no registry
// here serves. Written from the app's calls only (Component/Timepicker/HeathCoTimpickerImpl): a
// Builder(context, listener) with setType, setCancelText, setSubmitText, setOutSideCancelable,
// isCyclic, setDate, setLabel and build(); the picker's show(). Built on android.app.AlertDialog
// with android.widget.DatePicker / TimePicker; the confirm button hands the chosen Date to
// OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/** A date and/or time picker in a dialog. */
public class TimePickerView {

    /** Gets the chosen date and time when confirmed. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Collects the picker settings; build() makes the picker. */
    public static class Builder {
        final Context context;
        final OnTimeSelectListener listener;
        /** year, month, day, hours, minutes, seconds */
        boolean[] type = {true, true, true, true, true, true};
        CharSequence cancelText;
        CharSequence submitText;
        boolean outSideCancelable = true;
        Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hours, minutes, seconds are shown. */
        public Builder setType(boolean[] type) {
            if (type != null && type.length >= 6) this.type = type.clone();
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        /** Kept for callers: the platform pickers wrap as they do. */
        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        /** The preselected date and time; the Calendar is copied. */
        public Builder setDate(Calendar date) {
            this.date = date == null ? null : (Calendar) date.clone();
            return this;
        }

        /** Kept for callers: the platform pickers show their own labels. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder b;

    TimePickerView(Builder builder) {
        this.b = builder;
    }

    public void show() {
        Context c = b.context;
        final Calendar start = b.date != null ? (Calendar) b.date.clone() : Calendar.getInstance();
        final LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);

        final boolean showDate = b.type[0] || b.type[1] || b.type[2];
        final boolean showTime = b.type[3] || b.type[4];
        final DatePicker dp = showDate ? new DatePicker(c) : null;
        final TimePicker tp = showTime ? new TimePicker(c) : null;
        if (dp != null) {
            dp.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
            box.addView(dp);
        }
        if (tp != null) {
            tp.setIs24HourView(DateFormat.is24HourFormat(c));
            tp.setHour(start.get(Calendar.HOUR_OF_DAY));
            tp.setMinute(start.get(Calendar.MINUTE));
            box.addView(tp);
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(c);
        ab.setView(box);
        CharSequence submit = isBlank(b.submitText) ? c.getText(android.R.string.ok) : b.submitText;
        ab.setPositiveButton(submit, null);
        CharSequence cancel = isBlank(b.cancelText) ? c.getText(android.R.string.cancel) : b.cancelText;
        ab.setNegativeButton(cancel, null);
        final AlertDialog d = ab.create();
        d.setCanceledOnTouchOutside(b.outSideCancelable);
        d.show();
        // Confirm fires the listener at once (not via a posted message), then closes the dialog.
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                Calendar out = (Calendar) start.clone();
                if (dp != null) out.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                if (tp != null) {
                    out.set(Calendar.HOUR_OF_DAY, tp.getHour());
                    out.set(Calendar.MINUTE, tp.getMinute());
                }
                d.dismiss();
                if (b.listener != null) b.listener.onTimeSelect(out.getTime(), box);
            }
        });
    }

    private static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }
}
