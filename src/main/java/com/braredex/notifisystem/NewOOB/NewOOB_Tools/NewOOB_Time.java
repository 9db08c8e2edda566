/*
 * Reports whether the system 12/24-hour setting is exactly "24"; any other value, including an
 * unset null, counts as 12-hour.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Tools;

import android.content.Context;
import android.provider.Settings;

public class NewOOB_Time {
    public static boolean is24(Context context) {
        String 時制制度 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if ("24".equals(時制制度))   // 24小時
            return true;
        else
            return false;
    }
}
