/*
 * Loads the settings of one device by its key. HttpStart queues an authorised GET that expects a
 * result, and GetData hands the JSON object left in the shared commResult to the DeviceSetting
 * constructor.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.DeviceSetting;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class GetDeviceSetting extends HttpsBasis{

    Token mToken;
    String DeviceKey;

    public GetDeviceSetting(Token mToken, String DeviceKey) {
        super();
        this.mToken = mToken;
        this.DeviceKey = DeviceKey;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        commData.Command = "/api/NotifiApp/DeviceSetting?DeviceKey=" + DeviceKey;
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
     * Parsing happens in the DeviceSetting constructor each time this is called; this method adds
     * no error handling of its own.
     */
    public DeviceSetting GetData(){
        return new DeviceSetting(commResult.JResult);
    }

}
