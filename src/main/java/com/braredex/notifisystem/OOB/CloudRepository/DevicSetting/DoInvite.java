/*
 * Invites another account as a guest of a device. HttpStart builds an authorised GET whose query
 * holds the device key and the guest's e-mail. It queues the request with AddHttp and runs the
 * base start, expecting no response body.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;
import android.net.Uri;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class DoInvite extends HttpsBasis {

    Token mToken;
    String DeviceKey;
    String Email;

    public DoInvite(Token mToken, String deviceKey, String email) {
        super();
        this.mToken = mToken;
        DeviceKey = deviceKey;
        Email = email;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        // Only the e-mail goes through Uri.encode; the device key is appended as given.
        commData.Command = "/api/Relationship/InviteGuest?DeviceKey=" + DeviceKey + "&AccountKey=" + Uri.encode(Email);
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
