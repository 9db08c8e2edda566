/*
 * Asks the service for the signed-in user's current e-mail. HttpStart queues an authorised GET
 * that expects a result, and GetData then trims the raw reply text held in
 * commResult.MessageResult.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class CurrentEmail extends HttpsBasis {

    Token mToken;

    public CurrentEmail(Token Token) {
        super();
        mToken = Token;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        commData.Command = "/api/AppUser/CurrentEmail";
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

    /**
     * substring(1, length-2) drops the first character and the last two, so a 9-character reply
     * keeps indices 1 to 6. A reply shorter than 3 characters throws
     * StringIndexOutOfBoundsException.
     */
    public String GetData(){
        //strip the characters around the returned e-mail
        return ""+commResult.MessageResult.substring(1,commResult.MessageResult.length()-2);

    }
}
