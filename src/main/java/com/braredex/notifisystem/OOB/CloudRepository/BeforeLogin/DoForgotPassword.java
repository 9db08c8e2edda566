package com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin;

import android.content.Context;

import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

/**
 * Requests a password reset. The outcome is known only from the status code.
 */
public class DoForgotPassword extends HttpsBasis{
    String Ｅmail;

    public DoForgotPassword(String Ｅmail){
        this.Ｅmail=Ｅmail;
    }
    @Override
    public void HttpStart(IHttps iHttps, Context context) {
        // Email is appended to the query without URL encoding, so characters such as + or & change
        // the query.
        commData.Command="/api/AppUser/ForgotPassword?Email="+Ｅmail;
        commData.RequestMethod="GET";
        commData.Property.add("Content-Type");commData.Property.add("application/json");
        commData.Parameters=null;
        commData.HaveResult=false;
        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps,context);
    }
}
