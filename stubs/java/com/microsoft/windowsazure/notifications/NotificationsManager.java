// Stand-in for the cloud push library's entry point
// (com.microsoft.windowsazure.notifications.NotificationsManager), which no registry here serves.
// Written from the app's call only: handleNotifications(context, senderId, handlerClass). It
// remembers the handler class (in memory and in SharedPreferences, so a push that starts the
// process still finds it) for NotificationsBroadcastReceiver.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Keeps the handler class that push broadcasts are given to. */
public class NotificationsManager {

    static final String PREFS = "com.microsoft.windowsazure.notifications";
    static final String KEY_HANDLER = "handlerClass";
    private static final String TAG = "NotificationsManager";

    private static volatile Class<? extends NotificationsHandler> handlerClass;

    private NotificationsManager() {
    }

    /** Remembers the handler class for later push broadcasts (the sender id is not needed here). */
    public static void handleNotifications(Context context, String gcmAppId,
                                           Class<? extends NotificationsHandler> notificationsHandlerClass) {
        handlerClass = notificationsHandlerClass;
        if (context != null) {
            SharedPreferences.Editor e = context.getApplicationContext() != null
                    ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            e.putString(KEY_HANDLER, notificationsHandlerClass == null ? null : notificationsHandlerClass.getName());
            e.apply();
        }
    }

    /** The remembered handler class, or null if none was registered. */
    static Class<? extends NotificationsHandler> getHandlerClass(Context context) {
        Class<? extends NotificationsHandler> c = handlerClass;
        if (c != null || context == null) return c;
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_HANDLER, null);
        if (name == null) return null;
        try {
            Class<?> k = Class.forName(name, true, context.getClassLoader());
            if (NotificationsHandler.class.isAssignableFrom(k)) {
                c = k.asSubclass(NotificationsHandler.class);
                handlerClass = c;
            }
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "handler class not found: " + name, ex);
        }
        return c;
    }

    /** Makes a new handler and gives it the push extras. Returns false when no handler is set. */
    static boolean deliver(Context context, android.os.Bundle extras) {
        Class<? extends NotificationsHandler> c = getHandlerClass(context);
        if (c == null) {
            Log.w(TAG, "push received but no handler registered");
            return false;
        }
        NotificationsHandler h;
        try {
            h = c.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            Log.e(TAG, "cannot create handler " + c.getName(), ex);
            return false;
        }
        h.onReceive(context, extras != null ? extras : new android.os.Bundle());
        return true;
    }
}
