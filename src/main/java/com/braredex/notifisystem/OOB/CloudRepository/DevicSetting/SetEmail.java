/*
 * Asks the cloud service, with a GET authorised by the bearer token, to use another e-mail address
 * for the current app user. The address travels in the query string, and HaveResult is false.
 * HttpStart fills commData, registers it with AddHttp, then runs the base HttpStart.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;
import android.net.Uri;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class SetEmail extends HttpsBasis {

    Token mToken;
    String NewMaildata;
    public SetEmail(Token pToken,String NewMail){
        mToken=pToken;
        NewMaildata=NewMail;
    }
    @Override
    public void HttpStart(IHttps httpResult, Context pContext) {
        // Uri.encode escapes characters such as @ and + so the address stays a single query value.
        commData.Command="/api/AppUser/AnotherEmail?newEmail="+Uri.encode(NewMaildata);
        commData.RequestMethod="GET";
        commData.Property.add("Accept-Language");
        commData.Property.add("en-US,en;q=0.5");
        commData.Property.add("Content-Type");
        commData.Property.add("application/x-www-form-urlencoded");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.HaveResult=false;
        AddHttp(commData,commResult,httpResult,pContext);
        super.HttpStart(httpResult,pContext);
    }
}
