/*
 * Turns push messages delivered through the NotificationsHandler hook into system notifications.
 * onReceive keeps the Context and passes the bundle's "message" string to sendNotification. That
 * method strips a prefix from the text for display and posts the notification with a broadcast to
 * NotificationReceiver that carries the raw message. For "[dele]" messages it also drives
 * MainActivity's delete flow. refreshNotifiListUI reloads DataFragment's list on a worker thread
 * and then switches tabs on the UI thread.
 */
package com.braredex.notifisystem.Broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiRepository.NotificationReceiver;
import com.braredex.notifisystem.R;

public class MyHandler extends NotificationsHandler {

    public static MainActivity mainActivity;

    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Context ctx;

    @Override
    public void onReceive(Context context, Bundle bundle) {

        // Stored because sendNotification builds its Intent, its system service and its resources
        // from this field, so the field must be set before that call.
        ctx = context;
        String nhMessage = bundle.getString("message");
        sendNotification(nhMessage);
    }

    public void refreshNotifiListUI() {
        new Thread(() -> {
            if (DataFragment.dataFragment != null && DataFragment.dataFragment != null)
                if (DataFragment.dataFragment != null) {
                    // Views may only change on the main thread, so the tab switch is posted
                    // through runOnUiThread.
                    DataFragment.refreshNotifiSystemList((notifiSystems, deviceError) -> MainActivity.mainActivity.runOnUiThread(() -> {
                        DataFragment.dataFragment.switchTablayout(DataFragment.NotifiSystemListPage);
                        Log.d("refreshNotifiListUI", "刷新畫面");
                    }));
                }
        }).start();
    }


    private void sendNotification(String msg) {



        Log.d("notification",String.valueOf(msg));
        if(msg!=null&&msg.length()>6&&msg.substring(0,6).equals("[prim]"))
        {
            if(!MainActivity.StaticData.Waiting_for_start_notification)
            {
            }
        }

        Intent intent = new Intent(ctx, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_NOTICE2);
        intent.putExtra("msg",msg);

        mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Using the notification id as the request code gives each notification its own
        // PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would overwrite the msg extra
        // of earlier notifications.
        PendingIntent contentIntent = PendingIntent.getBroadcast(ctx, NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Null messages and messages shorter than six characters are shown as they are. Otherwise
        // the six-character prefix is dropped, and a prefix containing "bell" also drops the first
        // ';'-ended field. Example: "[bell]abc;hello" splits to "abc", so the start is 3+6+1 = 10
        // and the text is "hello".
        String message="";
        if(msg==null||msg.length()<6)
            message = msg==null?"":msg;
        else if(msg.substring(0,6).contains("bell"))
            message =msg.substring(msg.substring(6).split(";")[0].length()+6+1);
        else
            message =msg.substring(6);


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String NOTIFICATION_CHANNEL_ID = "default";
        // Android O and later need a channel to post a notification; recreating a channel id that
        // already exists adds no duplicate.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NOTIFICATION_CHANNEL_ID = "mychannel01";
            NotificationChannel androidChanel = new NotificationChannel("mychannel01", "notifi", NotificationManager.IMPORTANCE_DEFAULT);
            androidChanel.enableLights(true);
            androidChanel.enableVibration(true);
            mNotificationManager.createNotificationChannel(androidChanel);
        }
        NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(ctx,NOTIFICATION_CHANNEL_ID)
                .setContentTitle("You have a push Notification")

                .setSmallIcon(R.drawable.notification_smal_icon)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ic_launcher_3))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentText(message);
        mBuilder.setContentIntent(contentIntent);

        // The static id is used and then incremented. After id 50 it becomes 51 and resets to 1,
        // so ids cycle through 1..50 and the 51st notification replaces the first if it is still
        // shown.
        mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());

        if (NOTIFICATION_ID>50)
            NOTIFICATION_ID = 1;
        // Only "[dele]" messages act here, and only while MainActivity exists and its
        // Waiting_for_delete_notification flag is set. They call ToListDele, then CleanCallback on
        // currentSetting when that is non-null.
        if(msg!=null&&msg.length()>6&&msg.substring(0,6).equals("[dele]"))
            if(MainActivity.mainActivity!=null)
                if( MainActivity.StaticData.Waiting_for_delete_notification)
                {
                    MainActivity.mainActivity.ToListDele();

                    if(MainActivity.currentSetting!=null)
                        MainActivity.currentSetting.CleanCallback();

                }
    }


}
