/*
 * Fetches the list of systems linked to the signed-in user. HttpStart queues a GET with a bearer
 * token and marks that a result is expected. GetData later turns the JSON array left in the shared
 * commResult into NotifiSystem objects.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicList;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetNotifiSystems extends HttpsBasis {

    Token mToken;

    public GetNotifiSystems(Token mToken) {
        super();
        this.mToken = mToken;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        commData.Command = "/api/Relationship/FindDevices";
        commData.RequestMethod = "GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");

        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.Parameters = null;
        // This request is marked as returning a result; GetData reads the reply from
        // commResult.JArrayResult.
        commData.HaveResult = true;
        AddHttp(commData,commResult,mIHttps,mContext);
        super.HttpStart(mIHttps, mContext);
    }

    /**
     * Builds one NotifiSystem per array element, in order, and an empty array gives an empty list.
     * A JSONException, such as an element that is not an object, discards the items already built
     * and returns a new empty list. A null array throws NullPointerException, which is not caught
     * here.
     */
    public ArrayList<NotifiSystem> GetData(){
        try {
            JSONArray JNotifiSystems = commResult.JArrayResult;
            ArrayList<NotifiSystem> mNotifiSystems = new ArrayList<>();
            for (int i = 0; i < JNotifiSystems.length(); i++) {
                mNotifiSystems.add(new NotifiSystem(JNotifiSystems.getJSONObject(i)));
            }
            return  mNotifiSystems;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
