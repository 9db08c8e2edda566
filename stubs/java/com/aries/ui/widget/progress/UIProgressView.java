// Stand-in for the third-party "UIProgressView" loading dialog (com.aries.ui.widget.progress),
// which no registry here serves. Written from the app's calls only: new UIProgressView(context,
// type), setCancelable, show, dismiss. Built on android.app.Dialog with an indeterminate ProgressBar.
package com.aries.ui.widget.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** A small modal loading dialog: an indeterminate spinner. */
public class UIProgressView extends Dialog {

    /**
     * @param context an Activity context
     * @param type    the look requested by the caller; all types show the same spinner
     */
    public UIProgressView(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        root.addView(bar);

        setContentView(root);
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(0x99000000));
        }
    }

    /** Shows the dialog unless it already shows or its activity is finishing. */
    @Override
    public void show() {
        Context c = getContext();
        Activity a = findActivity(c);
        if (a != null && (a.isFinishing() || a.isDestroyed())) return;
        if (isShowing()) return;
        super.show();
    }

    /** Hides the dialog; safe to call when it is not showing. */
    @Override
    public void dismiss() {
        if (!isShowing()) return;
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
            // window already detached (activity gone)
        }
    }

    private static Activity findActivity(Context c) {
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
