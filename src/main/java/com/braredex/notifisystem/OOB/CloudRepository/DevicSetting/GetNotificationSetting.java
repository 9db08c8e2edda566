/*
 * Reads the notification settings of a device by its numeric id. HttpStart queues an authorised
 * GET that expects a reply, and GetData maps the returned JSON object onto a NotificationSetting
 * with Gson.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.braredex.notifisystem.NotifiCloud.NotificationSetting;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class GetNotificationSetting extends HttpsBasis {

    Token mToken;
    int DeviceID;

    public GetNotificationSetting(Token mToken, int DeviceID) {
        super();
        this.mToken = mToken;
        this.DeviceID = DeviceID;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        commData.Command = "/api/NotifiApp/GetNotifiSetting?deviceId=" + DeviceID;
        commData.RequestMethod = "GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.Parameters = null;
        commData.HaveResult = true;
        AddHttp(commData,commResult,mIHttps,mContext);
        super.HttpStart(mIHttps, mContext);
    }
    public NotificationSetting GetData(){
        // Logs the reply at error level after a Gson round trip through NotificationSetting, so
        // the log shows only the fields that class maps. The object is then parsed a second time
        // for the return value.
        Log.e("GetNotificationSetting","GetData(GetNotificationSetting.java:40)" + new Gson().toJson(new Gson().fromJson(commResult.JResult.toString(), NotificationSetting.class)));
        return new Gson().fromJson(commResult.JResult.toString(), NotificationSetting.class);
    }
}
