/*
 * Adapts the UIAlertView widget to IHeathCoDialog. The constructor creates the alert. The setters
 * then fill in the title, message, custom view and buttons before show. Each button callback
 * ignores the dialog and which arguments and calls the caller's no-argument listener. dismiss
 * closes the alert and drops both references. After that, only CheckalertView still works; every
 * other method dereferences alertView and throws NullPointerException.
 */
package com.braredex.notifisystem.Component.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.aries.ui.widget.alert.UIAlertView;
import com.braredex.notifisystem.R;

public class HeathCoDialogImpl implements IHeathCoDialog {
    UIAlertView alertView;

    public HeathCoDialogImpl(Context context) {
        this.context = context;
        alertView = new UIAlertView(this.context);
        // The minimum height is passed straight to the widget as the literal 200.
        alertView.setMinHeight(200);
    }

    Context context;

    @Override
    public boolean CheckalertView() {
        // Returns false once dismiss has nulled alertView or while no dialog exists yet. Otherwise
        // it reports whether that dialog is currently showing.
        return alertView == null ? false : alertView.getDialog() == null ? false : alertView.getDialog().isShowing();
    }

    @Override
    public void setTitle(String title) {
        alertView.setTitle(title);
    }

    @Override
    public void setMessage(String message) {
        alertView.setMessage(message);
    }

    @Override
    public void setMessage(CharSequence message) {
        alertView.setMessage(message);
    }

    @Override
    public void setView(View view) {
        alertView.setView(view);
    }

    @Override
    public void setOnClickListerner(ButtonType buttonType, OnClickListener onClickListener, boolean ErrorTextColor) {
        switch (buttonType) {
            case OK:
                if (ErrorTextColor) alertView.setPositiveButtonTextColor(Color.RED);
                alertView.setPositiveButton(context.getString(R.string.OK_Text), (dialog, which) -> onClickListener.OnClickerListener());
                break;
            case BlueOK:
                alertView.setPositiveButtonTextColor(context.getColor(R.color.androidtextColor));
                alertView.setPositiveButton(context.getString(R.string.OK_Text), (dialog, which) -> onClickListener.OnClickerListener());
                break;
            case Yes:
                if (ErrorTextColor) alertView.setPositiveButtonTextColor(Color.RED);
                alertView.setPositiveButton(context.getString(R.string.Yes_Text), (dialog, which) -> onClickListener.OnClickerListener());
                break;
            case Cancel:
                if (ErrorTextColor) alertView.setNeutralButtonBackgroundColor(Color.RED);
                alertView.setNeutralButton(context.getString(R.string.Cancel_Text), (dialog, which) -> onClickListener.OnClickerListener());
                break;
        }
    }

    @Override
    public void setOnClickListerner(String title, OnClickListener onClickListener, boolean ErrorTextColor) {
        if (ErrorTextColor) alertView.setNegativeButtonBackgroundColor(Color.RED);
        alertView.setNegativeButton(title, (dialog, which) -> onClickListener.OnClickerListener());
    }

    @Override
    public void setOnClickListerner2(String title, OnClickListener onClickListener, boolean ErrorTextColor) {
        if (ErrorTextColor) alertView.setNeutralButtonBackgroundColor(Color.RED);
        alertView.setNeutralButton(title, (dialog, which) -> onClickListener.OnClickerListener());
    }

    @Override
    public void dismiss() {
        // The order matters: alertView must still be non-null when dismiss is called on it, and is
        // nulled only afterwards.
        context = null;
        alertView.dismiss();
        alertView = null;
    }

    @Override
    public void show() {
        alertView.show();
    }
}
