/*
 * Sends a command line to a device. HttpStart sends an authorised GET carrying the device key and
 * the command text, and marks that a reply is expected. GetData returns the reply message as a
 * string.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class SetAlert extends HttpsBasis {

    Token mToken;
    String DeviceKey;
    String AlertData;

    public SetAlert(Token mToken, String DeviceKey,String AlertData) {
        super();
        this.mToken = mToken;
        this.DeviceKey = DeviceKey;
        this.AlertData = AlertData;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        // AlertData is appended as given, so the caller must encode spaces or characters such as
        // &, or they change the query.
        commData.Command = "/api/NotifiApp/IssueCommand?DeviceKey=" + DeviceKey + "&CommandLine=" + AlertData;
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

    String GetData(){
        return commResult.MessageResult.toString();
    }
}
