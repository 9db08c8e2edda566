/*
 * Saves app settings by sending the caller's map as a JSON body in a PUT with a Bearer token. No
 * reply body is read, so success depends on status 200 alone.
 */
package com.braredex.notifisystem.OOB.CloudRepository.AfterLogin;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class SaveAppSetting extends HttpsBasis {
    Token mToken;
    /**
     * The caller's map is modified, because HttpStart adds Timestamp and AppVersion to it.
     */
    HashMap Data;

    public SaveAppSetting(Token token,HashMap Data){
        this.mToken=token;
        this.Data=Data;
    };

    @Override
    public void HttpStart(IHttps iHttps, Context context) {

        commData.Command="/api/NotifiApp/SaveAppSetting";
        commData.RequestMethod="PUT";
        commData.Property.add("Content-Type");commData.Property.add("application/json");
        commData.Property.add("Authorization");commData.Property.add("Bearer "+mToken.access_token);
        commData.Property.add("Accept");commData.Property.add("application/json");
        // The timestamp is formatted in the device's default time zone with a Locale.US pattern,
        // so the digits stay ASCII. An existing Timestamp or AppVersion key in the map is
        // overwritten.
        Data.put("Timestamp",new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
        Data.put("AppVersion","1.0.1");
        JSONObject object=new JSONObject(Data);
        // Concatenating with an empty string calls toString, which gives compact JSON text.
        commData.Parameters=""+object;
        commData.HaveResult=false;
        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps,context);
    }
}
