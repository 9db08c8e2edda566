/*
 * Sends, by PUT with a bearer token, which guest accounts are checked for one device key.
 * HttpStart builds the JSON body by hand from the Guests list, registers commData with AddHttp and
 * then runs the base HttpStart, with HaveResult false.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.GuestAccount;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import java.util.ArrayList;

public class SetManageGuests extends HttpsBasis {

    Token mToken;
    String DeviceKey;
    ArrayList<GuestAccount> Guests;
    public SetManageGuests(Token pToken,String pDeviceKey,ArrayList<GuestAccount> pGuests){
        mToken=pToken;
        DeviceKey=pDeviceKey;
        Guests=pGuests;
    }
    @Override
    public void HttpStart(IHttps httpResult, Context pContext) {
        commData.Command="/api/Relationship/ManageGuests";
        commData.RequestMethod="PUT";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.Property.add("Accept");
        commData.Property.add("application/json");
        String Giset="";
        // Each guest becomes one object followed by a comma, and IsChecked is concatenated as a
        // bare, unquoted value.
        for(int i=0;i<Guests.size();i++){
            Giset+="{\"AccountName\":\""+Guests.get(i).AccountName+"\",\"IsChecked\":"+Guests.get(i).IsChecked+"},";
        }
        // Drops the trailing comma. An empty list trims nothing and gives "GuestSettings":[].
        // Guests A (true) and B (false) give
        // [{"AccountName":"A","IsChecked":true},{"AccountName":"B","IsChecked":false}].
        if(Giset.length()!=0) {
            Giset = Giset.substring(0, Giset.length() - 1);
        }
        commData.Parameters="{\"DeviceKey\":\""+DeviceKey+"\",\"GuestSettings\":["+Giset+"]}";
        commData.HaveResult=false;
        AddHttp(commData,commResult,httpResult,pContext);
        super.HttpStart(httpResult,pContext);
    }
}
