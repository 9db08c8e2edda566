// Stand-in for the cloud push library's handler base class
// (com.microsoft.windowsazure.notifications.NotificationsHandler), which no registry here serves.
// Written from the app's use only (Broadcast/MyHandler overrides onReceive(Context, Bundle)).
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Subclass with a public no-argument constructor and register the class with
 * NotificationsManager.handleNotifications; NotificationsBroadcastReceiver makes a new instance
 * for each push and calls onReceive with the push's extras.
 */
public class NotificationsHandler {

    public NotificationsHandler() {
    }

    /** Called for each push message; bundle holds the push's extras (never null). */
    public void onReceive(Context context, Bundle bundle) {
    }
}
