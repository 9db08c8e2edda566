/*
 * Gives an existing CheckBox the app's checkbox drawable and a fixed left padding.
 */
package com.braredex.notifisystem.Component;

import android.content.Context;
import android.widget.CheckBox;

import com.braredex.notifisystem.R;

public class HeathCoCheckBox {
    public static void getHeathCoCheckBox(Context mContext, CheckBox guanshang_take_photo) {
        guanshang_take_photo.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.checkbox, null));
        // Sets 20 pixels of left padding and zero on the other sides.
        guanshang_take_photo.setPadding(20, 0, 0, 0);
    }
}
