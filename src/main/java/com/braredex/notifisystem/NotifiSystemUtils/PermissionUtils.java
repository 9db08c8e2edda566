/*
 * Checks and requests a single runtime permission through the support library. checkPermission is
 * true only when it is already granted. requestPermission's answer arrives in the activity's
 * result callback tagged with REQUEST_CODE, so callers match on that code.
 */
package com.braredex.notifisystem.NotifiSystemUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static final int REQUEST_CODE = 1;

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }
}
