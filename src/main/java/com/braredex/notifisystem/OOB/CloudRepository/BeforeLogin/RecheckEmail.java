/*
 * Posts the e-mail and password as a form to the confirm endpoint, sending the e-mail under both
 * Email and Account. HaveResult is false, so only the status code tells success.
 */
package com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin;

import android.content.Context;
import android.net.Uri;

import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.OOB.CloudRepository.StringWorkMethodes;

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
        // Accept-Language is fixed to US English, the same as in the login request.
        commData.Property.add("Accept-Language");commData.Property.add("en-US,en;q=0.5");
        commData.Property.add("Content-Type");commData.Property.add("application/x-www-form-urlencoded");
        // The e-mail is URL-encoded and the password goes through URLCheck as at sign-up, so & or =
        // in the password stays within its field.
        commData.Parameters="Email="+Uri.encode(Email)+"&Account="+Uri.encode(Email)+"&Password="+ StringWorkMethodes.URLCheck(PassWord);
        commData.HaveResult=false;
        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps, context);

    }
}
