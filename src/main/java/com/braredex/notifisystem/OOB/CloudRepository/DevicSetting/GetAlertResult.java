/*
 * Fetches the outcome of an earlier device command. HttpStart sends an authorised GET carrying the
 * device key and a request token. GetData splits the CommandResult string from the returned JSON
 * object into semicolon-separated parts.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import org.json.JSONException;

public class GetAlertResult extends HttpsBasis {

    Token mToken;
    String DeviceKey;
    String RequestToken;
    public GetAlertResult(Token mToken, String  DeviceKey,String RequestToken) {
        super();
        this.mToken = mToken;
        this.DeviceKey = DeviceKey;
        this.RequestToken = RequestToken;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {

        // Both values are appended without encoding, so they must already be valid in a query
        // string.
        commData.Command = "/api/NotifiApp/QuestResult?DeviceKey=" + DeviceKey + "&RequestToken=" + RequestToken;
        commData.RequestMethod = "GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);

        commData.Parameters = null;
        commData.HaveResult = true;
        AddHttp(commData,commResult,mIHttps,mContext);

        super.HttpStart(mIHttps, mContext);
    }

    /**
     * A CommandResult of "A;B;" returns ["A", "B"], because String.split drops trailing empty
     * parts. A missing key stores the exception text in commResult.ErrorResult and returns an
     * empty array.
     */
    public String[] GetData(){
        try {
            return commResult.JResult.getString("CommandResult").split(";");
        } catch (JSONException mJSONException) {
            commResult.ErrorResult = mJSONException.toString();
            return new String[0];
        }
    }
}
