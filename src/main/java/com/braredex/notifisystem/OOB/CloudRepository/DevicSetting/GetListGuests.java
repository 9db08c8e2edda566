/*
 * Lists the guest accounts of a device. HttpStart queues an authorised GET with the device key and
 * marks that a reply is expected. GetData converts the JSON array in the shared commResult into
 * GuestAccount objects, in array order.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.GuestAccount;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetListGuests extends HttpsBasis {

    Token mToken;
    String DeviceKey;


    public GetListGuests(Token mToken, String DeviceKey) {
        super();
        this.mToken = mToken;
        this.DeviceKey = DeviceKey;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        commData.Command = "/api/Relationship/ListGuests?DeviceKey=" + DeviceKey;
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
     * Each array element must be a JSON object. The first element that is not raises
     * JSONException, which drops the partial list and returns a new empty one. An empty array
     * yields an empty list, while a null JArrayResult throws NullPointerException, which is not
     * caught.
     */
    public ArrayList<GuestAccount> GetData(){
        try {
            JSONArray JGuest = commResult.JArrayResult;
            ArrayList<GuestAccount> mNotifiSystems = new ArrayList<>();
            for (int i = 0; i < JGuest.length(); i++) {
                mNotifiSystems.add(new GuestAccount(JGuest.getJSONObject(i)));
            }
            return  mNotifiSystems;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
