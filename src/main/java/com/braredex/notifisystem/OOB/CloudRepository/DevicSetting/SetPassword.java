/*
 * Changes the app user's password with a form-encoded POST authorised by the bearer token.
 * HttpStart sets endpoint, headers and body, registers commData with AddHttp, then runs the base
 * HttpStart, with HaveResult false.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.OOB.CloudRepository.StringWorkMethodes;

public class SetPassword extends HttpsBasis {

    Token mToken;
    String OldPwd,NewPwd;
    public SetPassword(Token pToken,String pOldPwd,String pNewPwd){
        mToken=pToken;
        OldPwd=pOldPwd;
        NewPwd=pNewPwd;
    }

    @Override
    public void HttpStart(IHttps httpResult, Context pContext) {
        commData.Command="/api/AppUser/NewPassword";
        commData.RequestMethod="POST";
        commData.Property.add("Accept-Language");
        commData.Property.add("en-US,en;q=0.5");
        commData.Property.add("Content-Type");
        commData.Property.add("application/x-www-form-urlencoded");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        // NewPwd is sent as both NewPassword and ConfirmPassword, so the two always match. Each
        // value passes through StringWorkMethodes.URLCheck before the fields are joined with &
        // into the form body.
        commData.Parameters="OldPassword="+StringWorkMethodes.URLCheck(OldPwd)+"&NewPassword="+StringWorkMethodes.URLCheck(NewPwd)
                +"&ConfirmPassword="+StringWorkMethodes.URLCheck(NewPwd);
        commData.HaveResult=false;
        AddHttp(commData,commResult,httpResult,pContext);
        super.HttpStart(httpResult,pContext);
    }
}
