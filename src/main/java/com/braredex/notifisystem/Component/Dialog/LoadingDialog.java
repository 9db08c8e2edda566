/*
 * Shows a title-less dialog with a transparent window background, whose content is the
 * loading_view_layout layout.
 */
package com.braredex.notifisystem.Component.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.braredex.notifisystem.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must run before any content view is set, which is why it sits in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show() {
        super.show();
        // The content view is applied on every show, after the parent has displayed the dialog.
        setContentView(R.layout.loading_view_layout);
    }
}
