/*
 * Renames a device on the cloud service. HttpStart builds an authorised GET whose query holds the
 * numeric device id and the new name. It queues the request with AddHttp and runs the base start,
 * expecting no response body.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.OOB.CloudRepository.StringWorkMethodes;

public class SetDeviceName extends HttpsBasis {

    Token mToken;
    int ID;
    String NewName;

    public SetDeviceName(Token mToken, int ID, String NewName) {
        super();
        this.mToken = mToken;
        this.ID = ID;
        this.NewName = NewName;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        // The new name goes through StringWorkMethodes.URLCheck before it is appended, as
        // SetAccessoryName does for accessory names.
        commData.Command = "/api/device/SetName?deviceId=" + ID + "&deviceName=" + StringWorkMethodes.URLCheck(NewName);
        commData.RequestMethod = "GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);

        commData.Parameters = null;
        commData.HaveResult = false;
        AddHttp(commData,commResult,mIHttps,mContext);
        super.HttpStart(mIHttps, mContext);
    }

}
