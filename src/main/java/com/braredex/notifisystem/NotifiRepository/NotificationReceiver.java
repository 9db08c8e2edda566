/*
 * Turns notification broadcasts into screen changes. onReceive reads the msg extra and dispatches
 * on its first six characters: a [bell] tag starts a live-feed SIP call to the device named in the
 * message, an [asry] tag opens the events list, and any other tag opens MainActivity. When there
 * is no stored email or access token, both tag handlers fall back to MainActivity. The helpers
 * reuse the received intent, setting its target class and flags before starting the activity.
 */
package com.braredex.notifisystem.NotifiRepository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.SipRepository.CallActivity;

import java.util.Objects;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTICE = "com.braredex.app.NotificationReceiver.action";
    public static final String ACTION_NOTICE2 = "com.braredex.app.NotificationReceiver.action2";

    private void bell(final String msg,final Context context,final Intent intent) {
        Log.e("NotificationReceiver","bell");
        if (MainActivity.StaticData.getEmail() != null && MainActivity.StaticData.getAToken() != null)
        {//訊息擷取用
            // The SIP number is the text after the six-character tag up to the first semicolon;
            // for example "[bell]1001;x" yields "1001".
            final String SipNumber = msg.substring(6).split(";")[0];

            new Thread(()->
            {//找出對應裝置名稱並撥號
                String liveFeedName = "";
                boolean knownDevice = false;
                // Scans every stored system without stopping at the first match, so when several
                // systems share the SIP username the last one's display name wins.
                for (NotifiSystem mNotifiSystem : MainActivity.StaticData.getNotifiSystems()) {
                    if (SipNumber.equals(mNotifiSystem.SipUsername)) {
                        liveFeedName = mNotifiSystem.DeviceDisplayName;
                        knownDevice = true;
                    }
                }
                if (!knownDevice) {
                    Log.e("NotificationReceiver","unknown device");
                    return;
                }
                MainActivity.StaticData.LiveFeedName=liveFeedName;
                // The call is placed before any screen opens; ACTION_NOTICE2 goes straight to
                // CallActivity, while any other action brings up the app's launch activity.
                MainActivity.app.makeLivefeedCall("sip:"+ SipNumber);
                if(Objects.equals(intent.getAction(), ACTION_NOTICE2)) {
                    toCallActivity(context, intent);
                }
                else
                {
                    Intent intent1 = context.getPackageManager().getLaunchIntentForPackage("com.braredex.notifisystem");
                    context.startActivity(intent1);
                }
            }).start();
        }
        else
        {
            toMainActivity(context, intent);
        }
    }

    private void asry(final String msg,final Context context,final Intent intent) {
        Log.e("NotificationReceiver","asry");
        if (MainActivity.StaticData.getEmail() != null && MainActivity.StaticData.getAToken() != null)
        {
            if(Objects.equals(intent.getAction(), ACTION_NOTICE2)) {
                toEventsTabActivity(context, intent);
            }
            else
            {
                Intent intent1 = context.getPackageManager().getLaunchIntentForPackage("com.braredex.notifisystem");
                context.startActivity(intent1);
            }
        }
        else
        {
            toMainActivity(context, intent);
        }
    }

    private void toMainActivity(Context context, Intent intent) {
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void toCallActivity(Context context, Intent intent) {
        intent.setClass(context, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void toEventsTabActivity(Context context, Intent intent) {
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // Called right after startActivity, so MainActivity.mainActivity is null if the screen was not running yet.
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.ToEventList("用於傳資料");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");//訊息擷取用
        // A missing msg extra, or a message of six characters or fewer, skips tag dispatch and
        // only reaches the ACTION_NOTICE check below.
        if(msg!=null&&msg.length()>6)
        {
            if(msg.substring(0,6).contains("[bell]"))
                bell(msg,context,intent);
            else if(msg.substring(0,6).contains("[asry]"))
                asry(msg,context,intent);
            else
                toMainActivity(context,intent);
        }
        // This check does not depend on the message: an ACTION_NOTICE broadcast, such as the one
        // NotifiService.CallActivity sends, always opens CallActivity as well.
        if(Objects.equals(intent.getAction(), ACTION_NOTICE)) {
            toCallActivity(context, intent);
        }
        // The helpers above may have changed this intent's target class, so stopService receives
        // that same modified intent object.
        context.stopService(intent);
    }
}
