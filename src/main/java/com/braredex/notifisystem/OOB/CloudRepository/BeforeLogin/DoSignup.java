/*
 * Registers a new account by posting a URL-encoded form to the register endpoint. The form holds
 * the e-mail, the password twice and the news-info flags, and no reply body is read. The body has
 * three variants, chosen by CanGoogle and by whether Firebase returns a push token.
 */
package com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.OOB.CloudRepository.StringWorkMethodes;

public class DoSignup extends HttpsBasis {

    /*
    * /api/AppUser/Register
    *
    */
    String Email,Password;
    /**
     * Concatenated into the form as the text true or false.
     */
    boolean isAgreeGetInfoByEMail;

    public DoSignup(String email,String password,boolean isAgreeGetInfoByEMail){
        this.Email=email;
        this.Password=password;
        this.isAgreeGetInfoByEMail=isAgreeGetInfoByEMail;
    }
    @Override
    public void HttpStart(IHttps iHttps, Context context) {
        // Fetched before CanGoogle is checked, so the Firebase call happens in every case.
        String PnsHandle=FirebaseInstanceId.getInstance().getToken();
        // Only CanGoogle true together with a non-null token adds MobilePlatform=1 and
        // MobileHandle. The other two branches build the same body, so a missing token is handled
        // like a disabled CanGoogle.
        String Pamras=CanGoogle?(PnsHandle!=null?
                "Email="+Uri.encode(Email)+


                "&Password="+ StringWorkMethodes.URLCheck(Password)+
                "&ConfirmPassword="+StringWorkMethodes.URLCheck(Password)+
                "&NewsInfoFlag="+isAgreeGetInfoByEMail+
                "&NewsInfoFlag=true"+

                "&MobilePlatform=1"+
                "&MobileHandle="+PnsHandle

                :

                "Email="+Uri.encode(Email)+


                "&Password="+ StringWorkMethodes.URLCheck(Password)+
                "&ConfirmPassword="+StringWorkMethodes.URLCheck(Password)+
                "&NewsInfoFlag="+isAgreeGetInfoByEMail+
                "&NewsInfoFlag=true"
        ):

                "Email="+Uri.encode(Email)+


                "&Password="+ StringWorkMethodes.URLCheck(Password)+
                "&ConfirmPassword="+StringWorkMethodes.URLCheck(Password)+
                "&NewsInfoFlag="+isAgreeGetInfoByEMail+
                "&NewsInfoFlag=true"
                ;

        commData.Command="/api/AppUser/Register";
        commData.RequestMethod="POST";
        commData.Property.add("charset");commData.Property.add("utf-8");
        commData.Property.add("Content-Type");commData.Property.add("application/x-www-form-urlencoded");
        commData.Parameters=Pamras;
        // With HaveResult false, OnResult(true) means only that the status was 200.
        commData.HaveResult=false;
        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps,context);
    }
}
