/*
 * Sends an accessory's new name and icon in one PUT request. The bitmap is compressed to PNG,
 * Base64-encoded and placed in a JSON body together with the ids and the name. If building that
 * body fails, the error is reported through the callback and no request is queued. Otherwise the
 * request goes to AddHttp and the base start runs, with no response body expected.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicList.Accessory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.OOB.CloudRepository.StringWorkMethodes;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetAccessoryNameAndIcon extends HttpsBasis {

    Token mToken;

    int DeviceId;
    int AccessoryId;
    String AccessoryName;
    Bitmap AccessoryIcon;

    public SetAccessoryNameAndIcon(Token mToken, int DeviceId, int AccessoryId, String AccessoryName,Bitmap AccessoryIcon ) {
        super();
        this.mToken = mToken;
        this.DeviceId = DeviceId;
        this.AccessoryId = AccessoryId;
        this.AccessoryName = AccessoryName;
        this.AccessoryIcon = AccessoryIcon;
    }

    @Override
    public void HttpStart(IHttps mIHttps, Context mContext) {
        commData.Command = "/api/accessory/ShowAccessory";
        commData.RequestMethod = "PUT";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.Property.add("Accept");
        commData.Property.add("application/json");
        try {
            Bitmap bitmap = AccessoryIcon;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100; a null AccessoryIcon
            // throws at this call and lands in the catch below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            // NO_WRAP keeps the Base64 text on one line, so no newline characters appear inside
            // the JSON string value.
            String encodedIcon = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

            Map params = new HashMap();
            params.put("DeviceId", DeviceId);
            params.put("AccessoryId", AccessoryId);
            // A null name leaves the AccessoryName key out of the body instead of sending an empty
            // value.
            if (AccessoryName != null) {
                params.put("AccessoryName", StringWorkMethodes.URLCheck(AccessoryName));
            }
            params.put("AccessoryIcon", encodedIcon);
            JSONObject mJSONObject = new JSONObject(params);
            commData.Parameters = mJSONObject + "";
        } catch (Exception e) {
            // Any failure while encoding sets the error text and signals failure with
            // OnResult(false). It then returns before AddHttp, so nothing is sent.
            commResult.ErrorResult = "圖片資料錯誤";
            mIHttps.OnResult(false);
            return;
        }
        commData.HaveResult = false;
        AddHttp(commData, commResult, mIHttps, mContext);

        super.HttpStart(mIHttps, mContext);
    }
}
