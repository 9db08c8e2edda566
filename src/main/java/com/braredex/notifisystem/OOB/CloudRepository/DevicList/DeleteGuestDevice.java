/*
 * Cancels the guest relationship to a device identified by its key. HttpStart queues a GET with
 * the key in the query string and a bearer token header, then runs the base start.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicList;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class DeleteGuestDevice extends HttpsBasis {

    Token mToken;
    String DeviceKey;

    public DeleteGuestDevice(Token mToken,String DeviceKey) {
        super();
        this.mToken = mToken;
        this.DeviceKey = DeviceKey;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        // DeviceKey is appended as given, so any URL encoding it needs must be applied before it
        // reaches this class.
        commData.Command = "/api/Relationship/CancelGuest?DeviceKey=" + DeviceKey;
        commData.RequestMethod = "GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);

        commData.Parameters = null;
        commData.HaveResult = false;
        AddHttp(commData, commResult, mIHttps, mContext);

        super.HttpStart(mIHttps, mContext);
    }

    /**
     * Builds a new Token from the JSON object currently held in commResult.JResult; nothing is
     * parsed until this is called.
     */
    Token GetData(){
        return new Token(commResult.JResult);
    }
}
