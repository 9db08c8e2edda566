package com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin;

import android.content.Context;
import android.net.Uri;

import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

/**
 * Requests a password reset. The outcome is known only from the status code.
 */
public class DoForgotPassword extends HttpsBasis{
    String Email;

    public DoForgotPassword(String Email){
        this.Email=Email;
    }
    @Override
    public void HttpStart(IHttps iHttps, Context context) {
        // Email is URL encoded before it is appended to the query, so characters such as + or & keep
        // their meaning.
        commData.Command="/api/AppUser/ForgotPassword?Email="+Uri.encode(Email);
        commData.RequestMethod="GET";
        commData.Property.add("Content-Type");commData.Property.add("application/json");
        commData.Parameters=null;
        commData.HaveResult=false;
        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps,context);
    }
}
