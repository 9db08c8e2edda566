/*
 * Reads the app settings with a GET that carries the access token as a Bearer header. AddHttp
 * stores the JSON reply, and GetData returns it once OnResult has reported the outcome.
 */
package com.braredex.notifisystem.OOB.CloudRepository.AfterLogin;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import org.json.JSONObject;

public class GetAppSetting extends HttpsBasis {

    Token mToken;
    public GetAppSetting(Token token){
        this.mToken=token;
    };

    @Override
    public void HttpStart(IHttps iHttps, Context context) {

        commData.Command="/api/NotifiApp/GetAppSetting";
        commData.RequestMethod="GET";
        commData.Property.add("Content-Type");commData.Property.add("application/json");
        // The token's access_token is read when HttpStart runs, not in the constructor.
        commData.Property.add("Authorization");commData.Property.add("Bearer "+mToken.access_token);
        commData.Parameters=null;
        commData.HaveResult=true;

        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps,context);
    }

    /**
     * Null unless the 200 reply parsed as a top-level JSON object; an array or text reply lands in
     * other CommResult fields.
     */
    public JSONObject GetData(){
        return commResult.JResult;
    }
}
