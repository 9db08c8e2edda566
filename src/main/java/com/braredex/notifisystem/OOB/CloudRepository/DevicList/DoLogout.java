/*
 * Logs a user out of the cloud service. HttpStart builds a GET request that names the user by
 * e-mail and adds the bearer token when one exists. It queues the request with AddHttp and runs
 * the base start, expecting no body back.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicList;

import android.content.Context;
import android.net.Uri;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class DoLogout extends HttpsBasis {

    Token mToken;
    String Email;

    public DoLogout(Token mToken,String Email) {
        super();
        this.mToken = mToken;
        this.Email = Email;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        // Uri.encode escapes characters such as @ and + in the address, so it arrives as a single
        // query value.
        commData.Command = "/api/AppUser/Logout?username=" + Uri.encode(Email);
        commData.RequestMethod = "GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        if(mToken!=null) {
            commData.Property.add("Bearer " + mToken.access_token);
        }

        commData.Parameters = null;
        commData.HaveResult = false;

        AddHttp(commData,commResult,mIHttps,mContext);

        super.HttpStart(mIHttps, mContext);
    }
}
