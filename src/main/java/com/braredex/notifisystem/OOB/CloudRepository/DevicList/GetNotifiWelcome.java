/*
 * Calls the user welcome endpoint with a GET request authorised by a bearer token. HttpStart fills
 * the shared request data, queues it with AddHttp and then runs the base start.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicList;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class GetNotifiWelcome extends HttpsBasis {

    Token mToken;

    public GetNotifiWelcome(Token mToken) {
        super();
        this.mToken = mToken;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        commData.Command = "/api/AppUser/Welcome";
        commData.RequestMethod = "GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");

        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.Parameters = null;
        // No reply is expected, and the class offers no GetData to read one.
        commData.HaveResult = false;
        AddHttp(commData,commResult,mIHttps,mContext);
        super.HttpStart(mIHttps, mContext);
    }
}
