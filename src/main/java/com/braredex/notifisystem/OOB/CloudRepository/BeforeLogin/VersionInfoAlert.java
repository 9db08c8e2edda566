/*
 * Fetches version information for type=alert with a GET that carries no token. After
 * OnResult(true), GetData returns the reply if it was a JSON object, otherwise null.
 */
package com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin;

import android.content.Context;

import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import org.json.JSONObject;

public class VersionInfoAlert extends HttpsBasis {
    @Override
    public void HttpStart(IHttps iHttps, Context context) {
        commData.Command="/api/firmware/VersionInfo?type=alert";
        commData.RequestMethod="GET";
        commData.Property.add("Content-Type");commData.Property.add("application/json");
        commData.Parameters=null;
        commData.HaveResult=true;

        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps,context);
    }

    public JSONObject GetData(){
        return commResult.JResult;
    }
}
