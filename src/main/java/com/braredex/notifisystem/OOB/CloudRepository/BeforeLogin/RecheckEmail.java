package com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin;

import android.content.Context;

import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

/**
 * Sends the Email value as both Email and Account.
 */
public class RecheckEmail extends HttpsBasis{
    String Email,PassWord;
    public RecheckEmail(String Email,String PassWord){
        this.Email=Email;
        this.PassWord=PassWord;
    }
    @Override
    public void HttpStart(IHttps iHttps, Context context) {

        commData.Command="/api/AppUser/Confirm";
        commData.RequestMethod="POST";
        commData.Property.add("Accept-Language");commData.Property.add("en-US,en;q=0.5");
        commData.Property.add("Content-Type");commData.Property.add("application/x-www-form-urlencoded");
        // Values are concatenated unencoded into the form body, so & or = in the password splits
        // the fields.
        commData.Parameters="Email="+Email+"&Account="+Email+"&Password="+ PassWord;
        commData.HaveResult=false;
        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps, context);

    }
}
