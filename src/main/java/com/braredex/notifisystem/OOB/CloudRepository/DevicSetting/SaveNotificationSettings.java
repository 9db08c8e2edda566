/*
 * Saves a device's notification settings with an authorised PUT. HttpStart copies six fields of
 * the given NotificationSetting into a map and turns the map into a JSON body. It queues the
 * request with AddHttp and runs the base start, expecting no body back. The same
 * NotificationSetting type is what GetNotificationSetting returns.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.NotificationSetting;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaveNotificationSettings extends HttpsBasis {

    Token mToken;
    int DeviceID;
    NotificationSetting mNotificationSetting;

    public SaveNotificationSettings(Token mToken, int DeviceID, NotificationSetting mNotificationSetting) {
        super();
        this.mToken = mToken;
        this.DeviceID = DeviceID;
        this.mNotificationSetting = mNotificationSetting;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        // The device id travels in the query string, while the settings travel in the JSON body.
        commData.Command = "/api/NotifiApp/SaveNotifiSetting?deviceId=" + DeviceID;
        commData.RequestMethod = "PUT";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.Property.add("Accept");
        commData.Property.add("application/json");

        // The keys written below become the JSON field names of the body. mNotificationSetting
        // must be non-null, or the first put throws NullPointerException.
        Map params = new HashMap();

        params.put("SendPushFlag",mNotificationSetting.SendPushFlag);
        params.put("SendEmailFlag",mNotificationSetting.SendEmailFlag);
        params.put("TimeZone",mNotificationSetting.TimeZone);
        params.put("AlwaysOnFlag",mNotificationSetting.AlwaysOnFlag);
        params.put("DayByDayFlag",mNotificationSetting.DayByDayFlag);
        params.put("DailySchedule",mNotificationSetting.DailySchedule);

        JSONObject mJSONObject = new JSONObject(params);
        commData.Parameters = mJSONObject+"";
        commData.HaveResult = false;
        AddHttp(commData,commResult,mIHttps,mContext);
        super.HttpStart(mIHttps, mContext);
    }
}
