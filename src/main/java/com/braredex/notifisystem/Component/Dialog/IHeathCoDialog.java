/*
 * Declares the dialog contract that screens code against. HeathCoDialogImpl implements it over
 * UIAlertView.
 */
package com.braredex.notifisystem.Component.Dialog;

import android.view.View;

public interface IHeathCoDialog {
    /**
     * OK, Yes and BlueOK differ only in label and colour. Cancel targets a separate button.
     */
    enum ButtonType {OK, Cancel, Yes, BlueOK}

    interface OnClickListener {
        /**
         * Takes no arguments, so a handler cannot tell which button fired it unless it registers a
         * separate listener per button.
         */
        void OnClickerListener();
    }

    boolean CheckalertView();

    void setTitle(String title);

    void setMessage(String message);

    void setMessage(CharSequence message);

    void setView(View view);

    void setOnClickListerner(ButtonType buttonType, OnClickListener onClickListener, boolean ErrorTextColor);

    void setOnClickListerner(String title, OnClickListener onClickListener, boolean ErrorTextColor);

    void setOnClickListerner2(String title, OnClickListener onClickListener, boolean ErrorTextColor);

    void dismiss();

    void show();
}
