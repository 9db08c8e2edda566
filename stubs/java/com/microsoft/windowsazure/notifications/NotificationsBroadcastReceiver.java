// Stand-in for the cloud push library's receiver
// (com.microsoft.windowsazure.notifications.NotificationsBroadcastReceiver), declared in the
// manifest for com.google.android.c2dm.intent.RECEIVE; no registry here serves the library.
// A push broadcast makes a new instance of the handler class given to
// NotificationsManager.handleNotifications and calls its onReceive(context, extras).
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands push broadcasts to the registered NotificationsHandler. */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        NotificationsManager.deliver(context, intent.getExtras());
    }
}
