/*
 * Removes a device from the account by its key, using a GET request that carries a bearer token.
 * HttpStart fills the shared request data, queues it with AddHttp and then runs the base start,
 * expecting no response body.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicList;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class DeletePrimaryDevice extends HttpsBasis {

    Token mToken;
    String ID;

    public DeletePrimaryDevice(Token mToken, String ID) {
        super();
        this.mToken = mToken;
        this.ID = ID;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        // ID holds the device key string and is appended without encoding.
        commData.Command = "/api/Device/Remove?DeviceKey=" + ID;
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
