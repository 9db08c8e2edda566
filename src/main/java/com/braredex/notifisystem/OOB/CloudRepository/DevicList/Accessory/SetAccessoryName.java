/*
 * Renames one accessory of a device on the cloud service. HttpStart builds a GET request whose
 * query string carries the device id, the accessory id and the new name, and adds a bearer token
 * header. It hands the request to AddHttp with the shared commResult and then runs the base start.
 * No response body is expected.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicList.Accessory;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.OOB.CloudRepository.StringWorkMethodes;

public class SetAccessoryName extends HttpsBasis {

    Token mToken;
    int DeviceID;
    int ID;
    String NewName;

    public SetAccessoryName(Token mToken, int DeviceID, int ID, String NewName) {
        super();
        this.mToken = mToken;
        this.DeviceID = DeviceID;
        this.ID = ID;
        this.NewName = NewName;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        // The name goes through StringWorkMethodes.URLCheck before it enters the query string; the
        // two ids are ints and are appended directly.
        commData.Command = "/api/accessory/NameAccessory?deviceId=" + DeviceID + "&accessoryId=" + ID + "&showName=" + StringWorkMethodes.URLCheck(NewName);
        commData.RequestMethod = "GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);

        commData.Parameters = null;
        commData.HaveResult = false;
        AddHttp(commData, commResult, mIHttps, mContext);

        super.HttpStart(mIHttps, mContext);
    }
}
