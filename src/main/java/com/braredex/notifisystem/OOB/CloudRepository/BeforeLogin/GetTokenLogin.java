/*
 * Logs in by posting e-mail and password as a form body to the login endpoint and keeping the JSON
 * reply, which GetData turns into a Token. When a Firebase push token is available it is sent with
 * Platform=1, and the time zone is always sent as whole hours.
 */
package com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.OOB.CloudRepository.StringWorkMethodes;
import com.braredex.notifisystem.OOB.CloudRepository.TimeWorkMethodes;

public class GetTokenLogin extends HttpsBasis{
    String Email,PassWord;
    public GetTokenLogin(String Email,String PassWord){
        this.Email=Email;
        this.PassWord=PassWord;
    }

    @Override
    public void HttpStart(IHttps iHttps, Context context) {

        String PnsHandle=FirebaseInstanceId.getInstance().getToken();
        // getToken may return null, and then Platform and PnsHandle are left out. TimeZone is the
        // raw offset in whole hours, so UTC+8 gives 28,800,000 / 3,600,000 = 8 and UTC+5:30
        // truncates to 5.
        String Pamras=PnsHandle!=null?
                "grant_type=password&username="+ Uri.encode(Email)+
                "&Password="+ StringWorkMethodes.URLCheck(PassWord)+
                "&RememberMe=true"+
                "&Platform=1"+
                "&TimeZone="+ TimeWorkMethodes.GetTimeZoneInt()+
                "&PnsHandle="+PnsHandle
                :
                "grant_type=password&username="+ Uri.encode(Email)+
                        "&Password="+ StringWorkMethodes.URLCheck(PassWord)+
                        "&RememberMe=true"+
                        "&TimeZone="+ TimeWorkMethodes.GetTimeZoneInt();

        commData.Command="/api/AppUser/Login";
        commData.RequestMethod="POST";
        commData.Property.add("Accept-Language");commData.Property.add("en-US,en;q=0.5");
        commData.Property.add("Content-Type");commData.Property.add("application/x-www-form-urlencoded");
        commData.Parameters=Pamras;
        commData.HaveResult=true;
        // No super.HttpStart call follows, which changes nothing because the base method is empty.
        AddHttp(commData,commResult,iHttps,context);

    }

    /**
     * Meaningful only after OnResult(true). If the reply was not a JSON object, JResult is null
     * and is passed to Token as it is.
     */
    public Token GetData(){

        Token token=new Token(commResult.JResult);
        return token;
    }
}
