// Stand-in for the third-party wheel "OptionsPickerView" (com.bigkoo.pickerview), which no registry
// here serves. Written from the app's calls only (settings fragments): a Builder(context, listener)
// with the chained setters they use, build(), setPicker / setNPicker and show(). Built on
// android.app.AlertDialog holding up to three android.widget.NumberPicker wheels; the confirm
// button hands the selected indexes to OnOptionsSelectListener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Up to three independent option wheels in a dialog. */
public class OptionsPickerView {

    /** Gets the index chosen on each wheel (0 for a wheel that is not shown) when confirmed. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /** Collects the picker settings; build() makes the picker. */
    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        boolean outSideCancelable = true;
        CharSequence submitText;
        CharSequence cancelText;
        CharSequence titleText;
        String[] labels = new String[3];
        boolean[] cyclic = new boolean[3];
        int[] selectOptions = new int[3];

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        /** Kept for callers: labels always follow their wheel. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            labels = new String[]{label1, label2, label3};
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
            return this;
        }

        public Builder setSelectOptions(int option1) {
            return setSelectOptions(option1, 0, 0);
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            selectOptions = new int[]{option1, option2, option3};
            return this;
        }

        /** Kept for callers: the picker is always a dialog. */
        public Builder isDialog(boolean isDialog) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder b;
    private final List<List<?>> wheels = new ArrayList<>();
    private final int[] selected;

    OptionsPickerView(Builder builder) {
        this.b = builder;
        this.selected = builder.selectOptions.clone();
    }

    /** One wheel. */
    public void setPicker(List<?> options1) {
        setNPicker(options1, null, null);
    }

    /** Independent (not linked) wheels; null lists are left out. */
    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        wheels.clear();
        if (options1 != null) wheels.add(options1);
        if (options2 != null) wheels.add(options2);
        if (options3 != null) wheels.add(options3);
    }

    public void show() {
        Context c = b.context;
        final LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        final NumberPicker[] pickers = new NumberPicker[wheels.size()];
        for (int i = 0; i < wheels.size() && i < 3; i++) {
            List<?> items = wheels.get(i);
            NumberPicker np = new NumberPicker(c);
            String[] shown = new String[Math.max(1, items.size())];
            for (int k = 0; k < items.size(); k++) shown[k] = String.valueOf(items.get(k));
            if (items.isEmpty()) shown[0] = "";
            np.setMinValue(0);
            np.setDisplayedValues(null);
            np.setMaxValue(shown.length - 1);
            np.setDisplayedValues(shown);
            np.setWrapSelectorWheel(b.cyclic[i]);
            np.setValue(clamp(selected[i], shown.length - 1));
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickers[i] = np;
            row.addView(np);
            String label = b.labels[i];
            if (label != null && label.trim().length() > 0) {
                TextView tv = new TextView(c);
                tv.setText(label);
                row.addView(tv);
            }
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(c);
        if (b.titleText != null && b.titleText.toString().trim().length() > 0) ab.setTitle(b.titleText);
        ab.setView(row);
        CharSequence submit = isBlank(b.submitText) ? c.getText(android.R.string.ok) : b.submitText;
        ab.setPositiveButton(submit, null);
        if (!isBlank(b.cancelText)) ab.setNegativeButton(b.cancelText, null);
        final AlertDialog d = ab.create();
        d.setCanceledOnTouchOutside(b.outSideCancelable);
        d.show();
        // Confirm fires the listener at once (not via a posted message), then closes the dialog.
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                int[] v = new int[3];
                for (int i = 0; i < pickers.length && i < 3; i++) v[i] = pickers[i].getValue();
                System.arraycopy(v, 0, selected, 0, 3);
                d.dismiss();
                if (b.listener != null) b.listener.onOptionsSelect(v[0], v[1], v[2], row);
            }
        });
    }

    private static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    private static int clamp(int v, int max) {
        return v < 0 ? 0 : (v > max ? max : v);
    }
}
