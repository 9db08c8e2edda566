// Stand-in for the third-party "UIAlertView" alert dialog (com.aries.ui.widget.alert), which no
// registry here serves. Written from the app's calls only (see Component/Dialog/HeathCoDialogImpl):
// title, message, custom view, positive / negative / neutral buttons with
// DialogInterface.OnClickListener, positive text and negative / neutral background colours, min height,
// show, dismiss, getDialog.
// Built on android.app.AlertDialog.
package com.aries.ui.widget.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

/** Collects the alert's parts and shows them in an android.app.AlertDialog. */
public class UIAlertView {

    private final Context context;
    private AlertDialog dialog;

    private CharSequence title;
    private CharSequence message;
    private View view;
    private int minHeight = -1;

    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private CharSequence neutralText;
    private DialogInterface.OnClickListener neutralListener;

    private Integer positiveTextColor;
    private Integer negativeBackgroundColor;
    private Integer neutralBackgroundColor;

    public UIAlertView(Context context) {
        this.context = context;
    }

    /** The dialog once shown, else null. */
    public AlertDialog getDialog() {
        return dialog;
    }

    /** Minimum height of the dialog window content, in pixels. */
    public UIAlertView setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        applyMinHeight();
        return this;
    }

    public UIAlertView setTitle(CharSequence title) {
        this.title = title;
        if (dialog != null) dialog.setTitle(title);
        return this;
    }

    public UIAlertView setMessage(CharSequence message) {
        this.message = message;
        if (dialog != null) dialog.setMessage(message);
        return this;
    }

    public UIAlertView setView(View view) {
        this.view = view;
        return this;
    }

    public UIAlertView setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public UIAlertView setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public UIAlertView setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    public UIAlertView setPositiveButtonTextColor(int color) {
        positiveTextColor = color;
        applyColors();
        return this;
    }

    public UIAlertView setNegativeButtonBackgroundColor(int color) {
        negativeBackgroundColor = color;
        applyColors();
        return this;
    }

    public UIAlertView setNeutralButtonBackgroundColor(int color) {
        neutralBackgroundColor = color;
        applyColors();
        return this;
    }

    /** Builds the dialog on first call and shows it. Each button closes the dialog after its listener runs. */
    public void show() {
        if (dialog == null) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            if (title != null) b.setTitle(title);
            if (message != null) b.setMessage(message);
            if (view != null) {
                ViewParent p = view.getParent();
                if (p instanceof ViewGroup) ((ViewGroup) p).removeView(view);
                b.setView(view);
            }
            if (positiveText != null) b.setPositiveButton(positiveText, null);
            if (negativeText != null) b.setNegativeButton(negativeText, null);
            if (neutralText != null) b.setNeutralButton(neutralText, null);
            dialog = b.create();
        }
        final AlertDialog d = dialog;
        d.show();
        // Each button fires its listener at once (not via a posted message), then closes the dialog.
        bind(d, DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(d, DialogInterface.BUTTON_NEGATIVE, negativeListener);
        bind(d, DialogInterface.BUTTON_NEUTRAL, neutralListener);
        applyColors();
        applyMinHeight();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // window already detached
            }
        }
    }

    private static void bind(final AlertDialog d, final int which, final DialogInterface.OnClickListener l) {
        Button button = d.getButton(which);
        if (button == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) l.onClick(d, which);
                if (d.isShowing()) {
                    try {
                        d.dismiss();
                    } catch (IllegalArgumentException ignored) {
                        // window already detached
                    }
                }
            }
        });
    }

    private void applyColors() {
        if (dialog == null || !dialog.isShowing()) return;
        Button pos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button neg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (pos != null && positiveTextColor != null) pos.setTextColor(positiveTextColor);
        if (neg != null && negativeBackgroundColor != null) neg.setBackgroundColor(negativeBackgroundColor);
        Button neu = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neu != null && neutralBackgroundColor != null) neu.setBackgroundColor(neutralBackgroundColor);
    }

    private void applyMinHeight() {
        if (dialog == null || minHeight < 0 || dialog.getWindow() == null) return;
        View decor = dialog.getWindow().peekDecorView();
        if (decor != null) decor.setMinimumHeight(minHeight);
    }
}
